/*
 * Binds ticker rows into striped list rows. Each row is a map carrying "type", "content", "status"
 * and "category" values. The event type and sport choose the icon, the status chooses the upload
 * indicators, and the category and live state decide whether a delete button appears. Tapping
 * delete opens a confirmation dialog whose yes-button hands the row position to the activity's
 * removeEntry. The inherited rows list and context are read on every bind and before every delete,
 * so positions are checked against rows each time.
 */
package app.solvolin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.cronenbergertg.app.R;
import de.renritia.activity.SolvoLinActivity;

import app.util.HandballUtils;
import app.league.model.Sport;
import app.league.model.TickerEvent;

import java.util.List;
import java.util.Map;

public class SolvoLinAdapter extends StripedAdapter {
    /**
     * Owning screen, queried on each bind for live mode and the newest action's halftime, and told
     * which entry to remove.
     */
    private final SolvoLinActivity activity;
    private final Sport sport;

    public SolvoLinAdapter(SolvoLinActivity activity, Sport mSport, List<? extends Map<String, Object>> data,
                             int headerLayout, int layout, String[] from, int[] to, String headerKey) {
        super(activity, data, headerLayout, layout, from, to, headerKey);
        this.activity = activity;
        this.sport = mSport;
    }

    /**
     * Re-checks the bounds at confirmation time, so a position no longer inside rows is dropped
     * instead of being passed to removeEntry; dialog and which are not used.
     */
    private void onDeleteConfirmed(int position, DialogInterface dialog, int which) {
        if (rows != null && rows.size() > position) {
            activity.removeEntry(position);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position keeps whole rows from being clicked or selected; the
        // delete button is the only interactive part.
        return false;
    }

    /**
     * Does nothing when context or rows is missing or the position is past the end. The row's HTML
     * content is flattened to plain text and inserted into the message format. Cancelable lets the
     * dialog be dismissed without choosing, and No only dismisses it.
     */
    private void showDeleteDialog(final int position, final View parent) {
        if (context != null && rows != null && rows.size() > position) {
            Map<String, Object> map = rows.get(position);
            Spanned msg = Html.fromHtml(HandballUtils.objectToString(map.get("content")));
            final AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(R.string.dialog_delete_ticker_message_title);
            alert.setMessage(String.format(context.getString(R.string.dialog_delete_ticker_message_text), msg.toString()));
            alert.setCancelable(true);
            alert.setPositiveButton(R.string.dialog_yes, (dialog, which) -> onDeleteConfirmed(position, dialog, which));
            alert.setNegativeButton(R.string.dialog_no, null);
            alert.create().show();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Positions at or beyond getCount yield null instead of a view.
        if (position >= getCount()) {
            return null;
        }

        // The base adapter builds the row first; everything below adjusts its icon, status
        // indicators, delete button and content text.
        View view = super.getView(position, convertView, parent);
        ImageButton deleteButton = (ImageButton) view.findViewById(R.id.solvolin_delete);
        if (deleteButton != null) {
            // The listener is reassigned on every bind, so a recycled view acts on the position it
            // now shows rather than the one it first displayed.
            deleteButton.setOnClickListener(v -> showDeleteDialog(position, v));
        }
        ImageView typeIcon = (ImageView) view.findViewById(R.id.ticker_type);
        // When the position is not in rows, the view from the base adapter is returned without
        // these adjustments.
        if (rows != null && rows.size() > position) {
            Map<String, Object> map = rows.get(position);
            // The stored type must be the exact name of an EventType constant, otherwise valueOf
            // throws IllegalArgumentException.
            TickerEvent.EventType type = TickerEvent.EventType.valueOf(HandballUtils.objectToString(map.get("type")));
            Spanned tvContent = Html.fromHtml(HandballUtils.objectToString(map.get("content")));
            // Starts from the sport's plain ball icon, with handball's ball as the fallback for
            // any sport not listed. Any event type not named in the next switch keeps this icon.
            int iconResource = R.drawable.handball_ball_clip_art;
            switch (sport) {
                case SPORT_SOCCER:
                    iconResource = R.drawable.soccer_ball_clip_art;
                    break;
                case SPORT_HOCKEY:
                    iconResource = R.drawable.hockey_ball_clip_art;
                    break;
                case SPORT_TENNIS:
                    iconResource = R.drawable.tennis_ball_clip_art;
                    break;
                case SPORT_VOLLEYBALL:
                    iconResource = R.drawable.volleyball_ball_clip_art;
                    break;
                case SPORT_BASKETBALL:
                    iconResource = R.drawable.basketball_ball_clip_art;
                    break;
            }
            // Overrides the ball icon by event type, sometimes refined by sport. For example,
            // SPORT_SOCCER with TYPE_PENALTY_MISSED gives the struck-through penalty-kick icon,
            // while any other sport gets the struck-through 7m icon.
            switch (type) {
                case TYPE_MISSED:
                case TYPE_PARRIED:
                case TYPE_NO_GOAL_PLACEHOLDER:
                    // Missed, parried and no-goal entries use the sport's struck-through ball,
                    // with handball's as the fallback.
                    switch (sport) {
                        case SPORT_SOCCER:
                            iconResource = R.drawable.soccer_ball_strikethrough;
                            break;
                        case SPORT_HOCKEY:
                            iconResource = R.drawable.hockey_ball_strikethrough;
                            break;
                        case SPORT_TENNIS:
                            iconResource = R.drawable.tennis_ball_clip_art_strikethrough;
                            break;
                        case SPORT_VOLLEYBALL:
                            iconResource = R.drawable.volleyball_ball_clip_art_strikethrough;
                            break;
                        case SPORT_BASKETBALL:
                            iconResource = R.drawable.basketball_ball_clip_art_strikethrough;
                            break;
                        default:
                            iconResource = R.drawable.handball_ball_strikethrough;
                            break;
                    }
                    break;
                case TYPE_PENALTY_PLACEHOLDER:
                case TYPE_PENALTY_GOAL:
                    switch (sport) {
                        case SPORT_SOCCER:
                            iconResource = R.drawable.ic_penalty_kick_black_36dp;
                            break;
                        default:
                            iconResource = R.drawable.ic_7m_black_36dp;
                            break;
                    }
                    break;
                case TYPE_PENALTY_PARRIED:
                case TYPE_PENALTY_MISSED:
                    switch (sport) {
                        case SPORT_SOCCER:
                            iconResource = R.drawable.ic_penalty_kick_strikethrough_black_36dp;
                            break;
                        default:
                            iconResource = R.drawable.ic_7m_strikethrough_black_36dp;
                            break;
                    }
                    break;
                // Corner entries get the hockey corner icons whatever the sport.
                case TYPE_CORNER_PLACEHOLDER:
                case TYPE_CORNER_GOAL:
                    iconResource = R.drawable.ic_hockey_corner_black_36dp;
                    break;
                case TYPE_CORNER_PARRIED:
                case TYPE_CORNER_MISSED:
                    iconResource = R.drawable.ic_hockey_corner_strikethrough_black_36dp;
                    break;
                case TYPE_TTO:
                    iconResource = R.drawable.ic_tto_black_36dp;
                    break;
                case TYPE_HALFTIME:
                    iconResource = R.drawable.ic_soccer_whistle_black_36dp;
                    break;
                case TYPE_END:
                    iconResource = R.drawable.ic_flag_black_36dp;
                    break;
                // Hockey uses its own card artwork; every other sport uses the soccer card.
                case TYPE_YELLOW_RED:
                    switch (sport) {
                        case SPORT_HOCKEY:
                            iconResource = R.drawable.ic_hockey_yellowredcard_black_36dp;
                            break;
                        default:
                            iconResource = R.drawable.ic_soccer_yellowredcard_black_36dp;
                            break;
                    }
                    break;
                case TYPE_RED:
                    switch (sport) {
                        case SPORT_HOCKEY:
                            iconResource = R.drawable.ic_hockey_redcard_black_36dp;
                            break;
                        default:
                            iconResource = R.drawable.ic_soccer_redcard_black_36dp;
                            break;
                    }
                    break;
                case TYPE_YELLOW:
                    iconResource = R.drawable.ic_soccer_yellowcard_black_36dp;
                    break;
                case TYPE_BLUE:
                    iconResource = R.drawable.ic_soccer_bluecard_black_36dp;
                    break;
                case TYPE_2MIN:
                    iconResource = R.drawable.ic_2fingers_black_36dp;
                    break;
                case TYPE_GREEN:
                    iconResource = R.drawable.ic_hockey_greencard_black_36dp;
                    break;
                case TYPE_SWITCH:
                    iconResource = R.drawable.ic_switch_black_36dp;
                    break;
                case TYPE_LINEUP:
                    iconResource = R.drawable.ic_soccer_lineup_black_36dp;
                    break;
                case TYPE_TEXT_MESSAGE:
                    iconResource = R.drawable.ic_sms_black_36dp;
                    break;
            }
            typeIcon.setImageResource(iconResource);

            // The status must likewise match an EventStatus constant name exactly.
            TickerEvent.EventStatus eventStatus = TickerEvent.EventStatus.valueOf(HandballUtils.objectToString(map.get("status")));
            // NONE hides both indicators. SENDING, UNPROCESSED and ERROR all show the uploading
            // indicator. SENT shows the uploaded mark, but only while live mode is active.
            switch (eventStatus) {
                case STATUS_NONE:
                    view.findViewById(R.id.solvolin_uploading).setVisibility(View.GONE);
                    view.findViewById(R.id.solvolin_uploaded).setVisibility(View.GONE);
                    break;
                case STATUS_SENDING:
                case STATUS_UNPROCESSED:
                case STATUS_ERROR:
                    view.findViewById(R.id.solvolin_uploading).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.solvolin_uploaded).setVisibility(View.GONE);
                    break;
                case STATUS_SENT:
                    view.findViewById(R.id.solvolin_uploading).setVisibility(View.GONE);
                    view.findViewById(R.id.solvolin_uploaded).setVisibility(activity.isLiveActive()
                            ? View.VISIBLE
                            : View.GONE);
                    break;
            }

            // Entries whose category is below the newest action's halftime cannot be deleted,
            // and none can be deleted when live mode is off; category must parse as an int or this
            // throws NumberFormatException.
            if (Integer.parseInt(HandballUtils.objectToString(map.get("category"))) < activity.getLastActionHalftime())
                view.findViewById(R.id.solvolin_delete).setVisibility(View.GONE);
            else if (!activity.isLiveActive())
                view.findViewById(R.id.solvolin_delete).setVisibility(View.GONE);
            else
                view.findViewById(R.id.solvolin_delete).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.content)).setText(tvContent);
        }

        return view;
    }
}

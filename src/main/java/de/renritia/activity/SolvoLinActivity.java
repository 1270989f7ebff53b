/*
 * Runs a sports live ticker screen. It regularly downloads ticker events, the score and the
 * lineup, lists them in a tabbed pager, and lets a user who holds control of the ticker compose
 * and upload events one at a time. The button handlers create currentAction and updateMessageField
 * previews it. OnClickSendMessage then routes the event through optional player and outcome
 * dialogs, and sendAction queues it locally and starts an upload. The download callback
 * onActionsReceived merges new and deleted events, decides whether the input panel shows, and
 * re-arms a ten-second countdown that calls refresh again. Shared state includes the newest-first
 * actions list and its row mirror eventRows, the pending homeScore/guestScore versus game.score,
 * and the Status that picks which button rows are visible.
 */
package de.renritia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.getbase.floatingactionbutton.FloatingActionButton;
import de.renritia.widget.PagerSlidingTabStrip;

import app.main.StyledActionBarActivity;

import app.control.SendScoreController;
import app.dialog.RequestAdminDialog;
import app.control.SettingsManager;
import app.control.AppState;
import app.control.FileUtils;

import app.util.HandballUtils;
import app.util.Logger;

import app.league.loader.SolvoLinActionsTask;
import app.league.loader.SolvoLinControlTask;
import app.league.loader.SolvoLinListener;
import app.league.loader.SolvoLinSendTask;

import app.league.model.Game;
import app.league.model.PlayerStatsStore;
import app.league.model.Player;
import app.league.model.LineupPlayer;
import app.league.model.Sport;
import app.league.model.TickerEvent;

import app.solvolin.SolvoLinPagerAdapter;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Diese Activity stellt den Solvolin zur Verfügung.
 */
public class SolvoLinActivity extends StyledActionBarActivity
        implements SolvoLinListener, SendScoreController.SendScoreCallback, RequestAdminDialog.RequestAdminListener {
    private static final long MILLIS_PER_SECOND = 1000;
    private static final int SECONDS_PER_MINUTE = 60;
    /**
     * Seconds between automatic refreshes. restartLiveTimer multiplies this by MILLIS_PER_SECOND,
     * giving a 10,000 ms countdown whose onFinish calls refresh.
     */
    private static final int REFRESH_INTERVAL = 10;
    /**
     * Milliseconds that onActionsReceived waits before stopRefreshDelayed stops the refresh
     * spinner, so even a fast response leaves the animation visible for 750 ms.
     */
    private static final int SPINNER_STOP_DELAY = 750;

    /**
     * Ticker events, newest first. sendAction and onActionsReceived both insert at index 0, so
     * index 0 is the latest event, and removeEntry relies on eventRows using the same positions.
     */
    private ArrayList<TickerEvent> actions;
    /**
     * Events taken out of actions before they were confirmed as sent. resendFailedActions retries
     * their STATUS_ERROR entries, and onActionsUploaded drops those that reached STATUS_SENT.
     */
    private ArrayList<TickerEvent> failedActions;
    /**
     * Row maps for the events tab. The same list objects are handed to SolvoLinPagerAdapter in
     * onCreate, so they are always cleared and refilled in place and never reassigned.
     */
    private ArrayList<HashMap<String, Object>> eventRows;
    private ArrayList<HashMap<String, Object>> homeLineupList;
    private ArrayList<HashMap<String, Object>> guestLineupList;

    private PlayerStatsStore lineup;
    private Game game;
    /**
     * Timestamp of the last download, in the units the server returns. While it is zero, the next
     * onActionsReceived clears actions and restarts the halftime count. sendAction sets it to the
     * device clock in seconds when the first event is added.
     */
    private long timestamp;
    /**
     * Non-null while a download runs, so downloadActions refuses to start a second one. onError,
     * onCancelled and onActionsReceived each set it back to null.
     */
    private SolvoLinActionsTask downloadTask;
    /**
     * Tracks only the retry upload started by resendFailedActions. Uploads started by sendAction
     * and removeEntry are never stored here, so they do not block a retry.
     */
    private SolvoLinSendTask uploadTask;
    private CountDownTimer liveTimer;
    /**
     * Event being composed. Null means nothing is pending; in that case setScore also copies
     * server scores into homeScore/guestScore and into the header views.
     */
    private TickerEvent currentAction;
    private Animation refreshAnimation;
    private Dialog actionDialog;
    private Dialog playerDialog;

    /**
     * Set once the user presses send, and from then on onActionsReceived stops overwriting
     * game.score with server totals. It is cleared only when the server reports a different
     * tickerer.
     */
    private boolean pendingSend;
    private boolean isEnded;
    private boolean isLiveStarted;
    /**
     * True when the last name passed to setTickererName was the literal SYSTEM. It selects the
     * takeover dialog texts in OnClickTakeOver.
     */
    private boolean isSystemTicker;
    /**
     * Set whenever a saved instance state is restored, because onSaveInstanceState always writes
     * this key. It makes updateLiveStatus keep the restored active state instead of using the
     * server flags.
     */
    private boolean ignoreWarning;

    /**
     * elapsedRealtime recorded in onStop for soccer games. onResume adds the elapsed minutes to
     * the picker and then resets this to zero.
     */
    private long pausedAt;
    /**
     * Period number stamped onto each new event. It starts at 1, rises with every TYPE_HALFTIME
     * that is sent or downloaded, and falls when one is removed.
     */
    private int halfTimeNumber = 1;
    /**
     * Pending score pair shown in the header while a goal is composed. getScoringTeamId compares
     * it with game.score to find the scoring team.
     */
    private int homeScore;
    private int guestScore;

    private TextView homeScoreView;
    private TextView guestScoreView;
    private TextView homeTeamScoreView;
    private TextView guestTeamScoreView;
    private TextView viewersView;
    private TextView tickererView;
    private MenuItem refreshMenuItem;
    private ImageView refreshIcon;
    private EditText messageField;
    private View goalsHomeRow;
    private View goalsGuestRow;
    private View penaltiesHomeRow;
    private View penaltiesGuestRow;
    private View ttoRow;
    private View halfTimeRow;
    private NumberPicker timePicker;
    private FloatingActionButton sendButton;
    private FloatingActionButton swapButton;
    private FloatingActionButton playTimerButton;
    private FloatingActionButton pauseTimerButton;
    private ViewPager pager;
    private PagerSlidingTabStrip tabStrip;

    /**
     * Which button group is visible. STATUS_NONE doubles as "this user is not ticking", which is
     * what isLiveActive tests.
     */
    private Status status = Status.STATUS_NONE;
    /**
     * Created only for soccer in setLiveStarted, so it stays null in other sports.
     * OnClickPauseTimer, OnClickPlayTimer and onResume call it directly and depend on the timer
     * buttons being visible only for soccer.
     */
    private CountDownTimer goalTimer;

    private SolvoLinPagerAdapter pagerAdapter;

    /**
     * Rebuilds the event and lineup row lists from actions and lineup, then tells each fragment to
     * redraw. Walking actions from its oldest end while addEventEntry inserts at index 0 keeps
     * eventRows newest first. For example, actions [C,B,A] inserts A, then B, then C, giving
     * [C,B,A].
     */
    private void refreshLists() {
        eventRows.clear();
        homeLineupList.clear();
        guestLineupList.clear();

        Logger.debug(this, "updateLists", "Rebuilding events list with " + actions.size() + " entries...");

        for (int i = actions.size() - 1; i >= 0; i--) {
            addEventEntry(actions.get(i));
        }
        // Without a lineup both lineup lists stay empty after the clears above.
        if (lineup != null) {
            Logger.debug(this, "updateLists", "Rebuilding lineup home list with " + lineup.homeStarters.size()
                    + " players and " + lineup.homeSubstitutes.size() + " staff...");
            // Starters go in with isStaff false and substitutes with isStaff true, so each team
            // list holds its players before its staff, each in map iteration order.
            for (final LineupPlayer stats : lineup.homeStarters.values()) {
                addLineupEntry(homeLineupList, stats, false, game.homeTeam.name);
            }
            for (final LineupPlayer stats : lineup.homeSubstitutes.values()) {
                addLineupEntry(homeLineupList, stats, true, game.homeTeam.name);
            }
            Logger.debug(this, "updateLists", "Rebuilding lineup guest list with " + lineup.guestStarters.size()
                    + " players and " + lineup.guestSubstitutes.size() + " staff...");
            for (final LineupPlayer stats : lineup.guestStarters.values()) {
                addLineupEntry(guestLineupList, stats, false, game.guestTeam.name);
            }
            for (final LineupPlayer stats : lineup.guestSubstitutes.values()) {
                addLineupEntry(guestLineupList, stats, true, game.guestTeam.name);
            }
        }

        // Passes false for a full rebuild. sendAction passes true after appending just one row.
        pagerAdapter.getEventsFragment().updateEvents(false);
        pagerAdapter.getGuestLineupFragment().refreshLineup();
        pagerAdapter.getHomeLineupFragment().refreshLineup();
    }

    /**
     * Shows the pending event as HTML in the message field and enables sending. With no
     * currentAction it returns at once. When getMessage returns null, the field and the send
     * button stay as they were.
     */
    private void updateMessageField() {
        if (currentAction == null) {
            return;
        }

        final String message = currentAction.getMessage(game);

        Logger.debug(this, "updateMessageField", "Updating message field with message: " + message);

        if (message != null) {
            messageField.setText(Html.fromHtml(message));

            // The keyboard is closed after the preview text is set, and focus moves to the send
            // button.
            hideKeyboard();
            setSendEnabled(true);
        }
    }

    /**
     * Writes the server totals into game. Only when no event is being composed does it also copy
     * them into the pending homeScore/guestScore and redraw the header, so a goal being entered
     * keeps its own edited count.
     */
    private void setScore(int myHome, int myGuest, int myHomeHalftime, int myGuestHalftime) {
        game.score.pointsFor = myHome;
        game.score.pointsAgainst = myGuest;
        game.halfTimeScore.pointsFor = myHomeHalftime;
        game.halfTimeScore.pointsAgainst = myGuestHalftime;

        boolean noActionPending = currentAction == null;

        if (noActionPending) {
            homeScore = myHome;
            guestScore = myGuest;
        }

        updateScoreViews(noActionPending);
    }

    /**
     * Builds one events-tab row. category holds the halftime number as a string, type and status
     * hold enum names, and the row goes in at the front so its index matches actions.
     */
    private void addEventEntry(TickerEvent action) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("content", action.getMessage(game));
        map.put("category", "" + action.halftime);
        map.put("categoryText", action.getHalftimeHeader(game));
        map.put("type", action.type.name());
        map.put("status", action.status.name());

        eventRows.add(0, map);
    }

    /**
     * Builds one lineup row for the given list. Goals and fouls are stored as strings, while
     * number, penalties and shots go in unchanged under number, goalsPenalty and cards. status is
     * fixed to UNUSED.
     */
    private void addLineupEntry(ArrayList<HashMap<String, Object>> list, LineupPlayer stats,
            boolean isStaff, String teamName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("number", stats.number);
        map.put("name", stats.name);
        map.put("goals", "" + stats.goals);
        map.put("goalsPenalty", stats.penalties);
        map.put("cards", stats.shots);
        map.put("timePenalties", "" + stats.fouls);
        map.put("isStaff", (isStaff ? "1" : "0"));
        // headerText groups the rows: all staff share one header, and players get a header with
        // the team name formatted into it.
        map.put("headerText", isStaff
                ? getString(de.cronenbergertg.app.R.string.ticker_header_lineup_staff)
                : String.format(getString(de.cronenbergertg.app.R.string.ticker_header_lineup_players), teamName));
        map.put("status", "UNUSED");

        list.add(map);
    }

    /**
     * Takes focus off the message field, hands it to the send button, and asks InputMethodManager
     * to close the soft keyboard for the field's window.
     */
    private void hideKeyboard() {
        messageField.clearFocus();
        sendButton.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageField.getWindowToken(), 0);
    }

    /**
     * Starts one download of events since timestamp and returns at once while another is in
     * flight. Before the ticker has started it also shows the sponsor loading screen. The
     * connection warning is hidden first, because tapping it calls this method to retry.
     */
    private void downloadActions() {
        if (downloadTask != null) {
            return;
        }

        Logger.debug(this, "downloadActions", "Downloading actions...");

        findViewById(de.cronenbergertg.app.R.id.connection_warning).setVisibility(View.GONE);

        if (!isLiveStarted) {
            HandballUtils.showSponsorLoading(this, game.group.teamLoadingSponsors, true, game.group.sport);
        }

        startRefreshAnimation();

        Logger.debug(this, "downloadActions", "ts: " + timestamp);

        // The task reports back through onActionsReceived, onError or onCancelled, and each of
        // those clears downloadTask again.
        downloadTask = new SolvoLinActionsTask(this, game, true, timestamp);
        downloadTask.execute();
    }

    /**
     * A disabled send button is also drawn in dark grey, so the state is visible as well as
     * enforced.
     */
    private void setSendEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
        sendButton.setColorNormalResId(enabled
                ? de.cronenbergertg.app.R.color.background : android.R.color.darker_gray);
    }

    /**
     * Removes the spinning action view from the refresh item. It does nothing until
     * onCreateOptionsMenu has found that item.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem == null) {
            return;
        }

        final View actionView = refreshMenuItem.getActionView();
        if (actionView != null) {
            actionView.clearAnimation();
        }
        // Setting the action view to null brings back the item's normal icon.
        refreshMenuItem.setActionView(null);
    }

    /**
     * isLiveStarted becomes true whatever is passed, so updateLiveStatus makes its decision only
     * once. A true argument hands control to this user: status becomes STATUS_GOALS, the action
     * panel shows and the lists are rebuilt. In every case the refresh timer is re-armed and, for
     * soccer, goalTimer is created.
     */
    private void setLiveStarted(boolean isLiveStarted) {
        this.isLiveStarted = true;

        if (isLiveStarted) {
            status = Status.STATUS_GOALS;

            findViewById(de.cronenbergertg.app.R.id.solvolin_actions).setVisibility(View.VISIBLE);

            // actions[0] is the newest event, so the picker carries on from its minute.
            if (actions.size() > 0) {
                timePicker.setValue(actions.get(0).time.minute);
            }

            invalidateOptionsMenu();

            // null with userControlled true leaves the name empty, which takes the branch that
            // hides the tickerer row.
            setTickererName(null, true);
            refreshLists();
        }

        restartLiveTimer();

        if (game.group.sport == Sport.SPORT_SOCCER) {
            // A one-minute countdown whose onFinish advances the picker by one and restarts
            // itself, so the minute keeps running while it plays. Nothing starts it here;
            // OnClickPlayTimer and onResume do.
            goalTimer = new CountDownTimer(SECONDS_PER_MINUTE * MILLIS_PER_SECOND,
                    SECONDS_PER_MINUTE * MILLIS_PER_SECOND) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Nothing needs to be done on tick
                }

                @Override
                public void onFinish() {
                    incrementTime();
                    goalTimer.start();
                }
            };
        }
    }

    /**
     * Enables the panel locally before SolvoLinControlTask asks the server for control. The
     * dialog and button arguments are not needed.
     */
    private void onTakeOverConfirmed(@NonNull DialogInterface dialog, int which) {
        setLiveStarted(true);
        new SolvoLinControlTask(this, game).execute();
    }

    /**
     * Runs once the loading screen has closed. A non-null name tells updateLiveStatus that someone
     * is ticking. When showMessage is true the game counts as ended: isEnded is set and, if this
     * user was ticking, the panel is hidden and the menu rebuilt so the upload entry can appear.
     */
    private void onActionsLoaded(@Nullable String name, boolean isTickerer, boolean showMessage) {
        updateLiveStatus(name != null, isTickerer);

        if (showMessage) {
            isEnded = true;

            if (isLiveActive()) {
                findViewById(de.cronenbergertg.app.R.id.solvolin_actions).setVisibility(View.GONE);
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Runs from a delayed Handler post, so it skips the view work if the activity is already
     * finishing.
     */
    private void stopRefreshDelayed() {
        if (!isFinishing()) {
            stopRefreshAnimation();
        }
    }

    /**
     * The minute is read back from the picker itself, not from newVal. A pending event takes the
     * new minute and its preview is regenerated.
     */
    private void onTimeChanged(NumberPicker picker, int newVal) {
        if (currentAction != null) {
            currentAction.time.minute = timePicker.getValue();
        }

        updateMessageField();
    }

    /**
     * Gaining focus starts a free-text event. The pending scores reset to the real score and the
     * header is redrawn, any half-built event is replaced, and the field is emptied with send
     * disabled until the TextWatcher sees text.
     */
    private void onMessageFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus)
            return;

        messageField.setHint(null);

        homeScore = game.score.pointsFor;
        guestScore = game.score.pointsAgainst;
        updateScoreViews(true);

        createAction(TickerEvent.EventType.TYPE_TEXT_MESSAGE);

        messageField.setText("");
        setSendEnabled(false);
    }

    /**
     * Shows the retry banner. OnClickConnectionWarning starts a new download from it.
     */
    private void showConnectionWarning() {
        findViewById(de.cronenbergertg.app.R.id.connection_warning).setVisibility(View.VISIBLE);
    }

    /**
     * Dialog callback that hands over to onSelectionConfirmed. The button index is not needed.
     */
    private void onActionDialogConfirmed(@NonNull DialogInterface dialog, int which) {
        onSelectionConfirmed(dialog);
    }

    /**
     * Dialog callback that carries the players, their array and the mode captured when
     * showPlayerDialog built the dialog.
     */
    private void onPlayerDialogConfirmed(@NonNull TreeMap<String, Player> players,
            @NonNull Player[] playerArray, int mode, @NonNull DialogInterface dialog, int which) {
        onPlayerConfirmed(dialog, players, playerArray, mode);
    }

    /**
     * Collects every STATUS_ERROR event from actions and failedActions into one upload. It counts
     * first so the array is sized exactly, then fills it, with actions' entries first. For
     * example, two errors in actions and one in failedActions give an array of three. With no
     * errors no task is created, and a tracked retry upload blocks a new one.
     */
    private void resendFailedActions() {
        if (uploadTask != null) {
            return;
        }
        Logger.debug(this, "reprocessFailedActions", "Collecting...");
        {
            int count = 0;
            for (final TickerEvent action : actions) {
                if (action.status == TickerEvent.EventStatus.STATUS_ERROR) {
                    count++;
                }
            }
            for (final TickerEvent action : failedActions) {
                if (action.status == TickerEvent.EventStatus.STATUS_ERROR) {
                    count++;
                }
            }
            // Both passes must use the same filter, or the fill loops would overrun the array or
            // leave null slots.
            TickerEvent[] actionList = new TickerEvent[count];

            int i = 0;
            for (final TickerEvent action : actions) {
                if (action.status == TickerEvent.EventStatus.STATUS_ERROR) {
                    actionList[i] = action;
                    i++;
                }
            }
            for (final TickerEvent action : failedActions) {
                if (action.status == TickerEvent.EventStatus.STATUS_ERROR) {
                    actionList[i] = action;
                    i++;
                }
            }
            if (count > 0) {
                Logger.debug(this, "reprocessFailedActions", "Processing...");
                uploadTask = new SolvoLinSendTask(this, game);
                uploadTask.execute(actionList);
            }
        }
    }

    /**
     * Creates the refresh countdown once, and only for games without a final result. It then
     * cancels and restarts the countdown, so each call pushes the next refresh a full 10 s away.
     * For result games liveTimer stays null and nothing is scheduled.
     */
    private void restartLiveTimer() {
        if (!Game.isResult(game) && liveTimer == null) {
            liveTimer = new CountDownTimer(REFRESH_INTERVAL * MILLIS_PER_SECOND,
                    REFRESH_INTERVAL * MILLIS_PER_SECOND) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Nothing needs to happen on tick
                }

                @Override
                public void onFinish() {
                    Logger.debug(this, "onFinish", "Countdown finished");
                    refresh();
                }
            };
        }

        if (liveTimer != null) {
            liveTimer.cancel();
            liveTimer.start();
        }
    }

    /**
     * Turns the placeholder or red-card type of currentAction into the concrete type chosen in the
     * single-choice dialog, then sends it. The positions follow the item arrays built in
     * showActionDialog, so both must change together.
     */
    private void onSelectionConfirmed(@NonNull DialogInterface dialog) {
        actionDialog = null;

        if (currentAction == null) {
            return;
        }

        @NonNull
        final ListView actionView = ((AlertDialog) dialog).getListView();

        switch (currentAction.type) {
            case TYPE_GREEN_YELLOW_PLACEHOLDER:
                // Position 0 gives green and 1 gives yellow. Any other position keeps the
                // placeholder type.
                switch (actionView.getCheckedItemPosition()) {
                    case 0:
                        currentAction.type = TickerEvent.EventType.TYPE_GREEN;
                        break;

                    case 1:
                        currentAction.type = TickerEvent.EventType.TYPE_YELLOW;
                        break;
                }
                break;

            case TYPE_PENALTY_PLACEHOLDER:
            case TYPE_CORNER_PLACEHOLDER:
                switch (actionView.getCheckedItemPosition()) {
                    case 0:
                        // A scored outcome restarts the pending score from the real score plus one
                        // for the event's team. For example, real 12:10 and a home penalty give
                        // 13:10, which is stored on the event; sendAction then copies it into
                        // game.score.
                        homeScore = game.score.pointsFor;
                        guestScore = game.score.pointsAgainst;

                        if (game.homeTeam.id.equals(currentAction.teamId)) {
                            ++homeScore;
                        } else if (game.guestTeam.id.equals(currentAction.teamId)) {
                            ++guestScore;
                        }

                        currentAction.homeScore = homeScore;
                        currentAction.guestScore = guestScore;

                        currentAction.type = (currentAction.type
                                == TickerEvent.EventType.TYPE_PENALTY_PLACEHOLDER)
                                ? TickerEvent.EventType.TYPE_PENALTY_GOAL
                                : TickerEvent.EventType.TYPE_CORNER_GOAL;
                        break;

                    case 1:
                        currentAction.type = (currentAction.type
                                == TickerEvent.EventType.TYPE_PENALTY_PLACEHOLDER)
                                ? TickerEvent.EventType.TYPE_PENALTY_PARRIED
                                : TickerEvent.EventType.TYPE_CORNER_PARRIED;
                        break;

                    case 2:
                        currentAction.type = (currentAction.type
                                == TickerEvent.EventType.TYPE_PENALTY_PLACEHOLDER)
                                ? TickerEvent.EventType.TYPE_PENALTY_MISSED
                                : TickerEvent.EventType.TYPE_CORNER_MISSED;

                        break;
                }
                break;

            // No-goal re-enters OnClickSendMessage rather than sendAction. The now concrete
            // TYPE_MISSED or TYPE_PARRIED event then gets the player selection that its type
            // triggers there.
            case TYPE_NO_GOAL_PLACEHOLDER:
                switch (actionView.getCheckedItemPosition()) {
                    case 0:
                        currentAction.type = TickerEvent.EventType.TYPE_MISSED;
                        break;

                    case 1:
                        currentAction.type = TickerEvent.EventType.TYPE_PARRIED;
                        break;
                }

                OnClickSendMessage(null);
                return;

            // For hockey, position 0 becomes yellow-red; in other sports, position 1 becomes blue.
            // The remaining choice keeps TYPE_RED and reaches the sendAction below.
            case TYPE_RED:
                switch (game.group.sport) {
                    case SPORT_HOCKEY:
                        if (actionView.getCheckedItemPosition() == 0) {
                            currentAction.type = TickerEvent.EventType.TYPE_YELLOW_RED;
                            sendAction();
                            return;
                        }
                        break;

                    default:
                        if (actionView.getCheckedItemPosition() == 1) {
                            currentAction.type = TickerEvent.EventType.TYPE_BLUE;
                            sendAction();
                            return;
                        }
                        break;
                }
                break;
        }

        sendAction();
    }

    /**
     * Stores the chosen player on currentAction and continues the flow. Placeholders, and red
     * cards in handball, beach handball and hockey, go on to the outcome dialog; everything else
     * is sent. In single-choice lists position 0 is the "none" entry, so position p maps to
     * playerArray[p - 1] and position 0 clears the player.
     */
    private void onPlayerConfirmed(@NonNull DialogInterface dialog, TreeMap<String, Player> players,
            Player[] playerArray, int mode) {

        playerDialog = null;

        if (currentAction == null) {
            return;
        }

        @NonNull
        final ListView playerView = ((AlertDialog) dialog).getListView();

        switch (currentAction.type) {
            case TYPE_LINEUP:
                // The lineup list is multi-choice and has no "none" entry, so each key of the
                // checked-positions array indexes playerArray directly.
                final SparseBooleanArray array = playerView.getCheckedItemPositions();
                ArrayList<Player> addedPlayers = new ArrayList<>();
                for (int position = 0; position < array.size(); position++) {
                    Logger.debug(this, "onClick",
                            "Selection found at " + array.keyAt(position));
                    // A player checked and then unchecked keeps his key with the value false.
                    if (array.valueAt(position)) {
                        addedPlayers.add(playerArray[array.keyAt(position)]);
                    }
                }
                currentAction.lineup = new Player[addedPlayers.size()];
                currentAction.lineup = addedPlayers.toArray(currentAction.lineup);
                break;

            // A switch takes two dialogs. The mode 1 pick is stored in player and the dialog
            // reopens in mode 2, whose pick becomes the single lineup entry. Choosing "none" in
            // either step clears player and sends the event.
            case TYPE_SWITCH:
                if (playerView.getCheckedItemPosition() > 0) {
                    Logger.debug(this, "showPlayerSelection",
                            "Found player: " + playerArray[playerView.getCheckedItemPosition() - 1].name
                                    + " at position " + playerView.getCheckedItemPosition());

                    if (mode == 1) {
                        currentAction.player = playerArray[playerView.getCheckedItemPosition() - 1];
                        showPlayerDialog(players, 2);
                        return;
                    }
                    currentAction.lineup = new Player[1];
                    currentAction.lineup[0] = playerArray[playerView.getCheckedItemPosition() - 1];
                } else {
                    currentAction.player = null;
                }
                break;

            default:
                if (playerView.getCheckedItemPosition() > 0) {
                    Logger.debug(this, "showPlayerSelection",
                            "Found player: " + playerArray[playerView.getCheckedItemPosition() - 1].name
                                    + " at position " + playerView.getCheckedItemPosition());
                    currentAction.player = playerArray[playerView.getCheckedItemPosition() - 1];
                } else {
                    currentAction.player = null;
                }
                break;
        }

        switch (currentAction.type) {
            case TYPE_GREEN_YELLOW_PLACEHOLDER:
            case TYPE_PENALTY_PLACEHOLDER:
            case TYPE_CORNER_PLACEHOLDER:
                showActionDialog();
                return;

            case TYPE_RED:
                switch (game.group.sport) {
                    case SPORT_HANDBALL:
                    case SPORT_BEACHHANDBALL:
                    case SPORT_HOCKEY:
                        showActionDialog();
                        return;
                }
                break;
        }

        sendAction();
    }

    /**
     * Commits currentAction: it goes to the head of actions, a new SolvoLinSendTask uploads it,
     * its row is shown, and type-specific effects follow. Afterwards the composer is cleared and
     * OnClickSwapScreen moves status from STATUS_NONE to STATUS_GOALS, so the goal buttons are
     * shown again.
     */
    private void sendAction() {
        if (currentAction == null) {
            return;
        }

        Logger.debug(this, "sendMessage", "Sending message...");

        // First action? Save time
        if (actions.size() == 0) {
            // Seconds since the epoch. A non-zero timestamp also stops the next download from
            // clearing the locally added events.
            timestamp = System.currentTimeMillis() / MILLIS_PER_SECOND;
        }

        actions.add(0, currentAction);

        // This upload is not kept in uploadTask, so it never blocks resendFailedActions.
        new SolvoLinSendTask(this, game).execute(currentAction);

        addEventEntry(currentAction);
        pagerAdapter.getEventsFragment().updateEvents(true);


        switch (currentAction.type) {
            case TYPE_END:
                isEnded = true;
                findViewById(de.cronenbergertg.app.R.id.solvolin_actions).setVisibility(View.GONE);
                invalidateOptionsMenu();

                // Ending the match stops the soccer minute clock; its play button then shows
                // again.
                if (game.group.sport == Sport.SPORT_SOCCER) {
                    OnClickPauseTimer(null);
                }
                break;

            case TYPE_GOAL:
            case TYPE_PENALTY_GOAL:
            case TYPE_CORNER_GOAL:
                // Set score
                currentAction.homeScore = homeScore;
                currentAction.guestScore = guestScore;
                // game.score takes the pending pair, so later goals count on from it and
                // getScoringTeamId sees no difference until the next tap.
                game.score.pointsFor = homeScore;
                game.score.pointsAgainst = guestScore;
                break;

            case TYPE_HALFTIME:
                // Increment
                halfTimeNumber++;

                // The half-time whistle also pauses the soccer minute clock.
                if (game.group.sport == Sport.SPORT_SOCCER) {
                    OnClickPauseTimer(null);
                }
                break;
        }

        // Header and team views now both show game.score, which drops any edit that was not sent.
        updateScoreViews(true);

        currentAction = null;
        messageField.setText("");
        setSendEnabled(false);

        // Reset just before OnClickSwapScreen, whose next() turns ordinal 0 into ordinal 1,
        // STATUS_GOALS.
        status = Status.STATUS_NONE;

        OnClickSwapScreen(null);
    }

    /**
     * Every new event is stamped with the current period number and the picker minute. The team
     * and score variants below add those fields.
     */
    private void createAction(@NonNull TickerEvent.EventType type) {
        currentAction = new TickerEvent(type, halfTimeNumber, timePicker.getValue());
    }

    private void createTeamAction(@NonNull TickerEvent.EventType type, @NonNull String teamId) {
        currentAction = new TickerEvent(type, halfTimeNumber, timePicker.getValue(), teamId);
    }

    private void createScoreAction(@NonNull TickerEvent.EventType type, @Nullable String teamId,
            int homeScore, int guestScore) {
        currentAction = new TickerEvent(type, halfTimeNumber, timePicker.getValue(),
                teamId, homeScore, guestScore);
    }

    private void setTakeoverVisible(boolean isVisible) {
        if (findViewById(de.cronenbergertg.app.R.id.tickerer_takeover) != null) {
            findViewById(de.cronenbergertg.app.R.id.tickerer_takeover).setVisibility(
                    isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows who is ticking, but only while this user is not in control and a name is given. The
     * literal SYSTEM marks an automatic ticker: its row appears only when userControlled is true,
     * and then with a localized label. Every other case hides the row.
     */
    private void setTickererName(@Nullable String name, boolean userControlled) {
        isSystemTicker = "SYSTEM".equals(name);

        if (!isLiveActive() && !TextUtils.isEmpty(name) && (!isSystemTicker || userControlled)) {
            if (isSystemTicker) {
                name = getString(de.cronenbergertg.app.R.string.ticker_system);
            }

            tickererView.setText(name);

            if (findViewById(de.cronenbergertg.app.R.id.tickerer_row) != null) {
                findViewById(de.cronenbergertg.app.R.id.tickerer_row).setVisibility(View.VISIBLE);
            }
        } else if (findViewById(de.cronenbergertg.app.R.id.tickerer_row) != null) {
            findViewById(de.cronenbergertg.app.R.id.tickerer_row).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the setting is off or the game has a result. If the layout has no viewers
     * view, the count goes into the activity title instead.
     */
    private void updateViewers(int viewers) {
        if (!shouldShowViewers()) {
            return;
        }

        if (viewersView == null) {
            setTitle(getString(de.cronenbergertg.app.R.string.title_activity_solvolin)
                    + " (" + getString(de.cronenbergertg.app.R.string.ticker_viewers) + " " + viewers +
                    " " + getString(de.cronenbergertg.app.R.string.ticker_online) + ")");
        } else {
            viewersView.setText(String.valueOf(viewers));

            if (findViewById(de.cronenbergertg.app.R.id.viewers_row) != null) {
                findViewById(de.cronenbergertg.app.R.id.viewers_row).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the outcome dialog for placeholders and red cards. The item order here is the
     * position order that onSelectionConfirmed decodes. Position 0 is preselected, and Cancel
     * leaves currentAction untouched, so it can still be sent or replaced.
     */
    private void showActionDialog() {
        if (currentAction == null) {
            return;
        }

        @Nullable
        String[] choices = null;

        switch (currentAction.type) {
            case TYPE_GREEN_YELLOW_PLACEHOLDER:
                choices = new String[]{getString(de.cronenbergertg.app.R.string.dialog_select_green_card),
                        getString(de.cronenbergertg.app.R.string.dialog_select_yellow_card)};
                break;

            case TYPE_PENALTY_PLACEHOLDER:
            case TYPE_CORNER_PLACEHOLDER:
                switch (game.group.sport) {
                    case SPORT_HOCKEY:
                    case SPORT_SOCCER:
                        choices = new String[]{getString(de.cronenbergertg.app.R.string.dialog_select_goal_scored),
                                getString(de.cronenbergertg.app.R.string.dialog_select_goal_parried),
                                getString(de.cronenbergertg.app.R.string.dialog_select_goal_missed_soccer)};
                        break;

                    default:
                        choices = new String[]{getString(de.cronenbergertg.app.R.string.dialog_select_goal_scored),
                                getString(de.cronenbergertg.app.R.string.dialog_select_goal_parried),
                                getString(de.cronenbergertg.app.R.string.dialog_select_goal_missed)};
                        break;
                }
                break;

            case TYPE_NO_GOAL_PLACEHOLDER:
                switch (game.group.sport) {
                    case SPORT_HOCKEY:
                    case SPORT_SOCCER:
                        choices = new String[]{getString(de.cronenbergertg.app.R.string.dialog_select_goal_missed_soccer),
                                getString(de.cronenbergertg.app.R.string.dialog_select_goal_parried)};
                        break;

                    default:
                        choices = new String[]{getString(de.cronenbergertg.app.R.string.dialog_select_goal_missed),
                                getString(de.cronenbergertg.app.R.string.dialog_select_goal_parried)};
                        break;
                }
                break;

            case TYPE_RED:
                switch (game.group.sport) {
                    case SPORT_HOCKEY:
                        choices = new String[]{getString(de.cronenbergertg.app.R.string.dialog_select_yellow_red_card),
                                getString(de.cronenbergertg.app.R.string.dialog_select_red_card)};
                        break;

                    default:
                        choices = new String[]{getString(de.cronenbergertg.app.R.string.dialog_select_red_card),
                                getString(de.cronenbergertg.app.R.string.dialog_select_blue_card)};
                        break;
                }
                break;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(de.cronenbergertg.app.R.string.dialog_select_action_title);
        // No click listener is set; the choice is read from the dialog's list view when OK is
        // pressed.
        dialogBuilder.setSingleChoiceItems(choices, 0, null);

        dialogBuilder.setPositiveButton(de.cronenbergertg.app.R.string.dialog_ok, (dialog, which) ->
                onActionDialogConfirmed(dialog, which));
        dialogBuilder.setNegativeButton(de.cronenbergertg.app.R.string.dialog_cancel, null);

        actionDialog = dialogBuilder.create();
        HandballUtils.showDialogIfActive(this, actionDialog);
    }

    /**
     * Offers the given players in the TreeMap's key order, with a "none" label first for single
     * choice. mode is passed through to the OK handler so a switch can ask twice.
     */
    private void showPlayerDialog(@NonNull TreeMap<String, Player> players, int mode) {
        if (currentAction == null) {
            return;
        }

        @NonNull
        final Player[] playerArray = players.values().toArray(new Player[0]);
        @NonNull
        final String[] list = {getString(de.cronenbergertg.app.R.string.dialog_select_player_none)};
        // Cards, two-minute penalties and team timeouts use the person-specific "none" label; all
        // other types keep the generic one.
        switch (currentAction.type) {
            case TYPE_TTO:
            case TYPE_RED:
            case TYPE_YELLOW_RED:
            case TYPE_YELLOW:
            case TYPE_GREEN_YELLOW_PLACEHOLDER:
            case TYPE_2MIN:
                list[0] = getString(de.cronenbergertg.app.R.string.dialog_select_player_person_none);
                break;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        int titleResId;
        // Only TYPE_SWITCH gets a title per step. Every other type takes the default branch, which
        // picks a person title or a sport-specific scorer title.
        switch (currentAction.type) {
            default:
                switch (currentAction.type) {
                    case TYPE_2MIN:
                    case TYPE_GREEN_YELLOW_PLACEHOLDER:
                    case TYPE_YELLOW:
                    case TYPE_YELLOW_RED:
                    case TYPE_RED:
                    case TYPE_TTO:
                        titleResId = de.cronenbergertg.app.R.string.dialog_select_player_person_title;
                        break;

                    default:
                        switch (game.group.sport) {
                            case SPORT_SOCCER:
                            case SPORT_HOCKEY:
                                titleResId = de.cronenbergertg.app.R.string.dialog_select_player_scorer_title_soccer;
                                break;

                            default:
                                titleResId = de.cronenbergertg.app.R.string.dialog_select_player_scorer_title;
                                break;
                        }
                        break;
                }
                break;

            case TYPE_SWITCH:
                titleResId = (mode == 2)
                        ? de.cronenbergertg.app.R.string.dialog_select_player_switch2_title
                        : de.cronenbergertg.app.R.string.dialog_select_player_switch1_title;
                break;
        }

        dialogBuilder.setTitle(titleResId);

        switch (currentAction.type) {
            case TYPE_LINEUP:
                // The lineup gets an empty prefix array, so no "none" entry appears and nothing is
                // preselected.
                dialogBuilder.setMultiChoiceItems(PlayerStatsStore.toLabelArray(players, new String[0]), null, null);
                break;

            default:
                dialogBuilder.setSingleChoiceItems(PlayerStatsStore.toLabelArray(players, list), 0, null);
                break;
        }
        dialogBuilder.setPositiveButton(de.cronenbergertg.app.R.string.dialog_ok, (dialog, which) ->
                onPlayerDialogConfirmed(players, playerArray, mode, dialog, which));
        dialogBuilder.setNegativeButton(de.cronenbergertg.app.R.string.dialog_cancel, null);

        playerDialog = dialogBuilder.create();
        HandballUtils.showDialogIfActive(this, playerDialog);
    }

    /**
     * Does nothing until onCreateOptionsMenu has built the icon and found the item. The first
     * download in onCreate therefore starts without a spinner.
     */
    private void startRefreshAnimation() {
        if (refreshIcon != null && refreshMenuItem != null) {
            refreshIcon.startAnimation(refreshAnimation);
            refreshMenuItem.setActionView(refreshIcon);
        }
    }

    private boolean shouldShowViewers() {
        return SettingsManager.getInstance().show_live_ticker_viewers && !Game.isResult(game);
    }

    /**
     * Called each minute by goalTimer to advance the match minute by one.
     */
    private void incrementTime() {
        this.timePicker.setValue(this.timePicker.getValue() + 1);
    }

    /**
     * Retries failed uploads only while this user is ticking and cancels the countdown so it
     * cannot fire again during the download. It then starts the download, whose callbacks re-arm
     * the timer.
     */
    private void refresh() {
        if (isLiveActive()) {
            resendFailedActions();
        }

        if (liveTimer != null) {
            liveTimer.cancel();
        }

        downloadActions();
    }

    /**
     * The lineup tabs and the tab strip show when lineup has stats or when showMessage is false.
     * onCreate passes true before any lineup exists, so the tabs start hidden.
     */
    private void updateTabs(boolean showMessage) {
        final boolean hasLineup = lineup != null && lineup.hasAnyStats();

        pagerAdapter.setLineupVisible(hasLineup || !showMessage);
        pagerAdapter.notifyDataSetChanged();
        tabStrip.updateTabs();

        tabStrip.setVisibility((hasLineup || !showMessage) ? View.VISIBLE : View.GONE);
    }

    /**
     * The team score views always show game.score. The header pair, which the plus and minus
     * buttons edit, is overwritten only when updateHeader is true.
     */
    private void updateScoreViews(boolean updateHeader) {
        homeTeamScoreView.setText(String.valueOf(game.score.pointsFor));
        guestTeamScoreView.setText(String.valueOf(game.score.pointsAgainst));

        if (updateHeader) {
            homeScoreView.setText(String.valueOf(game.score.pointsFor));
            guestScoreView.setText(String.valueOf(game.score.pointsAgainst));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onScoreAdded(int pointsFor, int pointsAgainst, int halfTimeFor, int halfTimeAgainst) {
        // After a result has been submitted, this user drops out of the input state; the menu and
        // lists are then rebuilt.
        status = Status.STATUS_NONE;

        invalidateOptionsMenu();
        refreshLists();
    }

    /**
     * Decides only while the ticker is not yet started. Result games never hand control over.
     * After a restore, the previous active state is kept. If the server reports a tickerer, this
     * user stays passive; otherwise control follows isTickerer.
     */
    public void updateLiveStatus(boolean isLiveActive, boolean isTickerer) {
        if (!isLiveStarted) {
            if (Game.isResult(game)) {
                setLiveStarted(false);
            } else if (ignoreWarning) {
                setLiveStarted(isLiveActive());
            } else if (isLiveActive) {
                setLiveStarted(false);
            } else {
                setLiveStarted(isTickerer);
            }
        }
    }

    /**
     * Cancels both tracked tasks and then reports code 408 through onError, so the timer, the
     * spinner and the connection warning are reset the same way as after a failed request.
     */
    public void OnClickCancelRefresh(final View view) {
        Logger.debug(this, "OnClickCancelRefresh", "Refresh cancelled");

        if (downloadTask != null) {
            downloadTask.cancel(true);
        }

        if (uploadTask != null) {
            uploadTask.cancel(true);
        }

        onError(HttpURLConnection.HTTP_CLIENT_TIMEOUT, null);
    }

    public void OnClickConnectionWarning(final View view) {
        downloadActions();
    }

    /**
     * Ending the game is composed like any event; the panel is hidden only once sendAction commits
     * it.
     */
    public void OnClickEnd(final View view) {
        createAction(TickerEvent.EventType.TYPE_END);
        updateMessageField();
    }

    public void OnClickGuest2min(final View view) {
        createTeamAction(TickerEvent.EventType.TYPE_2MIN, game.guestTeam.id);
        updateMessageField();
    }

    public void OnClickGuestCorner(final View view) {
        createTeamAction(TickerEvent.EventType.TYPE_CORNER_PLACEHOLDER, game.guestTeam.id);
        updateMessageField();
    }

    public void OnClickGuestGreenYellow(final View view) {
        createTeamAction(TickerEvent.EventType.TYPE_GREEN_YELLOW_PLACEHOLDER, game.guestTeam.id);
        updateMessageField();
    }

    public void OnClickGuestLineup(final View view) {
        createTeamAction(TickerEvent.EventType.TYPE_LINEUP, game.guestTeam.id);
        updateMessageField();
    }

    /**
     * Lowers the pending guest score, never below zero, and builds a goal event from the pending
     * pair while it is still above the real score. getScoringTeamId returns null unless exactly one side is exactly one ahead of the real
     * score.
     */
    public void OnClickGuestMinus(final View view) {
        if (guestScore > 0) {
            guestScoreView.setText(String.valueOf(--guestScore));
        }

        // Back at (or below) the real score there is no goal left to send.
        if (homeScore > game.score.pointsFor || guestScore > game.score.pointsAgainst) {
            createScoreAction(TickerEvent.EventType.TYPE_GOAL, getScoringTeamId(), homeScore, guestScore);
            updateMessageField();
        } else {
            currentAction = null;
            messageField.setText("");
        }
    }

    public void OnClickGuestNoGoal(final View view) {
        createTeamAction(TickerEvent.EventType.TYPE_NO_GOAL_PLACEHOLDER, game.guestTeam.id);
        updateMessageField();
    }

    public void OnClickGuestPenalty(final View view) {
        createTeamAction(TickerEvent.EventType.TYPE_PENALTY_PLACEHOLDER, game.guestTeam.id);
        updateMessageField();
    }

    /**
     * For example, real 5:3: one tap gives pending 5:4 with the guest team scoring. A second tap
     * gives 5:5, a difference of 2, so the team id becomes null.
     */
    public void OnClickGuestPlus(final View view) {
        guestScoreView.setText(String.valueOf(++guestScore));
        createScoreAction(TickerEvent.EventType.TYPE_GOAL, getScoringTeamId(), homeScore, guestScore);

        updateMessageField();
    }

    public void OnClickGuestRed(final View view) {
        createTeamAction(TickerEvent.EventType.TYPE_RED, game.guestTeam.id);
        updateMessageField();
    }

    public void OnClickGuestSwitch(final View view) {
        createTeamAction(TickerEvent.EventType.TYPE_SWITCH, game.guestTeam.id);
        updateMessageField();
    }

    public void OnClickGuestTTO(final View view) {
        createTeamAction(TickerEvent.EventType.TYPE_TTO, game.guestTeam.id);
        updateMessageField();
    }

    public void OnClickGuestYellow(final View view) {
        createTeamAction(TickerEvent.EventType.TYPE_YELLOW, game.guestTeam.id);
        updateMessageField();
    }

    public void OnClickGuestYellowRed(final View view) {
        createTeamAction(TickerEvent.EventType.TYPE_YELLOW_RED, game.guestTeam.id);
        updateMessageField();
    }

    /**
     * Half time carries the current real score and no team.
     */
    public void OnClickHalfTime(final View view) {
        createScoreAction(TickerEvent.EventType.TYPE_HALFTIME, null, game.score.pointsFor, game.score.pointsAgainst);
        updateMessageField();
    }

    public void OnClickHome2min(final View view) {
        createTeamAction(TickerEvent.EventType.TYPE_2MIN, game.homeTeam.id);
        updateMessageField();
    }

    public void OnClickHomeCorner(final View view) {
        createTeamAction(TickerEvent.EventType.TYPE_CORNER_PLACEHOLDER, game.homeTeam.id);
        updateMessageField();
    }

    public void OnClickHomeGreenYellow(final View view) {
        createTeamAction(TickerEvent.EventType.TYPE_GREEN_YELLOW_PLACEHOLDER, game.homeTeam.id);
        updateMessageField();
    }

    public void OnClickHomeLineup(final View view) {
        createTeamAction(TickerEvent.EventType.TYPE_LINEUP, game.homeTeam.id);
        updateMessageField();
    }

    /**
     * Mirror of OnClickGuestMinus for the home side: never below zero, and the team comes from the
     * difference to the real score.
     */
    public void OnClickHomeMinus(final View view) {
        if (homeScore > 0) {
            homeScoreView.setText(String.valueOf(--homeScore));
        }

        // Back at (or below) the real score there is no goal left to send.
        if (homeScore > game.score.pointsFor || guestScore > game.score.pointsAgainst) {
            createScoreAction(TickerEvent.EventType.TYPE_GOAL, getScoringTeamId(), homeScore, guestScore);
            updateMessageField();
        } else {
            currentAction = null;
            messageField.setText("");
        }
    }

    public void OnClickHomeNoGoal(final View view) {
        createTeamAction(TickerEvent.EventType.TYPE_NO_GOAL_PLACEHOLDER, game.homeTeam.id);
        updateMessageField();
    }

    public void OnClickHomePenalty(final View view) {
        createTeamAction(TickerEvent.EventType.TYPE_PENALTY_PLACEHOLDER, game.homeTeam.id);
        updateMessageField();
    }

    /**
     * Each tap raises the pending home score by one and rebuilds the goal event with that pair, so
     * only the last tap's event is kept.
     */
    public void OnClickHomePlus(final View view) {
        homeScoreView.setText(String.valueOf(++homeScore));
        createScoreAction(TickerEvent.EventType.TYPE_GOAL, getScoringTeamId(), homeScore, guestScore);

        updateMessageField();
    }

    public void OnClickHomeRed(final View view) {
        createTeamAction(TickerEvent.EventType.TYPE_RED, game.homeTeam.id);
        updateMessageField();
    }

    public void OnClickHomeSwitch(final View view) {
        createTeamAction(TickerEvent.EventType.TYPE_SWITCH, game.homeTeam.id);
        updateMessageField();
    }

    public void OnClickHomeTTO(final View view) {
        createTeamAction(TickerEvent.EventType.TYPE_TTO, game.homeTeam.id);
        updateMessageField();
    }

    public void OnClickHomeYellow(final View view) {
        createTeamAction(TickerEvent.EventType.TYPE_YELLOW, game.homeTeam.id);
        updateMessageField();
    }

    public void OnClickHomeYellowRed(final View view) {
        createTeamAction(TickerEvent.EventType.TYPE_YELLOW_RED, game.homeTeam.id);
        updateMessageField();
    }

    /**
     * Requires goalTimer, which exists only for soccer. It swaps the pause button for the play
     * button.
     */
    public void OnClickPauseTimer(final View view) {
        goalTimer.cancel();
        pauseTimerButton.setVisibility(View.GONE);
        playTimerButton.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a fresh one-minute countdown, so any part of a minute already counted before the
     * pause is lost.
     */
    public void OnClickPlayTimer(final View view) {
        goalTimer.start();
        playTimerButton.setVisibility(View.GONE);
        pauseTimerButton.setVisibility(View.VISIBLE);
    }

    /**
     * Routes currentAction to the next step. No-goal goes straight to the outcome dialog. Other
     * team events collect their team's starters, and cards, two-minute penalties and timeouts also
     * add substitutes. With players, the player dialog opens in mode 1; without any, placeholders
     * and some red cards still get the outcome dialog, and everything else is sent.
     */
    public void OnClickSendMessage(final View view) {
        if (currentAction == null) {
            return;
        }

        hideKeyboard();
        Logger.debug(this, "OnClickSendMessage", "Sending message...");

        // From here on onActionsReceived stops replacing game.score with server totals, whether or
        // not the event is finally sent.
        pendingSend = true;

        switch (currentAction.type) {
            case TYPE_NO_GOAL_PLACEHOLDER:
                showActionDialog();
                return;
        }

        @NonNull
        final TreeMap<String, Player> players = new TreeMap<>();

        switch (currentAction.type) {
            case TYPE_LINEUP:
            case TYPE_2MIN:
            case TYPE_TTO:
            case TYPE_YELLOW:
            case TYPE_YELLOW_RED:
            case TYPE_GOAL:
            case TYPE_MISSED:
            case TYPE_PARRIED:
            case TYPE_RED:
            case TYPE_GREEN_YELLOW_PLACEHOLDER:
            case TYPE_PENALTY_PLACEHOLDER:
            case TYPE_CORNER_PLACEHOLDER:
            case TYPE_SWITCH:
                // Events of other types, a missing lineup, or a team id matching neither team
                // leave players empty.
                if (lineup != null) {
                    if (game.homeTeam.id.equals(currentAction.teamId)) {
                        players.putAll(lineup.homeStarters);
                    } else if (game.guestTeam.id.equals(currentAction.teamId)) {
                        players.putAll(lineup.guestStarters);
                    }
                }
                break;
        }

        switch (currentAction.type) {
            case TYPE_2MIN:
            case TYPE_TTO:
            case TYPE_YELLOW:
            case TYPE_YELLOW_RED:
            case TYPE_RED:
            case TYPE_GREEN_YELLOW_PLACEHOLDER:
                // Substitutes are added only when starters were found, so an empty starter list
                // still leads to the no-player path.
                if (lineup != null && !players.isEmpty()) {
                    if (game.homeTeam.id.equals(currentAction.teamId)) {
                        players.putAll(lineup.homeSubstitutes);
                    } else if (game.guestTeam.id.equals(currentAction.teamId)) {
                        players.putAll(lineup.guestSubstitutes);
                    }
                }
                break;
        }

        if (players.isEmpty()) {
            switch (currentAction.type) {
                case TYPE_RED:
                    switch (game.group.sport) {
                        case SPORT_HANDBALL:
                        case SPORT_BEACHHANDBALL:
                        case SPORT_HOCKEY:
                            showActionDialog();
                            return;
                    }
                    break;

                case TYPE_GREEN_YELLOW_PLACEHOLDER:
                case TYPE_PENALTY_PLACEHOLDER:
                case TYPE_CORNER_PLACEHOLDER:
                    showActionDialog();
                    return;
            }

            sendAction();
        } else {
            showPlayerDialog(players, 1);
        }
    }

    /**
     * Cycles the visible rows GOALS → PENALTIES → TIME → GOALS. All rows are hidden first, then
     * the pair for the new status is shown with its own swap icon. It never yields STATUS_NONE.
     */
    public void OnClickSwapScreen(final View view) {
        status = status.next();

        Logger.debug(this, "OnClickSwapScreen", "New status: " + status.name());

        hideKeyboard();

        goalsHomeRow.setVisibility(View.GONE);
        goalsGuestRow.setVisibility(View.GONE);
        penaltiesHomeRow.setVisibility(View.GONE);
        penaltiesGuestRow.setVisibility(View.GONE);
        ttoRow.setVisibility(View.GONE);
        halfTimeRow.setVisibility(View.GONE);

        switch (status) {
            case STATUS_GOALS:
                goalsHomeRow.setVisibility(View.VISIBLE);
                goalsGuestRow.setVisibility(View.VISIBLE);
                swapButton.setIcon(
                        getResources().getBoolean(de.cronenbergertg.app.R.bool.actionbar_color_light)
                                ? de.cronenbergertg.app.R.drawable.ic_soccer_yellowcard_black_36dp
                                : de.cronenbergertg.app.R.drawable.ic_soccer_yellowcard_white_36dp
                );
                break;

            case STATUS_PENALTIES:
                penaltiesHomeRow.setVisibility(View.VISIBLE);
                penaltiesGuestRow.setVisibility(View.VISIBLE);
                swapButton.setIcon(
                        getResources().getBoolean(de.cronenbergertg.app.R.bool.actionbar_color_light)
                                ? de.cronenbergertg.app.R.drawable.ic_soccer_whistle_black_36dp
                                : de.cronenbergertg.app.R.drawable.ic_soccer_whistle_white_36dp
                );
                break;

            case STATUS_TIME:
                ttoRow.setVisibility(View.VISIBLE);
                halfTimeRow.setVisibility(View.VISIBLE);
                swapButton.setIcon(
                        getResources().getBoolean(de.cronenbergertg.app.R.bool.actionbar_color_light)
                                ? de.cronenbergertg.app.R.drawable.ic_action_goalscorers_light
                                : de.cronenbergertg.app.R.drawable.ic_action_goalscorers
                );
                break;
        }
    }

    /**
     * Offers a takeover only for games without a result, a shown tickerer name and a visible
     * takeover view. The system ticker gets its own title and text; otherwise the name is
     * formatted into the message. Yes calls onTakeOverConfirmed.
     */
    public void OnClickTakeOver(final View view) {
        if (game.isResult) {
            return;
        }

        if (TextUtils.isEmpty(tickererView.getText())) {
            return;
        }

        if (findViewById(de.cronenbergertg.app.R.id.tickerer_takeover) != null
                && findViewById(de.cronenbergertg.app.R.id.tickerer_takeover).getVisibility() != View.GONE) {

            int titleResId = isSystemTicker
                    ? de.cronenbergertg.app.R.string.dialog_control_ticker_message_title_system
                    : de.cronenbergertg.app.R.string.dialog_control_ticker_message_title;

            final String message = isSystemTicker
                    ? getString(de.cronenbergertg.app.R.string.dialog_control_ticker_message_text_system)
                    : String.format(getString(de.cronenbergertg.app.R.string.dialog_control_ticker_message_text), tickererView.getText());

            HandballUtils.showMessageDialog(
                    this,
                    titleResId,
                    message,
                    de.cronenbergertg.app.R.string.dialog_yes, (dialog, which) -> onTakeOverConfirmed(dialog, which),
                    de.cronenbergertg.app.R.string.dialog_no, null, 0, null, true, null);
        } else {
            // Without ticker rights there is no takeover: the user may ask the club for them.
            HandballUtils.showFragmentIfActive(this, getSupportFragmentManager(), RequestAdminDialog.newInstance());
        }
    }

    @Override
    public void onRequestSucceeded(DialogFragment dialog) {
        Toast.makeText(this, de.cronenbergertg.app.R.string.pref_dialog_request_solvolin_admin_success_text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestCancelled(DialogFragment dialog) {
        Toast.makeText(this, de.cronenbergertg.app.R.string.pref_dialog_request_solvolin_admin_pending_text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestFailed(DialogFragment dialog) {
        // The dialog stays open and tells the user itself.
    }

    /**
     * Returns the period number of the newest event, or 0 when there are none.
     */
    public int getLastActionHalftime() {
        if (actions.size() > 0) {
            return actions.get(0).halftime;
        } else {
            return 0;
        }
    }

    /**
     * Gives the fragments the current lineup, which stays null until a download supplies one.
     */
    public PlayerStatsStore getLineup() {
        return lineup;
    }

    @Nullable
    public String getScoringTeamId() {
        // Difference between the pending and the real score per side. Only a difference of exactly
        // one on one side names a team; 0:0 and every other case give null.
        final int deltaHome = homeScore - game.score.pointsFor;
        final int deltaGuest = guestScore - game.score.pointsAgainst;

        if (deltaHome == 1 && deltaGuest == 0) {
            return game.homeTeam.id;
        } else if (deltaHome == 0 && deltaGuest == 1) {
            return game.guestTeam.id;
        }

        return null;
    }

    /**
     * The user is in control whenever status is not STATUS_NONE.
     */
    public boolean isLiveActive() {
        return status != Status.STATUS_NONE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCancelled() {
        // Clears downloadTask and re-arms the refresh timer, so a cancelled download does not stop
        // the regular refresh.
        Logger.debug(this, "onDownloadCancelled", "Download cancelled");

        downloadTask = null;
        restartLiveTimer();
    }

    /**
     * Drops failed events that have now reached STATUS_SENT, releases the retry slot and rebuilds
     * the rows so the new statuses show.
     */
    public void onActionsUploaded() {
        Logger.debug(this, "onActionsUploaded", "Finished uploading and removing actions, cleaning up...");

        final Iterator<TickerEvent> iterator = failedActions.iterator();
        while (iterator.hasNext()) {
            final TickerEvent action = iterator.next();
            if (action.status == TickerEvent.EventStatus.STATUS_SENT) {
                iterator.remove();
            }
        }

        uploadTask = null;
        refreshLists();
    }

    public void onUploadCancelled() {
        Logger.debug(this, "onUploadCancelled", "Upload cancelled");
        // Frees the retry slot so the next refresh can upload the failed events again.
        uploadTask = null;
    }

    /**
     * Removes the row at position from both actions and eventRows, which share newest-first
     * indexing, then adjusts state by status and type. Unprocessed or failed events are marked
     * sent. Events that are sending become unprocessed and join failedActions. Sent or unset ones
     * also join failedActions and get a new upload at once.
     */
    public void removeEntry(int position) {
        // ArrayList.get throws for a position out of range, so the null check only catches a
        // stored null.
        final TickerEvent action = actions.get(position);

        if (action == null) {
            Logger.debug(this, "removeEntry", "No entry found at position " + position);
            return;
        }

        Logger.debug(this, "removeEntry", "Removing entry at position " + position +
                " - status: " + action.status.name());

        eventRows.remove(position);
        actions.remove(position);
        action.forDeletion = true;

        switch (action.status) {
            case STATUS_UNPROCESSED:
            case STATUS_ERROR:
                action.status = TickerEvent.EventStatus.STATUS_SENT;
                break;

            case STATUS_SENDING:
                action.status = TickerEvent.EventStatus.STATUS_UNPROCESSED;
                failedActions.add(action);
                break;

            case STATUS_NONE:
            case STATUS_SENT:
                action.status = TickerEvent.EventStatus.STATUS_UNPROCESSED;
                failedActions.add(action);
                // Immediately send
                new SolvoLinSendTask(this, game).execute(action);
                break;
        }

        switch (action.type) {
            case TYPE_GOAL:
            case TYPE_PENALTY_GOAL:
            case TYPE_CORNER_GOAL:
                // Only removing the newest event, when it is a goal, changes the score. game.score
                // is taken from the most recent goal still in actions, or reset to 0:0 if none
                // remains. For example, goals 3:2 then 3:3: removing 3:3 restores 3:2.
                if (position == 0) {
                    boolean hasResult = false;

                    for (final TickerEvent event : actions) {
                        if (event.type == TickerEvent.EventType.TYPE_GOAL
                                || event.type == TickerEvent.EventType.TYPE_PENALTY_GOAL
                                || event.type == TickerEvent.EventType.TYPE_CORNER_GOAL) {
                            game.score.pointsFor = event.homeScore;
                            game.score.pointsAgainst = event.guestScore;
                            hasResult = true;
                            break;
                        }
                    }

                    if (!hasResult) {
                        game.score.pointsFor = 0;
                        game.score.pointsAgainst = 0;
                    }

                    // Set score
                    homeScore = game.score.pointsFor;
                    guestScore = game.score.pointsAgainst;
                    updateScoreViews(true);
                }
                break;

            case TYPE_HALFTIME:
                // Removing a half-time event moves the period counter back, so the next event gets
                // the earlier number.
                halfTimeNumber--;
                break;

            case TYPE_END:
                // Removing the end event reopens the game and shows the panel again if this user
                // is ticking.
                isEnded = false;

                if (isLiveActive()) {
                    findViewById(de.cronenbergertg.app.R.id.solvolin_actions).setVisibility(View.VISIBLE);
                    invalidateOptionsMenu();
                }
                break;
        }

        pagerAdapter.getEventsFragment().updateEvents(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void invalidateOptionsMenu() {
        // Every menu rebuild also stops the refresh spinner.
        stopRefreshAnimation();
        super.invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads the Game from the intent. Without one it shows a toast and returns before any
        // views or lists are set up.
        super.onCreate(savedInstanceState);
        setContentView(de.cronenbergertg.app.R.layout.activity_solvolin);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        game = (Game) getIntent().getSerializableExtra(getPackageName() + ".game");

        if (game == null) {
            Toast.makeText(this, de.cronenbergertg.app.R.string.info_app_problem, Toast.LENGTH_LONG).show();
            return;
        }

        if (Game.isResult(game)) {
            setTitle(de.cronenbergertg.app.R.string.title_activity_solvolin_report);
        }

        messageField = findViewById(de.cronenbergertg.app.R.id.message);
        sendButton = findViewById(de.cronenbergertg.app.R.id.button_send);
        swapButton = findViewById(de.cronenbergertg.app.R.id.button_swap);
        playTimerButton = findViewById(de.cronenbergertg.app.R.id.button_play_timer);
        pauseTimerButton = findViewById(de.cronenbergertg.app.R.id.button_pause_timer);
        homeScoreView = findViewById(de.cronenbergertg.app.R.id.score_home);
        guestScoreView = findViewById(de.cronenbergertg.app.R.id.score_guest);
        homeTeamScoreView = findViewById(de.cronenbergertg.app.R.id.homeTeamScore);
        guestTeamScoreView = findViewById(de.cronenbergertg.app.R.id.guestTeamScore);
        viewersView = findViewById(de.cronenbergertg.app.R.id.viewers);
        tickererView = findViewById(de.cronenbergertg.app.R.id.tickerer);
        goalsHomeRow = findViewById(de.cronenbergertg.app.R.id.goals_home);
        goalsGuestRow = findViewById(de.cronenbergertg.app.R.id.goals_guest);
        penaltiesHomeRow = findViewById(de.cronenbergertg.app.R.id.penalties_home);
        penaltiesGuestRow = findViewById(de.cronenbergertg.app.R.id.penalties_guest);
        ttoRow = findViewById(de.cronenbergertg.app.R.id.tto);
        halfTimeRow = findViewById(de.cronenbergertg.app.R.id.halfTime);

        // Button sets per sport: soccer shows yellow, yellow-red and 11 m; hockey shows
        // green-yellow, corner and 7 m; all others show yellow, two-minute and 7 m.
        switch (game.group.sport) {
            case SPORT_SOCCER:
                findViewById(de.cronenbergertg.app.R.id.tto_handball).setVisibility(View.GONE);
                findViewById(de.cronenbergertg.app.R.id.tto_soccer).setVisibility(View.VISIBLE);
                findViewById(de.cronenbergertg.app.R.id.button_home_yellow).setVisibility(View.VISIBLE);
                findViewById(de.cronenbergertg.app.R.id.button_guest_yellow).setVisibility(View.VISIBLE);
                findViewById(de.cronenbergertg.app.R.id.button_home_green_yellow).setVisibility(View.GONE);
                findViewById(de.cronenbergertg.app.R.id.button_guest_green_yellow).setVisibility(View.GONE);
                findViewById(de.cronenbergertg.app.R.id.button_home_2min).setVisibility(View.GONE);
                findViewById(de.cronenbergertg.app.R.id.button_guest_2min).setVisibility(View.GONE);
                findViewById(de.cronenbergertg.app.R.id.button_home_yellow_red).setVisibility(View.VISIBLE);
                findViewById(de.cronenbergertg.app.R.id.button_guest_yellow_red).setVisibility(View.VISIBLE);
                findViewById(de.cronenbergertg.app.R.id.button_home_corner).setVisibility(View.GONE);
                findViewById(de.cronenbergertg.app.R.id.button_guest_corner).setVisibility(View.GONE);
                findViewById(de.cronenbergertg.app.R.id.button_home_7m).setVisibility(View.GONE);
                findViewById(de.cronenbergertg.app.R.id.button_guest_7m).setVisibility(View.GONE);
                findViewById(de.cronenbergertg.app.R.id.button_home_11m).setVisibility(View.VISIBLE);
                findViewById(de.cronenbergertg.app.R.id.button_guest_11m).setVisibility(View.VISIBLE);
                break;

            case SPORT_HOCKEY:
                findViewById(de.cronenbergertg.app.R.id.tto_handball).setVisibility(View.VISIBLE);
                findViewById(de.cronenbergertg.app.R.id.tto_soccer).setVisibility(View.GONE);
                findViewById(de.cronenbergertg.app.R.id.button_home_yellow).setVisibility(View.GONE);
                findViewById(de.cronenbergertg.app.R.id.button_guest_yellow).setVisibility(View.GONE);
                findViewById(de.cronenbergertg.app.R.id.button_home_green_yellow).setVisibility(View.VISIBLE);
                findViewById(de.cronenbergertg.app.R.id.button_guest_green_yellow).setVisibility(View.VISIBLE);
                findViewById(de.cronenbergertg.app.R.id.button_home_2min).setVisibility(View.GONE);
                findViewById(de.cronenbergertg.app.R.id.button_guest_2min).setVisibility(View.GONE);
                findViewById(de.cronenbergertg.app.R.id.button_home_yellow_red).setVisibility(View.GONE);
                findViewById(de.cronenbergertg.app.R.id.button_guest_yellow_red).setVisibility(View.GONE);
                findViewById(de.cronenbergertg.app.R.id.button_home_corner).setVisibility(View.VISIBLE);
                findViewById(de.cronenbergertg.app.R.id.button_guest_corner).setVisibility(View.VISIBLE);
                findViewById(de.cronenbergertg.app.R.id.button_home_7m).setVisibility(View.VISIBLE);
                findViewById(de.cronenbergertg.app.R.id.button_guest_7m).setVisibility(View.VISIBLE);
                findViewById(de.cronenbergertg.app.R.id.button_home_11m).setVisibility(View.GONE);
                findViewById(de.cronenbergertg.app.R.id.button_guest_11m).setVisibility(View.GONE);
                break;

            default:
                findViewById(de.cronenbergertg.app.R.id.tto_handball).setVisibility(View.VISIBLE);
                findViewById(de.cronenbergertg.app.R.id.tto_soccer).setVisibility(View.GONE);
                findViewById(de.cronenbergertg.app.R.id.button_home_yellow).setVisibility(View.VISIBLE);
                findViewById(de.cronenbergertg.app.R.id.button_guest_yellow).setVisibility(View.VISIBLE);
                findViewById(de.cronenbergertg.app.R.id.button_home_green_yellow).setVisibility(View.GONE);
                findViewById(de.cronenbergertg.app.R.id.button_guest_green_yellow).setVisibility(View.GONE);
                findViewById(de.cronenbergertg.app.R.id.button_home_2min).setVisibility(View.VISIBLE);
                findViewById(de.cronenbergertg.app.R.id.button_guest_2min).setVisibility(View.VISIBLE);
                findViewById(de.cronenbergertg.app.R.id.button_home_yellow_red).setVisibility(View.GONE);
                findViewById(de.cronenbergertg.app.R.id.button_guest_yellow_red).setVisibility(View.GONE);
                findViewById(de.cronenbergertg.app.R.id.button_home_corner).setVisibility(View.GONE);
                findViewById(de.cronenbergertg.app.R.id.button_guest_corner).setVisibility(View.GONE);
                findViewById(de.cronenbergertg.app.R.id.button_home_7m).setVisibility(View.VISIBLE);
                findViewById(de.cronenbergertg.app.R.id.button_guest_7m).setVisibility(View.VISIBLE);
                findViewById(de.cronenbergertg.app.R.id.button_home_11m).setVisibility(View.GONE);
                findViewById(de.cronenbergertg.app.R.id.button_guest_11m).setVisibility(View.GONE);
                break;
        }

        timePicker = findViewById(de.cronenbergertg.app.R.id.picker_time);
        switch (game.group.sport) {
            case SPORT_SOCCER:
                // The minute range is 1..120 for soccer and 1..70 otherwise, with no wrap-around.
                timePicker.setMaxValue(120);
                break;

            default:
                timePicker.setMaxValue(70);
                break;
        }
        timePicker.setMinValue(1);
        // The picker and its children never take focus, so using it cannot move focus into the
        // message field.
        timePicker.setFocusable(false);
        timePicker.setFocusableInTouchMode(false);
        timePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setWrapSelectorWheel(false);
        // Reports scroll events to onTimeChanged, which reads the new minute from the picker.
        timePicker.setOnScrollListener((numberPicker, i) ->
                onTimeChanged(numberPicker, i));

        // Only soccer starts with the play button visible; in other sports neither timer button is
        // shown.
        if (game.group.sport == Sport.SPORT_SOCCER) {
            playTimerButton.setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(de.cronenbergertg.app.R.id.homeTeam)).setText(game.homeTeam.name);
        ((TextView) findViewById(de.cronenbergertg.app.R.id.guestTeam)).setText(game.guestTeam.name);

        // These lists must exist before the adapter is built, because the adapter keeps the same
        // list objects.
        eventRows = new ArrayList<>();
        homeLineupList = new ArrayList<>();
        guestLineupList = new ArrayList<>();
        actions = new ArrayList<>();
        failedActions = new ArrayList<>();

        pager = findViewById(de.cronenbergertg.app.R.id.pager);
        pagerAdapter = new SolvoLinPagerAdapter(getSupportFragmentManager(),
                eventRows, homeLineupList, guestLineupList, game.group.sport);

        pager.setAdapter(pagerAdapter);
        // A limit of count - 1 lets every page stay attached next to the current one.
        pager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);

        tabStrip = findViewById(de.cronenbergertg.app.R.id.tabs);
        tabStrip.setViewPager(pager);

        // No lineup exists yet, so with true the lineup tabs and the strip start hidden.
        updateTabs(true);

        // Handball images are the default; the sport switch below replaces them for the other
        // listed sports.
        int goalCancelledResId = de.cronenbergertg.app.R.drawable.handball_ball_strikethrough;
        int goalCancelledLightResId = de.cronenbergertg.app.R.drawable.handball_ball_strikethrough_white;

        switch (game.group.sport) {
            case SPORT_SOCCER:
                goalCancelledResId = de.cronenbergertg.app.R.drawable.soccer_ball_strikethrough;
                goalCancelledLightResId = de.cronenbergertg.app.R.drawable.soccer_ball_strikethrough_white;
                break;

            case SPORT_HOCKEY:
                goalCancelledResId = de.cronenbergertg.app.R.drawable.hockey_ball_strikethrough;
                goalCancelledLightResId = de.cronenbergertg.app.R.drawable.hockey_ball_strikethrough_white;
                break;

            case SPORT_TENNIS:
                goalCancelledResId = de.cronenbergertg.app.R.drawable.tennis_ball_clip_art_strikethrough;
                goalCancelledLightResId = de.cronenbergertg.app.R.drawable.tennis_ball_clip_art_strikethrough_white;
                break;

            case SPORT_VOLLEYBALL:
                goalCancelledResId = de.cronenbergertg.app.R.drawable.volleyball_ball_clip_art_strikethrough;
                goalCancelledLightResId = de.cronenbergertg.app.R.drawable.volleyball_ball_clip_art_strikethrough_white;
                break;

            case SPORT_BASKETBALL:
                goalCancelledResId = de.cronenbergertg.app.R.drawable.basketball_ball_clip_art_strikethrough;
                goalCancelledLightResId = de.cronenbergertg.app.R.drawable.basketball_ball_clip_art_strikethrough_white;
                break;
        }

        // Light action bars get black icons on every button. Otherwise only the no-goal and
        // red-card buttons get white images, and the rest keep their layout icons.
        if (getResources().getBoolean(de.cronenbergertg.app.R.bool.actionbar_color_light)) {
            swapButton.setIcon(de.cronenbergertg.app.R.drawable.ic_soccer_yellowcard_black_36dp);
            sendButton.setIcon(de.cronenbergertg.app.R.drawable.ic_send_black_24dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_home_plus)).setIcon(de.cronenbergertg.app.R.drawable.ic_add_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_home_minus)).setIcon(de.cronenbergertg.app.R.drawable.ic_remove_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_home_no_goal)).setIcon(goalCancelledResId);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_home_corner)).setIcon(de.cronenbergertg.app.R.drawable.ic_hockey_corner_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_home_yellow)).setIcon(de.cronenbergertg.app.R.drawable.ic_soccer_yellowcard_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_home_green_yellow)).setIcon(de.cronenbergertg.app.R.drawable.ic_hockey_greenyellowcard_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_home_2min)).setIcon(de.cronenbergertg.app.R.drawable.ic_2fingers_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_home_yellow_red)).setIcon(de.cronenbergertg.app.R.drawable.ic_soccer_yellowredcard_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_home_red)).setIcon(game.group.sport == Sport.SPORT_HOCKEY ? de.cronenbergertg.app.R.drawable.ic_hockey_redcard_black_36dp : de.cronenbergertg.app.R.drawable.ic_soccer_redcard_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_home_7m)).setIcon(de.cronenbergertg.app.R.drawable.ic_7m_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_home_11m)).setIcon(de.cronenbergertg.app.R.drawable.ic_penalty_kick_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_home_tto)).setIcon(de.cronenbergertg.app.R.drawable.ic_tto_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_home_lineup)).setIcon(de.cronenbergertg.app.R.drawable.ic_soccer_lineup_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_home_switch)).setIcon(de.cronenbergertg.app.R.drawable.ic_switch_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_guest_plus)).setIcon(de.cronenbergertg.app.R.drawable.ic_add_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_guest_minus)).setIcon(de.cronenbergertg.app.R.drawable.ic_remove_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_guest_no_goal)).setIcon(goalCancelledResId);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_guest_corner)).setIcon(de.cronenbergertg.app.R.drawable.ic_hockey_corner_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_guest_yellow)).setIcon(de.cronenbergertg.app.R.drawable.ic_soccer_yellowcard_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_guest_green_yellow)).setIcon(de.cronenbergertg.app.R.drawable.ic_hockey_greenyellowcard_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_guest_2min)).setIcon(de.cronenbergertg.app.R.drawable.ic_2fingers_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_guest_yellow_red)).setIcon(de.cronenbergertg.app.R.drawable.ic_soccer_yellowredcard_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_guest_red)).setIcon(game.group.sport == Sport.SPORT_HOCKEY ? de.cronenbergertg.app.R.drawable.ic_hockey_redcard_black_36dp : de.cronenbergertg.app.R.drawable.ic_soccer_redcard_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_guest_7m)).setIcon(de.cronenbergertg.app.R.drawable.ic_7m_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_guest_11m)).setIcon(de.cronenbergertg.app.R.drawable.ic_penalty_kick_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_guest_tto)).setIcon(de.cronenbergertg.app.R.drawable.ic_tto_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_guest_lineup)).setIcon(de.cronenbergertg.app.R.drawable.ic_soccer_lineup_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_guest_switch)).setIcon(de.cronenbergertg.app.R.drawable.ic_switch_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_halftime)).setIcon(de.cronenbergertg.app.R.drawable.ic_soccer_whistle_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_end)).setIcon(de.cronenbergertg.app.R.drawable.ic_flag_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_play_timer)).setIcon(de.cronenbergertg.app.R.drawable.ic_play_arrow_black_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_pause_timer)).setIcon(de.cronenbergertg.app.R.drawable.ic_pause_black_36dp);
        } else {
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_home_no_goal)).setIcon(goalCancelledLightResId);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_guest_no_goal)).setIcon(goalCancelledLightResId);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_home_red)).setIcon(game.group.sport == Sport.SPORT_HOCKEY ? de.cronenbergertg.app.R.drawable.ic_hockey_redcard_white_36dp : de.cronenbergertg.app.R.drawable.ic_soccer_redcard_white_36dp);
            ((FloatingActionButton) findViewById(de.cronenbergertg.app.R.id.button_guest_red)).setIcon(game.group.sport == Sport.SPORT_HOCKEY ? de.cronenbergertg.app.R.drawable.ic_hockey_redcard_white_36dp : de.cronenbergertg.app.R.drawable.ic_soccer_redcard_white_36dp);
        }

        messageField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(@NonNull Editable s) {
                // Nothing needs to happen after text has changed
            }

            @Override
            public void beforeTextChanged(@NonNull CharSequence s, int start, int count, int after) {
                // Nothing needs to happen before text has changed
            }

            @Override
            public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {
                // Only a text-message event takes the typed text, HTML-escaped. For other events
                // the field holds the generated preview.
                if (currentAction != null && currentAction.type == TickerEvent.EventType.TYPE_TEXT_MESSAGE) {
                    currentAction.text = TextUtils.htmlEncode(s.toString());
                }

                // Any non-empty text enables sending, including previews set by
                // updateMessageField.
                setSendEnabled(!s.toString().equals(""));
            }
        });

        // Focusing the field starts a text-message event through onMessageFocusChanged.
        messageField.setOnFocusChangeListener((view, hasFocus) ->
                onMessageFocusChanged(view, hasFocus));

        FileUtils.setImage(this, de.cronenbergertg.app.R.id.watermark, game.group.teamBackground);

        // timestamp is still zero, so this first download fills actions from scratch.
        downloadActions();
        hideKeyboard();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Builds the spinning refresh view and finds the refresh item. Until this runs, the
        // spinner start and stop methods do nothing.
        getMenuInflater().inflate(de.cronenbergertg.app.R.menu.solvolin, menu);

        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            refreshIcon = (ImageView) inflater.inflate(getResources().getBoolean(de.cronenbergertg.app.R.bool.actionbar_color_light)
                    ? de.cronenbergertg.app.R.layout.menu_item_animated_refresh_light
                    : de.cronenbergertg.app.R.layout.menu_item_animated_refresh, null);
        }

        refreshAnimation = AnimationUtils.loadAnimation(this, de.cronenbergertg.app.R.anim.refresh);
        // The refresh animation repeats until stopRefreshAnimation removes the view.
        refreshAnimation.setRepeatCount(Animation.INFINITE);
        refreshMenuItem = menu.findItem(de.cronenbergertg.app.R.id.action_refresh);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        // Stops both countdowns so neither calls refresh or incrementTime after the activity is
        // gone.
        super.onDestroy();

        Logger.debug(this, "onDestroy", "Destroying...");

        if (liveTimer != null) {
            liveTimer.cancel();
        }

        if (goalTimer != null) {
            goalTimer.cancel();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu taps are ignored while the activity is finishing.
        if (isFinishing()) {
            return false;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case de.cronenbergertg.app.R.id.action_refresh:
                refresh();
                return true;

            case de.cronenbergertg.app.R.id.action_upload_result:
                // Creating the controller starts the result upload; this activity is passed as its
                // callback.
                new SendScoreController(this, getSupportFragmentManager(), game);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Clears the shared current game while hidden; onResume sets it again.
        AppState.currentGame = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Daten nicht aktualisieren wenn Spiel zuende ist
        menu.findItem(de.cronenbergertg.app.R.id.action_refresh).setVisible(!Game.isResult(game));
        // Daten nur hochladen wenn Solvolin läuft, das Spiel beendet ist
        // UND man berechtigt ist
        menu.findItem(de.cronenbergertg.app.R.id.action_upload_result)
                .setVisible(isLiveActive()
                        && isEnded
                        && game.canSubmitResult()
                );

        // Refresh shows only for games without a result. The upload entry needs an active ticker,
        // an ended game and submit permission.
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Restores the picker minute, the event being composed and its pending score. The saved
        // status was stored as a boolean, so it comes back as STATUS_GOALS or STATUS_NONE, not as
        // the exact group.
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState.containsKey("picker") && timePicker != null) {
            timePicker.setValue(savedInstanceState.getInt("picker"));
        }

        if (savedInstanceState.containsKey("action")) {
            currentAction = (TickerEvent) savedInstanceState.getSerializable("action");

            if (currentAction != null) {
                setSendEnabled(true);

                switch (currentAction.type) {
                    case TYPE_GOAL:
                        // A restored goal brings back its pending score pair so the header matches
                        // the event.
                        homeScore = currentAction.homeScore;
                        guestScore = currentAction.guestScore;

                        if (homeScoreView != null) {
                            homeScoreView.setText(String.valueOf(homeScore));
                            guestScoreView.setText(String.valueOf(guestScore));
                        }
                        break;
                }

                updateMessageField();
            }
        }

        if (savedInstanceState.containsKey("ignoreWarning")) {
            ignoreWarning = true;
        }

        if (savedInstanceState.containsKey("status")) {
            // true picks index 1, STATUS_GOALS; false picks index 0, STATUS_NONE.
            status = Status.values()[savedInstanceState.getBoolean("status") ? 1 : 0];
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        // For an active ticker, adds the minutes spent stopped, rounded to the nearest minute; for
        // example 90 s away gives round(1.5) = 2. It also restarts goalTimer if it was playing,
        // which the visible pause button shows.
        super.onResume();

        AppState.currentGame = game;

        if (status != Status.STATUS_NONE) {
            if (pausedAt > 0) {
                final int roundedTime = (int) Math.round((double) (
                        SystemClock.elapsedRealtime() - pausedAt) / MILLIS_PER_SECOND / SECONDS_PER_MINUTE);

                timePicker.setValue(timePicker.getValue() + roundedTime);
                pausedAt = 0;
            }

            if (pauseTimerButton.getVisibility() == View.VISIBLE) {
                goalTimer.start();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull final Bundle outState) {
        // Saves the picker minute (1 when there is no picker), the event being composed, the
        // ignoreWarning flag, and whether the ticker was active.
        super.onSaveInstanceState(outState);

        outState.putInt("picker", timePicker != null ? timePicker.getValue() : 1);
        outState.putSerializable("action", currentAction);
        outState.putBoolean("ignoreWarning", true);
        outState.putBoolean("status", status != null && status.ordinal() > 0);
    }

    @Override
    protected void onStop() {
        // For soccer, notes when the screen stopped so onResume can catch the picker up, and
        // cancels goalTimer.
        super.onStop();

        if (game.group.sport == Sport.SPORT_SOCCER) {
            pausedAt = SystemClock.elapsedRealtime();
        }

        if (goalTimer != null) {
            goalTimer.cancel();
        }
    }

    @Override
    protected void reloadData() {
        // Reloading only restarts the sponsor loading screen.
        HandballUtils.flashLoadingScreen(this, game.group.teamLoadingSponsors, game.group.sport);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onError(int code, @Nullable String message) {
        // Clears downloadTask, reschedules the next refresh and stops the spinner. Before the
        // ticker has started, the loading screen closes and the connection warning appears, which
        // retries on tap.
        downloadTask = null;

        restartLiveTimer();
        stopRefreshAnimation();

        if (!isLiveStarted) {
            HandballUtils.hideLoadingScreen(this, () -> showConnectionWarning());
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onActionsReceived(@Nullable ArrayList<TickerEvent> newActions,
            @Nullable ArrayList<TickerEvent> deletedActions, @Nullable PlayerStatsStore lineup,
            int pointsHome, int pointsAway, int halftimeHome, int halftimeAway, int viewers,
            long ts, String tickerer, boolean isCanRecord, boolean isCanSendMessage,
            boolean hasLineupAccess) {

        // Merges one download into local state: it adds and replaces events, removes deleted ones,
        // takes a new lineup, and decides whether this user keeps control. The score is applied
        // only when nothing has been sent. It ends by re-arming the timer and rebuilding the rows.
        Logger.debug(this, "onActionsDownloaded", (newActions != null ? newActions.size() : 0)
                + " actions downloaded (to timestamp " + ts + "), now processing...");

        // A zero timestamp means a full download, so the list is rebuilt and the halftime count
        // starts again from 1.
        if (timestamp == 0) {
            Logger.debug(this, "onActionsDownloaded", "Cleared list");
            actions.clear();
            halfTimeNumber = 1;
        }

        if (newActions != null) {
            // Iterating backwards while inserting at 0 keeps newActions in their own order at the
            // front. For example, [N2, N1] inserts N1, then N2, giving [N2, N1, ...].
            for (int i = newActions.size() - 1; i >= 0; i--) {
                final TickerEvent event = newActions.get(i);

                if (!actions.contains(event)) {
                    Logger.debug(this, "onActionsDownloaded", "Added action " + event.eventId + " to list");
                    actions.add(0, event);

                    switch (event.type) {
                        case TYPE_HALFTIME:
                            halfTimeNumber++;
                            break;
                    }
                } else {
                    // An event already present by equals is replaced when its eventId differs.
                    final int pos = actions.indexOf(event);
                    if (actions.get(pos).eventId != event.eventId) {
                        actions.set(pos, event);
                    }
                }
            }
        }

        if (deletedActions != null) {
            Logger.debug(this, "onActionsDownloaded", "Found " + deletedActions.size() + " actions to delete");

            for (int i = deletedActions.size() - 1; i >= 0; i--) {
                // Deletions match by TickerEvent.equals.
                actions.remove(deletedActions.get(i));
            }
        }

        if (lineup != null) {
            Logger.debug(this, "onActionsDownloaded", "Found " + lineup.homeStarters.size()
                    + " home and " + lineup.guestStarters.size() + " guest players");
            // The lineup is replaced only when one arrives; the access flag then decides tab
            // visibility.
            this.lineup = lineup;
            updateTabs(hasLineupAccess);
        }

        // The lineup-access flag is passed as showMessage, so it decides whether onActionsLoaded
        // marks the game as ended.
        HandballUtils.hideLoadingScreen(this, () ->
                onActionsLoaded(tickerer, isCanRecord, hasLineupAccess));


        // Delays stopping the spinner by SPINNER_STOP_DELAY; stopRefreshDelayed checks isFinishing first.
        new Handler().postDelayed(() -> stopRefreshDelayed(), SPINNER_STOP_DELAY);

        Logger.debug(this, "onActionsDownloaded", "Current message: " + messageField.getText());

        // Saved after the merge, so the next download asks only for later changes.
        timestamp = ts;
        Logger.debug(this, "onActionsDownloaded", "ts: " + ts + " saved: " + timestamp);

        boolean focusable = false;

        // Control is dropped by setting status to STATUS_NONE, hiding the panel and cancelling
        // open dialogs. pendingSend is cleared so server scores apply again.
        if (isLiveActive() && tickerer != null) {
            // Das Spiel läuft aber das ist nicht unser Konto?
            status = Status.STATUS_NONE;

            findViewById(de.cronenbergertg.app.R.id.solvolin_actions).setVisibility(View.GONE);
            invalidateOptionsMenu();
            pendingSend = false;

            if (playerDialog != null && playerDialog.isShowing()) {
                playerDialog.cancel();
            }

            if (actionDialog != null && actionDialog.isShowing()) {
                actionDialog.cancel();
            }

            HandballUtils.showMessageDialog(
                    this,
                    de.cronenbergertg.app.R.string.dialog_other_control_ticker_message_title,
                    String.format(
                            getString(de.cronenbergertg.app.R.string.dialog_other_control_ticker_message_text),
                            tickerer),
                    de.cronenbergertg.app.R.string.dialog_ok, null, 0, null, 0, null, true, null);
        }

        // Updates the viewer count, the tickerer name and the takeover button from the same
        // response.
        updateViewers(viewers);
        setTickererName(tickerer, isCanRecord);
        setTakeoverVisible(isCanRecord);

        // The message field is focusable only when both the app setting and the server permission
        // allow messages.
        if (SettingsManager.getInstance().enable_live_ticker_message && isCanSendMessage) {
            focusable = true;
        }

        messageField.setFocusable(focusable);
        messageField.setFocusableInTouchMode(focusable);

        // Only set new score if the user hasn't sent an action
        if (!pendingSend) {
            // Runs only while nothing has been sent, so server totals never overwrite a locally
            // sent goal.
            setScore(pointsHome, pointsAway, halftimeHome, halftimeAway);
        }

        // Cleared only at the end, so a refresh cannot start a new download while this one is
        // still being merged.
        downloadTask = null;

        restartLiveTimer();
        refreshLists();
    }

    /**
     * Order matters: ordinal 0 means not ticking, and next() cycles only through ordinals 1 to 3.
     */
    enum Status {
        STATUS_NONE,
        STATUS_GOALS,
        STATUS_PENALTIES,
        STATUS_TIME;

        @NonNull
        public Status next() {
            // Wraps from the last value back to 1, skipping STATUS_NONE. For example, STATUS_TIME
            // has ordinal 3, and 3 + 1 = 4 equals values().length, so STATUS_GOALS follows.
            final int next = ordinal() + 1 < values().length ? ordinal() + 1 : 1;
            return values()[next];
        }
    }
}

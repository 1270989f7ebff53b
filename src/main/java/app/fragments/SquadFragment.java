/*
 * Shows a team squad loaded from the activity state's game lists. Links for staff, players and
 * goalscorers appear only when the squad has that data. The players link label and icon depend on
 * the squad's gender code. Separators appear between whichever of the description, trainings and
 * contact texts are present, and a favorites hint appears when the squad sets showNoSquadInfo. The
 * base class calls updateActions and updateSeparators only on forced reloads, after it has loaded
 * non-null data.
 */
package app.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.cronenbergertg.app.R;

import app.league.model.Squad;
import app.main.TeamTabsActivity;
import app.util.HandballUtils;
import app.util.Logger;

public class SquadFragment
    extends SquadBaseFragment<Squad> {

    /**
     * False when no squad is loaded, so the link stays hidden.
     */
    private boolean hasGoalscorers() {
        return data != null
                && data.hasGoalscorers();
    }

    private boolean hasPlayers() {
        return data != null
                && data.hasPlayers();
    }

    private boolean hasStaff() {
        return data != null
                && data.hasStaff();
    }


    /******************************************************
     * IMPLEMENTATIONS
     *****************************************************/

    @Override
    protected Squad loadData() {
        if (getActivity() == null) {
            Logger.debug(this, "update", "Fragment is currently not attached to activity");
            return null;
        }

        // Returns whatever Squad the activity's state holds; null makes the callers stop early.
        return ((TeamTabsActivity)getActivity()).getState().seasonData.firstValue();
    }


    /******************************************************
     * UPDATE ACTIONS
     *****************************************************/

    @Override
    public void updateActions() {
        View contentView = this.contentView;
        if (contentView == null) return;

        View staffView = contentView.findViewById(R.id.squad_staff);
        View playersView = contentView.findViewById(R.id.squad_players);
        View goalscorersView = contentView.findViewById(R.id.squad_goalscorers);

        // update staff link
        if (hasStaff()) {
            staffView.setVisibility(View.VISIBLE);
        } else {
            staffView.setVisibility(View.GONE);
        }

        // update players link
        if (hasPlayers()) {
            // get different string depending on base
            int playerString            = R.string.squad_players;
            // Defaults cover "m" and any unknown or empty code. "w" switches both string and icon,
            // while "b" and "m" switch only the string.
            int playerIcon              = R.drawable.ic_circled_user_male_black_36dp;
            if (!TextUtils.isEmpty(data.gender)) {
                switch (data.gender) {
                    case "b":
                        playerString = R.string.squad_players_b;
                        break;

                    case "w":
                        playerString = R.string.squad_players_w;
                        playerIcon = R.drawable.ic_circled_user_female_black_36dp;
                        break;

                    case "m":
                        playerString = R.string.squad_players_m;
                        break;
                }
            }

            ((TextView)playersView.findViewById(R.id.squad_players_link))
                    .setText(String.format(HandballUtils.getDefaultLocale(),
                            getString(playerString), data.players.length));

            ((ImageView)playersView.findViewById(R.id.squad_players_icon))
                    .setImageResource(playerIcon);
            // The label is formatted with the player count, e.g. 14 players fills the chosen
            // string with 14.
            playersView.setVisibility(View.VISIBLE);

        } else {
            playersView.setVisibility(View.GONE);
        }

        // update scorer link
        if (hasGoalscorers()) {
            goalscorersView.setVisibility(View.VISIBLE);
        } else {
            goalscorersView.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateContent(boolean forceReload) {
        // The base class handles the image and, on forced reloads, the links and separators; the
        // squad is then loaded again here to set the hint.
        super.updateContent(forceReload);

        // retrieve data
        Logger.debug(this, "update", "Updating view content");

        data = loadData();
        // A null squad leaves the hint unchanged.
        if (data == null) return;

        // return if view has not been created yet
        if (contentView == null) return;

        // show favorites hint
        contentView.findViewById(R.id.info_nosquad_favorites).setVisibility(data.showNoSquadInfo ? View.VISIBLE : View.GONE);
        Logger.debug(this, "update", "Finished updating view content");
    }


    /******************************************************
     * UPDATE SEPARATORS
     *****************************************************/

    private void setInfoText(int textResource, int headerResource, String text) {
        // The view may not exist yet; then the text is not set.
        if (contentView == null) return;

        TextView infoView = (TextView)contentView.findViewById(textResource);
        setHtmlText(infoView, getString(headerResource), text);
    }

    @Override
    protected void updateSeparators() {
        // Local copy so every lookup below uses the same view.
        View contentView = this.contentView;
        if (contentView == null) return;

        View separator1 = contentView.findViewById(R.id.squad_separator_1);
        View separator2 = contentView.findViewById(R.id.squad_separator_2);

        // reset
        separator1.setVisibility(View.GONE);
        // Both separators are reset first, so texts that became empty no longer leave a stray
        // separator.
        separator2.setVisibility(View.GONE);

        // show separators if there are info texts
        if (!TextUtils.isEmpty(data.description)
                && !TextUtils.isEmpty(data.trainings)) {
            // separator1 follows the description when another text comes after it. With all three
            // texts both separators show; with description and contact only, just separator1
            // shows.
            separator1.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(data.trainings)
                && !TextUtils.isEmpty(data.contact)) {
            // separator2 sits between trainings and contact, so it shows only when both are
            // present.
            separator2.setVisibility(View.VISIBLE);
        }

        // show first separator
        if (!TextUtils.isEmpty(data.description)
                && !TextUtils.isEmpty(data.contact)) {
            separator1.setVisibility(View.VISIBLE);
        }

        // update texts
        setInfoText(R.id.squad_description, R.string.squad_description, data.description);
        // Each text view hides itself when its text is empty.
        setInfoText(R.id.squad_trainings, R.string.squad_trainings, data.trainings);
        setInfoText(R.id.squad_contact, R.string.squad_contact, data.contact);
    }
}

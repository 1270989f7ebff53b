/*
 * Player screen for a squad. The generic SquadMembersActivity receives its fragment class and menu
 * through the two overrides, and onCreate sets a title chosen from the squad's gender code.
 */
package de.renritia.activity;

import android.os.Bundle;
import android.text.TextUtils;

import app.fragments.LayoutFragment;
import app.fragments.SquadPagerFragment;
import app.league.model.Squad;
import app.main.SquadMembersActivity;

import de.cronenbergertg.app.R;

public class SquadPlayersActivity extends SquadMembersActivity<Squad> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a squad the default title is kept and nothing more is done.
        if(squad == null) {
            return;
        }
        int title = R.string.players_title;
        // The codes "m", "w" and "b" each pick their own title; any other code, or an empty one,
        // keeps the generic players title.
        if(!TextUtils.isEmpty(squad.gender)) {
            switch(squad.gender) {
                case "m":
                    title = R.string.players_title_m;
                    break;
                case "w":
                    title = R.string.players_title_w;
                    break;
                case "b":
                    title = R.string.players_title_b;
                    break;
            }
        }
        setTitle(title);
    }

    @Override
    protected Class<? extends LayoutFragment> getFragmentClass() {
        return SquadPagerFragment.class;
    }

    @Override
    protected int getMenuId() {
        return R.menu.squad_players;
    }

}

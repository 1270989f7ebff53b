/*
 * Staff screen for a squad: it only supplies SquadStaffFragment and the staff menu, and
 * SquadMembersActivity does the rest.
 */
package de.renritia.activity;

import app.fragments.LayoutFragment;
import app.fragments.SquadStaffFragment;
import app.league.model.Squad;
import app.main.SquadMembersActivity;

import de.cronenbergertg.app.R;

public class SquadStaffActivity extends SquadMembersActivity<Squad> {

    @Override
    protected Class<? extends LayoutFragment> getFragmentClass() {
        return SquadStaffFragment.class;
    }

    @Override
    protected int getMenuId() {
        return R.menu.squad_staff;
    }

}

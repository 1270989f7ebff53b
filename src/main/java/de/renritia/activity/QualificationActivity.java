package de.renritia.activity;

import android.os.Bundle;

import app.control.DataManager;
import app.control.EmptyDataSource;
import app.fragments.AlternatePagerAdapter;
import app.fragments.MainPagerAdapter;
import app.main.TeamTabsActivity;

import de.cronenbergertg.app.R;

/**
 * The team pages of the qualification groups (data "q2"), opened by the main screen's
 * qualification link. Its state is the EmptyDataSource: it starts with the groups the main screen
 * read, and DataLoadTask replaces them when the same league data brings other ones.
 */
public class QualificationActivity extends TeamTabsActivity {

    @Override
    public DataManager getState() {
        return EmptyDataSource.getInstance();
    }

    @Override
    protected MainPagerAdapter createPagerAdapter() {
        return new AlternatePagerAdapter(getSupportFragmentManager());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        layoutResId = R.layout.activity_main;
        groupId = String.format(getString(R.string.data_url), "cronenbergertg");

        super.onCreate(savedInstanceState);

        getState().setTeams(DataManager.getInstance().otherTeams);
        setupNavigation();
        reloadData(true);
    }

    /**
     * Not a screen of the drawer: each of its items leads away.
     */
    @Override
    protected int getCheckedItemId() {
        return 0;
    }
}

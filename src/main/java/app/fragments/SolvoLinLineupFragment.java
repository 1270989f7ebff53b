/*
 * Shows a team lineup in a sticky-header list, built by a PlayerStatsAdapter from a list of
 * key-value maps and a sport with the type lineup. Entries and sport come from the argument
 * constructor or, after recreation, from the saved bundle written in onSaveInstanceState.
 * refreshLineup is called from outside to re-render the list and toggle the empty-lineup notice,
 * and does nothing before onCreateView has run.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.cronenbergertg.app.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.league.model.Sport;
import app.solvolin.PlayerStatsAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SolvoLinLineupFragment extends Fragment {

    private View root;
    private StickyListHeadersListView listView;
    private PlayerStatsAdapter adapter;
    private ArrayList<HashMap<String, Object>> entries;
    private Sport sport;

    /**
     * Used when the fragment manager recreates the page; entries and sport then come from the
     * saved bundle.
     */
    public SolvoLinLineupFragment() {
    }

    public SolvoLinLineupFragment(ArrayList<HashMap<String, Object>> entries, Sport sport) {
        this.entries = entries;
        this.sport = sport;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_solvolin_lineup, container, false);

        if (savedInstanceState != null) {
            // Unchecked cast of the saved entries; when the bundle is null the constructor values
            // are kept.
            entries = (ArrayList<HashMap<String, Object>>) savedInstanceState.getSerializable("entries");
            sport = (Sport) savedInstanceState.getSerializable("sport");
        }

        listView = (StickyListHeadersListView) root.findViewById(R.id.solvolin_list_lineup);
        // Seven keys pair with seven view ids by position, so headerText fills R.id.teamName. This
        // uses the shorter PlayerStatsAdapter constructor, with isStaff as its extra key and
        // lineup as the type, and reuses the goalscorer header and row layouts.
        adapter = new PlayerStatsAdapter(
                getContext(),
                entries,
                R.layout.fragment_goalscorers_header,
                R.layout.fragment_goalscorers_row,
                new String[]{"number", "name", "goals", "goalsPenalty",
                        "cards", "timePenalties", "headerText"},
                new int[]{R.id.number, R.id.name, R.id.goals,
                        R.id.goalsPenalty, R.id.cards, R.id.timePenalties,
                        R.id.teamName}, "isStaff", sport, "lineup");
        listView.setAdapter(adapter);

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Must stay in step with the restore block in onCreateView, which reads the same two keys.
        outState.putSerializable("entries", entries);
        outState.putSerializable("sport", sport);
    }

    public void refreshLineup() {
        // Each of these is assigned only in onCreateView, so calls made before the view is built
        // change nothing.
        if (root != null && listView != null && adapter != null) {
            adapter.notifyDataSetChanged();
            // A count of 0 after the refresh shows the no-lineup notice; any rows hide it.
            root.findViewById(R.id.info_nolineup).setVisibility(adapter.getCount() == 0 ?
                    View.VISIBLE : View.GONE);
        }
    }
}

/*
 * Shows a list of per-player statistics in a sticky-header list, filled by a PlayerStatsAdapter
 * from a list of key-value maps plus a sport, a type string and four display flags. The values
 * arrive through the argument constructor and are written to the saved-state bundle in
 * onSaveInstanceState. When the fragment is recreated through the empty constructor, onCreateView
 * reads them back from that bundle before building the adapter, so every field the adapter needs
 * must be both saved and restored under the same key.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.cronenbergertg.app.R;
import de.renritia.widget.scrollable.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.HashMap;

import app.league.model.Sport;
import app.solvolin.PlayerStatsAdapter;

public class GoalscorersFragment extends Fragment {

    private StickyListHeadersListView listView;
    private ArrayList<HashMap<String, Object>> entries;
    private Sport sport;
    private String type;
    private boolean isSquad;
    private boolean hasCards;
    private boolean hasTimePenalties;
    private boolean hasPenaltyGoals;

    /**
     * The framework recreates fragments through a public no-argument constructor; until
     * onCreateView restores from the saved bundle, every field here stays null or false.
     */
    public GoalscorersFragment() {
    }

    public GoalscorersFragment(ArrayList<HashMap<String, Object>> entries, Sport sport,
                               String type, boolean isSquad, boolean hasCards, boolean hasTimePenalties,
                               boolean hasPenaltyGoals) {
        this.entries = entries;
        this.sport = sport;
        this.type = type;
        this.isSquad = isSquad;
        this.hasCards = hasCards;
        this.hasTimePenalties = hasTimePenalties;
        this.hasPenaltyGoals = hasPenaltyGoals;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_goalscorers, null);

        // On a fresh creation the bundle is null and the constructor values are kept; after
        // recreation the bundle values replace them. The keys must match those written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            // Unchecked cast: whatever was stored under entries is taken to be the list of maps.
            entries = (ArrayList<HashMap<String, Object>>) savedInstanceState.getSerializable("entries");
            sport = (Sport) savedInstanceState.getSerializable("sport");
            type = savedInstanceState.getString("type");
            isSquad = savedInstanceState.getBoolean("isSquad");
            hasCards = savedInstanceState.getBoolean("hasCards");
            hasTimePenalties = savedInstanceState.getBoolean("hasTimePenalties");
            hasPenaltyGoals = savedInstanceState.getBoolean("hasPenaltyGoals");
        }

        listView = (StickyListHeadersListView) root.findViewById(R.id.goalscorers_list);

        // The key array and the id array line up by index, twelve entries each, so place goes to
        // R.id.number and team.name to R.id.teamName. A new column has to be inserted at the same
        // position in both arrays.
        PlayerStatsAdapter adapter = new PlayerStatsAdapter(
                getContext(),
                entries,
                R.layout.fragment_goalscorers_header,
                R.layout.fragment_goalscorers_row,
                new String[]{"place", "name", "goals", "goalsAverage",
                        "goalsPenalty", "goalsPenaltyPercent", "cards", "cardsAverage",
                        "timePenalties", "timePenaltiesAverage", "appearances",
                        "team.name"},
                new int[]{R.id.number, R.id.name, R.id.goals,
                        R.id.goals_average, R.id.goalsPenalty, R.id.goalsPenalty_average,
                        R.id.cards, R.id.cards_average, R.id.timePenalties,
                        R.id.timePenalties_average, R.id.appearances,
                        R.id.teamName}, "team.name", sport, type,
                isSquad, hasCards, hasTimePenalties, hasPenaltyGoals);
        listView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same seven keys as the restore block in onCreateView; a field added to one side but not
        // the other is lost when the fragment is recreated.
        outState.putSerializable("entries", entries);
        outState.putSerializable("sport", sport);
        outState.putString("type", type);
        outState.putBoolean("isSquad", isSquad);
        outState.putBoolean("hasCards", hasCards);
        outState.putBoolean("hasTimePenalties", hasTimePenalties);
        outState.putBoolean("hasPenaltyGoals", hasPenaltyGoals);
    }
}

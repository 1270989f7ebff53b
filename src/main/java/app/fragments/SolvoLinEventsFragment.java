/*
 * Shows a sticky-header list of events built by a SolvoLinAdapter from a list of key-value maps
 * and a sport. Entries and sport come from the argument constructor or, after recreation, from the
 * saved bundle under the keys written in onSaveInstanceState. updateEvents is called from outside
 * to refresh the list, scroll to the top after a SolvoLin update and toggle the empty notice; it
 * does nothing until onCreateView has built the view and adapter.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.cronenbergertg.app.R;
import de.renritia.activity.SolvoLinActivity;

import java.util.ArrayList;
import java.util.HashMap;

import app.league.model.Sport;
import app.solvolin.SolvoLinAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SolvoLinEventsFragment extends Fragment {

    private View root;
    private StickyListHeadersListView listView;
    private SolvoLinAdapter adapter;
    private ArrayList<HashMap<String, Object>> entries;
    private Sport sport;

    /**
     * Used when the fragment manager recreates the page; entries and sport then come from the
     * saved bundle.
     */
    public SolvoLinEventsFragment() {
    }

    public SolvoLinEventsFragment(ArrayList<HashMap<String, Object>> entries, Sport sport) {
        this.entries = entries;
        this.sport = sport;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_solvolin_events, container, false);
        if (savedInstanceState != null) {
            // Unchecked cast of whatever was saved under entries; on a first creation the bundle
            // is null and the constructor values stay.
            entries = (ArrayList<HashMap<String, Object>>) savedInstanceState.getSerializable("entries");
            sport = (Sport) savedInstanceState.getSerializable("sport");
        }

        listView = (StickyListHeadersListView) root.findViewById(R.id.solvolin_list_events);
        // The host activity is cast to SolvoLinActivity, so this fragment must only be attached
        // there.
        adapter = new SolvoLinAdapter(
                (SolvoLinActivity) getActivity(),
                sport,
                entries,
                R.layout.fragment_solvolin_events_header,
                R.layout.fragment_solvolin_events_row,
                new String[]{"content", "categoryText"},
                new int[]{R.id.content, R.id.league}, "category");
        // The adapter built above fills R.id.content from content and R.id.league from
        // categoryText, and gets category as its extra key.
        listView.setAdapter(adapter);

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("entries", entries);
        outState.putSerializable("sport", sport);
    }

    public void updateEvents(boolean wasSolvoLinUpdate) {
        // All three are set only in onCreateView, so a call before the view exists is silently
        // ignored.
        if (root != null && listView != null && adapter != null) {
            adapter.notifyDataSetChanged();

            if (wasSolvoLinUpdate) {
                listView.smoothScrollToPosition(0); // scroll to new entry
            }
            // The empty notice is visible when the adapter has no rows after the refresh and
            // hidden otherwise.
            root.findViewById(R.id.info_noticker).setVisibility(adapter.getCount() == 0
                    ? View.VISIBLE : View.GONE);
        }
    }
}

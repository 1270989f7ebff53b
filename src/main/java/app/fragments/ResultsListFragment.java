/*
 * Shows past games from the host CalendarActivity in a sticky-header list and opens DetailActivity
 * for a tapped game. addFooter wires the list through setupList and appends a disabled footer
 * stating how many months of results are synced. updateContent takes the results adapter the
 * activity holds, optionally attaches or refreshes it and restores the activity's saved scroll
 * position once, then toggles the no-games notice. The host is cast to CalendarActivity
 * throughout, so the fragment has to be attached to one.
 */
package app.fragments;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import de.cronenbergertg.app.R;
import de.renritia.activity.CalendarActivity;
import de.renritia.activity.DetailActivity;
import de.renritia.widget.scrollable.StickyListHeadersListView;

import app.control.SettingsManager;
import app.league.model.Game;
import app.solvolin.GamesAdapter;
import app.util.Logger;

public class ResultsListFragment extends ListBaseFragment {

    /**
     * Inner, non-static class so it can call getActivity and startActivity of the enclosing
     * fragment.
     */
    public class ResultsItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.log(this, "onItemClick", "Item " + position + " clicked");
            if (getActivity() == null) return;
            Intent intent = new Intent(getActivity(), DetailActivity.class);
            // The clicked position is looked up in the activity's ticker data together with the
            // activity's current showAwayGames flag; a null result opens nothing.
            Game game = ((CalendarActivity) getActivity()).getTickerData().getCalendarResultAt(position,
                    ((CalendarActivity) getActivity()).showAwayGames);

            // only start new intent if a game was retrieved
            if (game != null) {
                // The game is passed under the package name followed by .game, so the receiving
                // activity has to read it under that same key.
                intent.putExtra(getActivity().getPackageName() + ".game", game);

                startActivity(intent);
            }
        }
    }

    @Override
    public void addFooter(LayoutInflater inflater) {
        // Must run first because it assigns listView, which the footer is added to at the end of
        // this method.
        setupList(R.id.results_list, new ResultsItemClickListener());

        // Generate message, first part differs if only one or multiple months
        // are synced
        StringBuilder footerText = new StringBuilder();
        // A count of 1 picks the singular text; any other count is formatted into the plural text.
        // For example, 3 gives the plural text with 3 filled in, then a space and the shared
        // closing sentence.
        int monthsCount = SettingsManager.getInstance(). favorites_months_before;
        footerText.append(monthsCount == 1 ? getString(R.string.list_footer_calendar_results_1) :
                        String.format(getString(R.string.list_footer_calendar_results_2), monthsCount)).append(" ")
                .append(getString(R.string.list_footer_calendar_3));
        View v = inflater.inflate(R.layout.fragment_favorites_list_footer, null, true);

        TextView footerTextView = (TextView) v.findViewById(R.id.favorites_list_footer_text);
        footerTextView.setText(footerText.toString());
        v.setEnabled(false);
        listView.addFooterView(v);
    }

    /**
     * Updates the content of the fragment according to the actual data available in {@link CalendarActivity
     * }
     *  @param restoreListPosition Should the scroll position be restored (depending on saved items in activity)
     */
    @Override
    public void updateContent(boolean restoreListPosition) {
        Logger.log(this, "update", "Updating view content");

        // Check if fragment is actually attached to a valid activity
        if (getActivity() == null) {
            Logger.log(this, "update", "Fragment is currently not attached to activity");
            return;
        }

        // May be null if the activity has not built it; every use below checks for that.
        GamesAdapter resultsAdapter = ((CalendarActivity) getActivity()).resultsAdapter;

        // set data
        if (restoreListPosition) {
            final StickyListHeadersListView list = (StickyListHeadersListView) contentView.findViewById(R.id.results_list);
            // The adapter is attached only when the list does not already hold this instance;
            // otherwise the existing one is told its data changed. Neither happens when
            // restoreListPosition is false.
            if (list.getAdapter() != resultsAdapter) {
                list.setAdapter(resultsAdapter);
            } else if (resultsAdapter != null) {
                resultsAdapter.notifyDataSetChanged();
            }

            // Restore list scroll position
            Logger.log(this, "update", "Resetting saved scroll position");
            // Posted to the list's message queue so the selection runs after the adapter change is
            // applied; the fragment may be detached by then, hence the second attachment check.
            list.post(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() == null) return;
                    // Position 0 is the top and needs no scrolling. After applying a saved
                    // position the activity's value is reset to 0, so it is restored only once.
                    if (((CalendarActivity) getActivity()).resultsScrollPosition > 0) {
                        list.setSelection(((CalendarActivity) getActivity()).resultsScrollPosition);
                        Logger.log(this, "run", "List position set to savedScrollPositionResults=" + ((CalendarActivity) getActivity()).resultsScrollPosition);
                        ((CalendarActivity) getActivity()).resultsScrollPosition = 0;
                    }
                }
            });
        }

        // Runs whether or not the adapter was attached: the no-games notice shows for a missing or
        // empty adapter and hides otherwise.
        if (resultsAdapter != null && resultsAdapter.getCount() != 0) {
            contentView.findViewById(R.id.info_nogames).setVisibility(View.GONE);
            Logger.log(this, "update", "Finished updating view content");
        } else {
            contentView.findViewById(R.id.info_nogames).setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Shows the finished-games list held by the hosting TeamTabsActivity. updateContent reuses the
 * activity's cached adapter and restores a saved scroll position once. It then sets the favorites
 * footer to visible only when the activity's team index is invalid and favorites_months_before is
 * above zero, and shows the no-games hint when the adapter is null or empty. addFooter must run
 * before updateContent, because it sets up the list and creates footerView, which updateContent
 * uses without a null check. Tapping a row opens DetailActivity for the game that the activity's
 * state maps to that position.
 */
package app.fragments;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import de.cronenbergertg.app.R;
import de.renritia.activity.DetailActivity;
import de.renritia.widget.scrollable.StickyListHeadersListView;

import app.control.SettingsManager;
import app.league.model.Game;
import app.solvolin.StickyHeaderAdapter;
import app.main.TeamTabsActivity;
import app.util.Logger;

public class ResultsFragment extends ListBaseFragment {

    /**
     * Set in addFooter; updateContent reads it directly, so it is null until addFooter has run.
     */
    private View footerView;


    /******************************************************
     * UPDATE CONTENT
     *****************************************************/

    // create sticky header adapter and scroll to saved position
    @Override
    public void updateContent(boolean forceReload) {
        Logger.debug(this, "update", "Updating view content");

        // return if the activity is not set yet
        if (getActivity() == null) {
            Logger.debug(this, "update", "Fragment is currently not attached to activity");
            // Returning here also skips the footer and no-games updates, which all need the
            // activity.
            return;
        }

        // load cached or newly created adapter
        StickyHeaderAdapter resultsAdapter = ((TeamTabsActivity)getActivity()).resultsAdapter;

        // update listview
        if (resultsAdapter != null && forceReload) {
            // The list is touched only when forceReload is true and an adapter exists; otherwise
            // only the footer and the no-games hint are refreshed.
            final StickyListHeadersListView resultsList =
                    (StickyListHeadersListView) contentView.findViewById(R.id.results_list);

            // Identity check: a different adapter instance from the activity gets attached, while
            // the same instance is only notified, which keeps the list's current state.
            if (resultsList.getAdapter() != resultsAdapter) {
                resultsList.setAdapter(resultsAdapter);
            } else {
                resultsAdapter.notifyDataSetChanged();
            }

            // scroll list to saved position
            Logger.debug(this, "update", "Resetting saved scroll position");
            // Posted so the selection is applied after the list has processed the new adapter
            // data; the fragment may detach before this runs, so the activity is checked again.
            resultsList.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) return;

                    // A saved position is used once and then reset to 0, so later reloads do not
                    // jump back; 0 itself counts as nothing saved.
                    if (((TeamTabsActivity) getActivity()).resultsScrollPosition > 0) {
                        resultsList.setSelection(
                                ((TeamTabsActivity) getActivity()).resultsScrollPosition);
                        Logger.debug(this, "run", "List position set to savedScrollPositionResults="
                                + ((TeamTabsActivity) getActivity()).resultsScrollPosition);
                        ((TeamTabsActivity) getActivity()).resultsScrollPosition = 0;
                    }
                }
            });
        }

        // update footer
        if (((TeamTabsActivity)getActivity()).getState().isTeamIndexInvalid()
                && SettingsManager.getInstance().favorites_months_before > 0) {
            footerView.findViewById(R.id.favorites_list_footer).setVisibility(View.VISIBLE);
        } else {
            footerView.findViewById(R.id.favorites_list_footer).setVisibility(View.GONE);
        }

        // show data-available-view
        if (resultsAdapter != null && resultsAdapter.getCount() != 0) {
            // Reached only with a non-null adapter holding at least one row.
            contentView.findViewById(R.id.info_nogames).setVisibility(View.GONE);
            Logger.debug(this, "update", "Finished updating view content");
            return;
        }

        // Reached for a null adapter or a count of 0, whether or not forceReload was set.
        contentView.findViewById(R.id.info_nogames).setVisibility(View.VISIBLE);
    }


    /******************************************************
     * LIST INITIALIZATION / CALLBACKS
     *****************************************************/

    // listener class for games
    public class ResultsClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.debug(this, "onItemClick", "Item " + position + " clicked");
            if (getActivity() == null) return;

            // get game info
            Intent intent = new Intent(getActivity(), DetailActivity.class);
            // The raw click position is handed to getResultAt; a null result starts no
            // detail screen.
            Game game = ((TeamTabsActivity) getActivity()).getState().getResultAt(position);

            if (game != null) {
                // The extra key is the package name plus ".game", so any reader of this extra has
                // to build the same key.
                intent.putExtra(getActivity().getPackageName() + ".game", game);
                startActivity(intent);
            }
        }
    }

    // show settings link
    @Override
    public void addFooter(LayoutInflater inflater) {
        // Registers the results list and its click listener before the footer is added to listView
        // below.
        setupList(R.id.results_list, new ResultsClickListener());

        // set footer text
        String footerText;

        int months = SettingsManager.getInstance().favorites_months_before;
        // Exactly 1 month uses the singular string; any other value, including 0, formats the
        // plural string with the count, e.g. 3 fills list_header_results_2 with 3.
        if (months == 1) {
            footerText = getString(R.string.list_header_results_1);
        } else {
            footerText = String.format(getString(R.string.list_header_results_2), months);
        }
        // The third string is appended after a single space, giving "<months text> <settings
        // hint>".
        footerText = String.format("%s %s", footerText, getString(R.string.list_header_results_3));

        // Inflated without a parent, so it is attached only through addFooterView.
        footerView = inflater.inflate(R.layout.fragment_favorites_list_footer, null, true);
        ((TextView)footerView.findViewById(R.id.favorites_list_footer_text)).setText(footerText);
        listView.addFooterView(footerView);
    }
}

/*
 * Shows the standings table from the adapter the TeamTabsActivity holds, with a sponsor footer
 * under the list and a no-games notice when there is nothing to show. updateContent rebinds the
 * list and reloads the sponsor image only when forced, then restores a saved scroll position after
 * the list has been laid out.
 */
package app.fragments;

import android.view.LayoutInflater;
import android.view.View;

import de.cronenbergertg.app.R;
import de.renritia.widget.scrollable.StickyListHeadersListView;

import app.league.model.Group;
import app.solvolin.StickyHeaderAdapter;
import app.main.TeamTabsActivity;
import app.util.HandballUtils;
import app.util.Logger;

public class StandingsFragment extends ListBaseFragment {
	
	private View sponsorFooter;

	@Override
	public void addFooter(LayoutInflater inflater) {
		setupList(R.id.standings_list, null);
		
		sponsorFooter = inflater.inflate(R.layout.fragment_list_footer_sponsor, null, true);
		
		listView.addFooterView(sponsorFooter);
	}
	
    @Override
    public void updateContent(boolean forceReload) {
        Logger.log(this, "update", "Updating view content");
        // Without an attached activity there is no adapter to read, so nothing is updated.
        if (getActivity() == null) {
            Logger.log(this, "update", "Fragment is currently not attached to activity");
            return;
        }
        
        StickyHeaderAdapter adapter = ((TeamTabsActivity) getActivity()).standingsAdapter;
        if (adapter != null && forceReload) {
            final StickyListHeadersListView list = (StickyListHeadersListView) contentView.findViewById(R.id.standings_list);
            // A new adapter is attached; the same adapter only gets notified, so the list
            // refreshes in place.
            if (list.getAdapter() != adapter) {
                list.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            
            Group g = ((TeamTabsActivity) getActivity()).getState().getSelectedTeam();
            
            final View sponsor = sponsorFooter.findViewById(R.id.list_footer_sponsor);
            // The sponsor image comes from the selected team's tableSponsor, or null when no team
            // is selected.
            HandballUtils.loadSponsorImage(getActivity(), sponsor, R.id.table_sponsor, g != null ? g.tableSponsor : null, false);

            // restore scroll position
            Logger.log(this, "update", "Resetting saved scroll position");
            // Posted so the selection is applied after the list has processed the adapter change.
            list.post(new Runnable() {
                @Override
                public void run() {
	                // The fragment may have been detached by the time the posted task runs.
	                if (getActivity() == null) return;
	                
                    // A saved position is used once and then cleared to 0; without one, the
                    // "initial_position" argument selects row 1.
                    if (((TeamTabsActivity) getActivity()).standingsScrollPosition > 0) {
                        list.setSelection(((TeamTabsActivity) getActivity()).standingsScrollPosition);
                        Logger.log(this, "run", "List position set to savedScrollPositionStandings=" + ((TeamTabsActivity) getActivity()).standingsScrollPosition);
                        ((TeamTabsActivity) getActivity()).standingsScrollPosition = 0;
                    } else if (getArguments() != null && getArguments().getBoolean("initial_position")) {
                        list.setSelection(1);
                    }
                }
            });
        }
        
        Logger.log(this, "update", "Showing/hiding no games view");
        // Shown when there is no adapter at all, even if forceReload was false.
        if (adapter == null || adapter.getCount() == 0) {
            contentView.findViewById(R.id.info_nogames).setVisibility(View.VISIBLE);
        } else {
            contentView.findViewById(R.id.info_nogames).setVisibility(View.GONE);

            Logger.log(this, "update", "Finished updating view content");
        }
    }

}

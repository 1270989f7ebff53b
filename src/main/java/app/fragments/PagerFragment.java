/*
 * Pager base that also holds a ResultHolder, taken from the squad of a SquadMembersActivity host
 * when the fragment attaches. refreshCurrentPage lets the visible page retry an image load that
 * failed earlier.
 */
package app.fragments;

import android.content.Context;

import app.league.model.ResultHolder;
import app.main.SquadMembersActivity;

import java.io.Serializable;

public abstract class PagerFragment<T extends Serializable, U extends ResultHolder>
        extends ItemPagerFragment<T> {

    /**
     * Stays null unless the host is a SquadMembersActivity.
     */
    protected U data;


    /******************************************************
     * PAGER CREATION
     *****************************************************/

    public void refreshCurrentPage() {
        // Assumes every page is a SquadMemberFragment; a page that has not been created yet gives
        // null.
        SquadMemberFragment fragment =
                (SquadMemberFragment) ((ItemPagerAdapter)pager.getAdapter())
                        .getFragmentAt(pager.getCurrentItem());
        if (fragment != null) {
            // Retries only if that page recorded a failed validation.
            fragment.reloadIfPending();
        }
    }


    /******************************************************
     * LIFECYCLE
     *****************************************************/

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The squad is cast unchecked to U, so a mismatched type fails later, at first typed use.
        if (context instanceof SquadMembersActivity) {
            //noinspection unchecked
            data = (U)((SquadMembersActivity)context).squad;
        }
    }
}

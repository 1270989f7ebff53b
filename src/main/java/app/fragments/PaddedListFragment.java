/*
 * Base for list fragments whose content view is built once, given a footer and then filled, and
 * which can push that view below the activity's header.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.renritia.widget.scrollable.StickyListHeadersListView;

import app.main.StyledActionBarActivity;
import app.main.TeamTabsActivity;
import app.util.Logger;

public abstract class PaddedListFragment extends LayoutFragment {
	
	protected View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = super.onCreateView(inflater, container, savedInstanceState);
		
		addFooter(inflater);
		// addFooter and updateContent run only after contentView is assigned, so subclasses can
		// look up views in it.
		updateContent(true);
		
		Logger.log(this, "onCreateView", "View created");
		
		return contentView;
	}
	
	/**
	 * Returns -1 when there is no activity or when a TeamTabsActivity shows a sidebar; otherwise
	 * the activity's header height.
	 */
	protected int getTopInset() {
        StyledActionBarActivity activity = (StyledActionBarActivity) getActivity();

	    if (activity == null || (activity instanceof TeamTabsActivity && ((TeamTabsActivity) activity).hasSidebar())) return -1;
	    
	    int height = activity.getHeaderHeight();
		Logger.log(this, "updateList", "Height: " + height);
		return height;
	}
	
	protected void applyTopPadding(View view) {
		int inset = getTopInset();
		
		if (inset == -1) return;
		
		if (view instanceof StickyListHeadersListView) {
			((StickyListHeadersListView) view).setPaddingTop(getTopInset());
		} else {
			view.setPadding(view.getPaddingLeft(), inset, view.getPaddingRight(), view.getPaddingBottom());
		}
	}

	public abstract void addFooter(LayoutInflater inflater);
	public abstract void updateContent(boolean forceReload);
	
}

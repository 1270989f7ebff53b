/*
 * Shows a fragment for a squad that is read from the launching intent. Subclasses choose the
 * fragment class and the menu id, and the reload button asks that fragment to refresh its current
 * page.
 */
package app.main;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import de.cronenbergertg.app.R;

import app.util.Logger;

import app.fragments.LayoutFragment;
import app.fragments.PagerFragment;

import app.league.model.ResultHolder;

/**
 * Base for activities that page through a squad's players or staff. The squad comes from the launching
 * intent, and the layout must contain a container_players view.
 */
public abstract class SquadMembersActivity<T extends ResultHolder> extends StyledActionBarActivity {
	/**
	 * Stays null when the intent has no squad extra. In that case onCreate shows the bare layout
	 * and adds no fragment.
	 */
	public T squad;

	public void OnClickReloadSquadMemberImage(View view) {
		Logger.log(this, "OnClickReloadSquadMemberImage", "Click reload image");
		((PagerFragment) getSupportFragmentManager().findFragmentById(R.id.container_players)).refreshCurrentPage();
	}

	protected abstract Class<? extends LayoutFragment> getFragmentClass();

	protected abstract int getMenuId();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extra key is the package name followed by ".squad".
		squad = (T) getIntent().getSerializableExtra(getPackageName() + ".squad");

		super.onCreate(savedInstanceState);
		setContentView(de.cronenbergertg.app.R.layout.activity_squad_players);

		if (squad == null) {
			return;
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// After a recreation the fragment manager restores the earlier fragment, so adding it
		// again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(de.cronenbergertg.app.R.id.container_players,
					LayoutFragment.newInstance(getFragmentClass(), 0, getMenuId())).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

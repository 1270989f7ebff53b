/*
 * Pages through a squad's players, one PlayerInfoFragment for each GameDetail in the squad's
 * players array. The options menu offers a dialog listing every player; choosing one jumps the
 * pager to that page. For a squad with gender code "w", the female variant of the find-player menu
 * item replaces the default one.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.cronenbergertg.app.R;

import androidx.fragment.app.FragmentManager;

import app.league.model.GameDetail;
import app.league.model.Squad;

public class SquadPagerFragment extends PagerFragment<GameDetail, Squad> {

    private void onPlayerSelected(DialogInterface dialog, int which) {
        // Guards against an index beyond items; the dialog is closed either way.
        if (which < items.length) {
            pager.setCurrentItem(which);
        }

        dialog.dismiss();
    }

    @Override
    protected GameDetail[] getItems() {
        // Without a squad there are no items, and the find-player action then returns false.
        return data != null ? data.players : null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // When a squad is present, its gender must be non-null for this comparison.
        if (data != null && data.gender.equals("w")) {
            menu.findItem(R.id.action_find_player).setVisible(false);
            menu.findItem(R.id.action_find_player_female).setVisible(true);
        }
    }

    // show dialog to choose player
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_find_player
                || item.getItemId() == R.id.action_find_player_female) {

            // Returns false without a dialog when there are no items.
            if (items == null) return false;
            String[] playerNames = new String[items.length];

            for (int i = 0; i < items.length; i++) {
                // Labels look like "#7: Name", in the same order as the pages, so a dialog index
                // equals a page index.
                playerNames[i] = "#" + items[i].number + ": " + items[i].name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.player_list);
            // The current page starts checked; tapping an entry jumps there and closes the dialog.
            builder.setSingleChoiceItems(playerNames, position,
                    (dialog, which) -> onPlayerSelected(dialog, which));
            builder.setNegativeButton(R.string.dialog_cancel, null);

            builder.create().show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected ItemPagerAdapter createPagerAdapter() {
        return new PlayerPagerAdapter(getChildFragmentManager());
    }


    /******************************************************
     * PAGE CLASS
     *****************************************************/

    private class PlayerPagerAdapter extends ItemPagerAdapter {
        PlayerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        protected Class<? extends PagerItemFragment> getPageClass(int page) {
            // Every page uses the same fragment class and layout, whatever the page index.
            return PlayerInfoFragment.class;
        }

        @Override
        protected int getPageLayoutResId(int page) {
            return R.layout.fragment_squad_member;
        }
    }
}

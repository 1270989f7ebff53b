/*
 * Shows one squad member's page and manages its photo. reloadImage picks one of three outcomes:
 * the placeholder when there is no photo, the cached image when it is current, or a loading view
 * while a ValidateTask checks it. The task's onResult records a failure in pendingReload and
 * redraws, so a failure shows the connection warning instead of starting another task.
 * onPageSelected and reloadIfPending clear the flag so the photo is validated again.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.cronenbergertg.app.R;

import app.control.SettingsManager;
import app.league.loader.ResultCallback;
import app.league.loader.ValidateTask;
import app.league.model.StringPair;
import app.util.Logger;

public abstract class SquadMemberFragment
        extends ItemPagerFragment.PagerItemFragment
        implements ResultCallback {

    protected StringPair photo;
    /**
     * True after a failed validation; it blocks new tasks until the page is selected again or
     * reloadIfPending runs.
     */
    protected boolean pendingReload;


    protected boolean shouldCropImage() {
        return false;
    }

    protected String getImageFolder() {
        return "squads";
    }

    protected int getPlaceholderRes() {
        return R.drawable.no_image_portrait;
    }

    /******************************************************
     * UPDATE IMAGE
     *****************************************************/

    private void reloadImage() {
        Logger.debug(this, "reloadImage", "Reloading image: " + (photo != null ? photo.key : null));
        View connectionWarningLayout = root.findViewById(R.id.squad_connection_warning);
        View loadingLayout = root.findViewById(R.id.squad_progress_view);

        // hide warning and loading views
        connectionWarningLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);

        // With no photo, the placeholder is shown; running out of memory while loading it shows
        // the connection warning instead.
        if (photo == null) {
            try {
                // show default image and stop
                image.setImageResource(getPlaceholderRes());

            } catch (OutOfMemoryError e) {
                Logger.warn(this, "reloadImage", "Could not load placeholder image");
                connectionWarningLayout.setVisibility(View.VISIBLE);
            }

            return;
        }

        // show default image or validate
        if (!SettingsManager.needsUpdate(photo, getImageFolder())) {
            // Binds only when nothing is shown yet, so repeated calls keep the existing drawable.
            if (image.getDrawable() == null) {
                ItemPagerFragment.bindImage(this, root, R.id.squad_member_image,
                        photo.key, getImageFolder(), screenSize, shouldCropImage());
            }

            // a 1x1 drawable means no real image is available
            if (image.getDrawable() != null
                    && image.getDrawable().getIntrinsicHeight() == 1
                    && image.getDrawable().getIntrinsicWidth() == 1) {
                // A 1x1 drawable means no real image is available, so the warning is shown over
                // it.
                connectionWarningLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // show loading layout and start updater
            if (pendingReload) {
                connectionWarningLayout.setVisibility(View.VISIBLE);

            } else {
                loadingLayout.setVisibility(View.VISIBLE);
                // The old drawable is cleared so it is not shown behind the loading view; this
                // also lets the next pass bind the validated image.
                image.setImageDrawable(null);
                new ValidateTask(this, getImageFolder(), photo).execute();
            }
        }
    }


    /******************************************************
     * CALLBACKS
     *****************************************************/

    @Override
    public void onResult(StringPair pair, boolean success) {
        // Success clears the flag, so the redraw binds the image; failure makes it show the
        // warning.
        pendingReload = !success;
        reloadImage();
    }


    /******************************************************
     * VIEW LIFECYCLE
     *****************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after root is set, because reloadImage looks up its views inside root.
        reloadImage();
        return root;
    }

    private void resetScroll() {
        root.findViewById(R.id.squad_member_scrollview).scrollTo(0, 0);
    }

    @Override
    protected void onPageSelected() {
        // clear pending state and reload
        pendingReload = false;
        // Selecting a page always starts it at the top and retries the photo, even after an
        // earlier failure.
        resetScroll();

        reloadImage();
    }

    public void reloadIfPending() {
        // reload if we were waiting
        if (pendingReload) {
            // Does nothing unless a validation failed, so pages without a pending failure are not
            // redrawn.
            pendingReload = false;
            reloadImage();
        }
    }
}

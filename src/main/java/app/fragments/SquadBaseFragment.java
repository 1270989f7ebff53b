/*
 * Base for squad screens whose data is a ResultHolder supplied by loadData. updateContent shows
 * the team image, either binding the cached file through ItemPagerFragment.bindImage or showing a
 * loading view while a ValidateTask checks it. ValidateTask reports back through onResult, which
 * records a failure in showWarningOnly and reruns updateContent(false). A failed check therefore
 * shows the connection warning instead of starting another task each pass. When forceReload is
 * true, subclasses redraw their links and text sections through updateActions and
 * updateSeparators.
 */
package app.fragments;

import android.graphics.Point;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.cronenbergertg.app.R;

import app.control.SettingsManager;
import app.league.loader.ResultCallback;
import app.league.loader.ValidateTask;
import app.league.model.ResultHolder;
import app.league.model.StringPair;
import app.util.HandballUtils;
import app.util.Logger;

public abstract class SquadBaseFragment<T extends ResultHolder>
        extends PaddedListFragment
        implements ResultCallback {

    protected T data;
    protected Point screenSize;
    /**
     * True after a failed validation; while set, updateContent shows the warning instead of
     * starting a ValidateTask.
     */
    protected boolean showWarningOnly;


    protected Spanned formatHtml(String title, String content) {
        // Empty or null content yields null, so setHtmlText clears the text while hiding the view.
        if (TextUtils.isEmpty(content)) return null;

        // format content
        content = content.replaceAll("\\r?\\n", "<br />");
        // Line breaks become "<br />" before wrapping, e.g. "Mon\r\nWed" becomes "Mon<br />Wed"
        // inside the paragraph under a bold title.
        String htmlText = String.format(HandballUtils.getDefaultLocale(),
                "<strong>%s</strong><p>%s</p>",
                title, content);

        // return html text
        return Html.fromHtml(htmlText);
    }


    /******************************************************
     * LIST INITIALIZATION / CALLBACKS
     *****************************************************/

    @Override
    public void onResult(StringPair pair, boolean success) {
        // A successful check clears the flag, so the rerun binds the image instead of showing the
        // warning.
        showWarningOnly = !success;
        // false keeps the rerun from resetting the flag or redrawing actions and separators.
        updateContent(false);
    }

    @Override
    public void addFooter(LayoutInflater inflater) {
        // When the window has no default display, screenSize stays null and is passed to bindImage
        // as null.
        applyTopPadding(contentView);

        // get screen size for image transformations
        if (getActivity().getWindowManager().getDefaultDisplay() != null)
            screenSize = new Point(getActivity().getWindowManager().getDefaultDisplay().getWidth(),
                    getActivity().getWindowManager().getDefaultDisplay().getHeight());
    }


    /******************************************************
     * IMPLEMENTATIONS
     *****************************************************/

    protected abstract T loadData();

    protected abstract void updateActions();

    protected abstract void updateSeparators();

    protected String getImageFolder() {
        return "squads";
    }


    /******************************************************
     * UPDATE VIEW
     *****************************************************/

    @Override
    public void updateContent(boolean forceReload) {
        Logger.debug(this, "update", "Updating view content");

        // get squad
        data = loadData();
        // data is replaced before the view check, so subclasses see fresh data even when no view
        // exists yet.
        if (data == null) return;

        // return if view has not been created yet
        if (contentView == null) return;

        View connectionWarningLayout = contentView.findViewById(R.id.squad_connection_warning);
        View loadingLayout = contentView.findViewById(R.id.squad_progress_view);
        ImageView image = contentView.findViewById(R.id.squad_image);

        // always reset views when updating
        connectionWarningLayout.setVisibility(View.GONE);
        // Both overlays are hidden first, so each pass shows at most the one that fits the current
        // state.
        loadingLayout.setVisibility(View.GONE);

        // display image if we have one
        if (data.team != null) {
            // show default image or validate
            if (!SettingsManager.needsUpdate(data.team, getImageFolder())) {
                ItemPagerFragment.bindImage(this, contentView, R.id.squad_image,
                        data.team.key, getImageFolder(), screenSize, true);
            } else {
                // show loading layout and start updater
                if (showWarningOnly) {
                    connectionWarningLayout.setVisibility(View.VISIBLE);

                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                    // A new task starts on every pass while the image needs an update and no
                    // failure has been recorded.
                    new ValidateTask(this, getImageFolder(), data.team)
                            .execute();
                }
            }
        } else {
            image.setImageResource(R.drawable.no_image);
            image.setOnClickListener(null);
        }

        // The flag is reset only after the image step, so this pass still shows the warning and
        // the next pass retries validation.
        if (forceReload) {
            showWarningOnly = false;
            updateActions();
            updateSeparators();
        }

        Logger.debug(this, "update", "Finished updating view content");
    }

    protected void setHtmlText(TextView view, String title, String text) {
        // Hidden when text is empty; formatHtml then returns null as well.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        view.setText(formatHtml(title, text));
    }
}

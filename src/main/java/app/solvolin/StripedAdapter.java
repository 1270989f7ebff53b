package app.solvolin;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import de.cronenbergertg.app.R;

import java.util.List;
import java.util.Map;

/**
 * A list adapter that gives every other row a striped background color. Its rows are not clickable.
 * 
 *
 */
public class StripedAdapter extends GamesAdapter {

	/**
	 * Public {@link StripedAdapter} constructor that passes arguments to the the {@link GamesAdapter} constructor, with both of its
	 * flags unset.
	 * 
	 * @param context
	 *            the context to use for inflating header and row views
	 * @param rows
	 *            the actual content of rows, a list of maps
	 * @param headerLayout
	 *            the header layout to inflate
	 * @param rowLayout
	 *            the row layout to inflate
	 * @param from
	 *            a list of content fields (not evaluated here)
	 * @param to
	 *            a list of IDs of views to fill with content (not evaluated here either)
	 * @param headerGroupedField
	 *            which content field is being used for grouping header items (not used here either)
	 */
	public StripedAdapter(final Context context, final List<? extends Map<String, Object>> rows, final int headerLayout, final int rowLayout,
			final String[] from, final int[] to, final String headerGroupedField) {
		super(context, rows, headerLayout, rowLayout, from, to, headerGroupedField, false, false);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// Positions past the end give no view at all, so callers must cope with null.
		if (position >= getCount()) {
			return null;
		}
		View view = super.getView(position, convertView, parent);
		// Even rows (0, 2, 4, ...) get the table color and odd rows are cleared to transparent;
		// both branches are needed because recycled views keep their old background.
		if (position % 2 == 0) {
			view.setBackgroundColor(context.getResources().getColor(R.color.table));
		} else {
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		return view;
	}

	@Override
	public boolean isEnabled(final int position) {
		// Every row reports itself disabled, which makes rows neither clickable nor focusable.
		return false;
	}

}

package app.solvolin;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Adapter of the team navigation (action bar spinner or sidebar). Entries are team names, each
 * optionally followed by "|" and its sport (see Group.teamNamesWithSport).
 */
public abstract class SpinnerBaseAdapter extends ArrayAdapter<String> {

	protected LayoutInflater inflater;
	protected String[] entries;

	public SpinnerBaseAdapter(Context context, int resource, String[] data) {
		super(context, resource, data);
		inflater = LayoutInflater.from(context);
		entries = data;
	}

	/**
	 * Shows the team name of the entry at position.
	 *
	 * @param darkText dark text, for light backgrounds (dropdown rows, a light action bar)
	 * @param title    the collapsed spinner in the action bar: one line only
	 */
	protected void setupView(View view, int position, boolean darkText, boolean title) {
		TextView text = (TextView) view.findViewById(android.R.id.text1);
		text.setText(entries[position].split("\\|")[0]);
		text.setTextColor(darkText ? Color.BLACK : Color.WHITE);
		text.setSingleLine(title);
	}
}

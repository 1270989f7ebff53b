/*
 * Spinner adapter whose closed view uses the action-bar item layout and whose dropdown rows use
 * the dropdown-item layout. Whether the closed view is drawn in the colored style depends on a
 * resource flag and the stored UI-style preference.
 */
package app.solvolin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.cronenbergertg.app.R;

import app.control.Prefs;

public class StyledSpinnerAdapter extends SpinnerBaseAdapter
{
	public StyledSpinnerAdapter(Context context, int resource, String[] data)
	{
		super(context, resource, data);
	}


	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate( R.layout.actionbar_spinner_dropdown_item, parent, false);
		}

		setupView( convertView, position, true, false);

		return convertView;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate( R.layout.actionbar_spinner_item, parent, false);
		}

		String uiStyle = Prefs.getString(
				getContext().getString(R.string.pref_key_ui_styles),
				getContext().getString(R.string.pref_default_ui_style));
		// Colored only when the resource flag is true and the preference equals the colored style
		// value. With the flag false, the result is uncolored whatever the preference.
		boolean isColored = getContext().getResources().getBoolean(R.bool.actionbar_color_light) &&
				uiStyle.equals(getContext().getString(R.string.pref_entryValue_ui_style_colored));
		setupView( convertView, position, isColored, true);

		if (isColored)
		{
			((ImageView)convertView.findViewById(R.id.spinner_dropdown_icon)).setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
		}

		// With zero or one entry there is nothing to choose, so the drop-down arrow is hidden.
		if (entries.length < 2)
		{
			convertView.findViewById(R.id.spinner_dropdown_icon).setVisibility(View.GONE);
		}

		return convertView;
	}
}

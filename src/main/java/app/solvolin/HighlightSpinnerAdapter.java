/*
 * Renders every spinner row, including the closed view returned by getView, from the dropdown-item
 * layout, tinting the row at highlightedPosition with the table color and all others transparent
 * before the base adapter fills in the row.
 */
package app.solvolin;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import de.cronenbergertg.app.R;
import de.renritia.activity.Application;

public class HighlightSpinnerAdapter extends SpinnerBaseAdapter
{
	/**
	 * Defaults to 0, so the first row is tinted until a caller assigns another index.
	 */
	public int highlightedPosition;


	public HighlightSpinnerAdapter(Context context, int resource, String[] data)
	{
		super(context, resource, data);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate( R.layout.actionbar_spinner_dropdown_item, parent, false);
		}
		if (position == highlightedPosition)
		{
			convertView.setBackgroundColor(Application.getInstance().getResources().getColor(R.color.table));
		}
		else
		{
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		setupView( convertView, position, true, false);
		return convertView;
	}
}

/*
 * Subclass of the platform Spinner that only offers the XML inflation constructor.
 */
package de.renritia.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Spinner extends android.widget.Spinner {

	public Spinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

package provider;

import android.content.Context;

/** A context with the name and number it was configured with (built by ContextStringIntFactory). */
public final class ContextualConfig {
	final Context context;
	final String name;
	final int value;

	public ContextualConfig(Context context, String name, int value) {
		this.context = context;
		this.name = name;
		this.value = value;
	}
}

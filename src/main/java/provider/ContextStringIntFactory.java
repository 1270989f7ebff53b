/*
 * Dagger factory that builds a new ContextualConfig on every get() from the current values of a
 * Context, a String and an Integer provider. create wraps the three providers, and newInstance
 * builds a config directly from plain values.
 */
package provider;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContextStringIntFactory implements Factory<ContextualConfig> {
	private final Provider<Context> contextProvider;
	private final Provider<String> stringProvider;
	private final Provider<Integer> intProvider;

	public ContextStringIntFactory(
			Provider<Context> contextProvider,
			Provider<String> stringProvider,
			Provider<Integer> intProvider) {
		this.contextProvider = contextProvider;
		this.stringProvider = stringProvider;
		this.intProvider = intProvider;
	}

	@Override
	public ContextualConfig get() {
		// The Integer from intProvider is unboxed for the int parameter, so a null value throws
		// NullPointerException.
		return newInstance(contextProvider.get(), stringProvider.get(), intProvider.get());
	}

	public static ContextStringIntFactory create(
			Provider<Context> contextProvider,
			Provider<String> stringProvider,
			Provider<Integer> intProvider) {
		return new ContextStringIntFactory(contextProvider, stringProvider, intProvider);
	}

	public static ContextualConfig newInstance(Context context, String stringArg, int intArg) {
		return new ContextualConfig(context, stringArg, intArg);
	}
}

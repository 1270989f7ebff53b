/*
 * Dagger factory for Registry, kept as one lazily created instance in SingletonHolder. Each get()
 * calls Providers.createRegistry() anew and throws if the result is null.
 */
package provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SingletonProvider implements Factory<Registry> {
	private static final class SingletonHolder {
		private static final SingletonProvider INSTANCE = new SingletonProvider();
	}

	public static SingletonProvider getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public static Registry provideNonNull() {
		return Preconditions.checkNotNull(
				Providers.createRegistry(), "Cannot return null from a non-@Nullable @Provides method");
	}

	@Override
	public Registry get() {
		return provideNonNull();
	}
}

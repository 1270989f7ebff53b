package provider;

/** The registry SingletonProvider hands out. */
public final class Registry {
}

/*
 * Creates a new Registry instance every time createRegistry is called.
 */
package provider;

public final class Providers {
	public static Registry createRegistry() {
		return new Registry();
	}
}

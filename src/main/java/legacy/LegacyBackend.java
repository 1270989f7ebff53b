/*
 * Deprecated subclass of BaseBackend that declares nothing of its own, so it behaves exactly as
 * BaseBackend.
 */
package legacy;

import support.BaseBackend;

@Deprecated
public class LegacyBackend extends BaseBackend {
}

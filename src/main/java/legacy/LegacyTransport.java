/*
 * Deprecated subclass of BaseTransport that declares nothing of its own, so it behaves exactly as
 * BaseTransport.
 */
package legacy;

import compat.BaseTransport;

@Deprecated
public class LegacyTransport extends BaseTransport {
}

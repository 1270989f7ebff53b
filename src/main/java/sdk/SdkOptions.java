/*
 * Holds a single public mutable flag, enabled, which defaults to false.
 */
package sdk;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public final class SdkOptions {
	@KeepForSdk
	public boolean enabled;
}

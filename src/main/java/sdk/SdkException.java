package sdk;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.internal.Preconditions;

public class SdkException extends Exception {
	/**
	 * Creates a new exception with a specific detail message.
	 *
	 * @param message the detail message, must not be empty.
	 */
	public SdkException(@RecentlyNonNull String message) {
		super(Preconditions.checkNotEmpty(message, "Detail message must not be empty"));
	}

	@Deprecated
	protected SdkException() {
	}
}

/*
 * AutoValue type bundling a source event, a timestamp and a TransportContext. create takes them in
 * a different order and passes source first, matching the getter order.
 */
package provider;

import com.google.auto.value.AutoValue;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

// value-annotated POJO
@AutoValue
public abstract class Timestamped {
	public static Timestamped create(long timestamp, TransportContext metadata, EventInternal source) {
		return new AutoValue_Timestamped(source, timestamp, metadata);
	}

	public abstract EventInternal getSource();

	public abstract long getTimestamp();

	public abstract TransportContext getMetadata();
}

package provider;

import com.google.auto.value.AutoValue;

import event.Metadata;
import event.Status;

// value-annotated POJO
@AutoValue
public abstract class Timestamped {
	public static Timestamped create(long timestamp, Status metadata, Metadata source) {
		return new AutoValue_Timestamped(timestamp, metadata, source);
	}

	public abstract Metadata getSource();

	public abstract long getTimestamp();

	public abstract Status getMetadata();
}

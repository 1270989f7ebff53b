// Stand-in: the Android SDK's (android.jar) annotation, which no Maven registry serves.
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The Android SDK's (android.jar) mark for a value that is never null; not served on Maven. */
@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNonNull {
}

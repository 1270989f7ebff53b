package o4;

import kotlin.text.StringsKt;

/** Reading numbers from strings. */
public final class k_2 {
    public static Long b(String text) {
        return StringsKt.toLongOrNull(text);
    }
}

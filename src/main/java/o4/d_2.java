package o4;

import java.io.IOException;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/** Appending one element as text. */
public final class d_2 {
    public static <T> void a(Appendable appendable, T element, Function1<? super T, ? extends CharSequence> transform)
            throws IOException {
        StringsKt.appendElement(appendable, element, transform);
    }
}

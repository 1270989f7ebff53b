package o4;

import kotlin.text.StringsKt;

/** Comparing and replacing in strings; mask as in m_2 (a defaulted flag means case respected). */
public final class l_2 {
    public static boolean e(String text, String other, boolean flag, int mask, Object extra) {
        return StringsKt.endsWith(text, other, (mask & 4) == 0 && flag);
    }

    public static boolean f(String text, String other, boolean flag) {
        return StringsKt.equals(text, other, flag);
    }

    public static boolean g(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static String j(String text, char first, char second, boolean flag, int mask, Object extra) {
        return StringsKt.replace(text, first, second, (mask & 8) == 0 && flag);
    }

    public static boolean l(String text, String other, boolean flag, int mask, Object extra) {
        return StringsKt.startsWith(text, other, (mask & 4) == 0 && flag);
    }
}

package o4;

import kotlin.text.StringsKt;

/**
 * Searching and cutting text. A set bit (1 << position, the text at position 0) in mask means the
 * argument at that position takes its default: start 0, case respected, the text itself when the
 * delimiter is missing.
 */
public final class m_2 {
    public static int A(CharSequence text, String other, int index, boolean flag, int mask, Object extra) {
        return StringsKt.indexOf(text, other, (mask & 4) != 0 ? 0 : index, (mask & 8) == 0 && flag);
    }

    public static int u(CharSequence text, char ch, int index, boolean flag, int mask, Object extra) {
        return StringsKt.indexOf(text, ch, (mask & 4) != 0 ? 0 : index, (mask & 8) == 0 && flag);
    }

    public static boolean n(CharSequence text, CharSequence other, boolean flag, int mask, Object extra) {
        return StringsKt.contains(text, other, (mask & 4) == 0 && flag);
    }

    public static String E(String text, String first, String second, int mask, Object extra) {
        return StringsKt.substringAfter(text, first, (mask & 4) != 0 ? text : second);
    }

    public static String G(String text, char ch, String other, int mask, Object extra) {
        return StringsKt.substringAfter(text, ch, (mask & 4) != 0 ? text : other);
    }

    public static String J(String text, char ch, String other, int mask, Object extra) {
        return StringsKt.substringBefore(text, ch, (mask & 4) != 0 ? text : other);
    }

    public static String K(String text, String first, String second, int mask, Object extra) {
        return StringsKt.substringBefore(text, first, (mask & 4) != 0 ? text : second);
    }

    public static CharSequence L(CharSequence text) {
        return StringsKt.trim(text);
    }
}

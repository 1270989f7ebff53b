package o4;

import java.io.IOException;

import kotlin.jvm.functions.Function1;

public final class c_2 extends o_2 {
    public static int A(CharSequence text, String other, int index, boolean flag, int mask, Object extra) {
        return m_2.A(text, other, index, flag, mask, extra);
    }

    public static String E(String text, String first, String second, int mask, Object extra) {
        return m_2.E(text, first, second, mask, extra);
    }

    public static String G(String text, char ch, String other, int mask, Object extra) {
        return m_2.G(text, ch, other, mask, extra);
    }

    public static String J(String text, char ch, String other, int mask, Object extra) {
        return m_2.J(text, ch, other, mask, extra);
    }

    public static String K(String text, String first, String second, int mask, Object extra) {
        return m_2.K(text, first, second, mask, extra);
    }

    public static CharSequence L(CharSequence text) {
        return m_2.L(text);
    }

    public static <T> void a(Appendable appendable, T element, Function1<? super T, ? extends CharSequence> transform)
            throws IOException {
        d_2.a(appendable, element, transform);
    }

    public static Long b(String text) {
        return k_2.b(text);
    }

    public static boolean e(String text, String other, boolean flag, int mask, Object extra) {
        return l_2.e(text, other, flag, mask, extra);
    }

    public static boolean f(String text, String other, boolean flag) {
        return l_2.f(text, other, flag);
    }

    public static boolean g(CharSequence text) {
        return l_2.g(text);
    }

    public static String j(String text, char first, char second, boolean flag, int mask, Object extra) {
        return l_2.j(text, first, second, flag, mask, extra);
    }

    public static boolean l(String text, String other, boolean flag, int mask, Object extra) {
        return l_2.l(text, other, flag, mask, extra);
    }

    public static boolean n(CharSequence text, CharSequence other, boolean flag, int mask, Object extra) {
        return m_2.n(text, other, flag, mask, extra);
    }

    public static int u(CharSequence text, char ch, int index, boolean flag, int mask, Object extra) {
        return m_2.u(text, ch, index, flag, mask, extra);
    }
}

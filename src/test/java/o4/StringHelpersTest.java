package o4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringHelpersTest {
    @Test
    public void searchesAndCutsWithTheGivenOrDefaultArguments() {
        assertEquals(4, c_2.A("abcABC", "bc", 2, true, 0, null));
        assertEquals(1, c_2.A("abcABC", "bc", 2, true, 4 | 8, null));
        assertEquals(3, c_2.u("a/b/c", '/', 2, false, 0, null));
        assertTrue(c_2.n("Handball", "BALL", true, 0, null));
        assertFalse(c_2.n("Handball", "BALL", true, 4, null));
        assertEquals("value", c_2.E("key=value", "=", "none", 0, null));
        assertEquals("none", c_2.E("key", "=", "none", 0, null));
        assertEquals("key", c_2.E("key", "=", "none", 4, null));
        assertEquals("b.c", c_2.G("a.b.c", '.', "", 0, null));
        assertEquals("a", c_2.J("a.b.c", '.', "", 0, null));
        assertEquals("a", c_2.K("a::b", "::", "", 0, null));
        assertEquals("x y", c_2.L(" x y\t").toString());
    }

    @Test
    public void comparesReplacesParsesAndAppends() throws Exception {
        assertTrue(c_2.e("team.JSON", ".json", true, 0, null));
        assertFalse(c_2.e("team.JSON", ".json", true, 4, null));
        assertTrue(c_2.l("Handball", "hand", true, 0, null));
        assertTrue(c_2.f("Abc", "aBC", true));
        assertTrue(c_2.g(" \t"));
        assertEquals("a+b+c", c_2.j("a-b-c", '-', '+', true, 8, null));
        assertEquals(Long.valueOf(42), c_2.b("42"));
        assertNull(c_2.b("4x"));
        StringBuilder out = new StringBuilder();
        c_2.a(out, 5, n -> "#" + n);
        c_2.a(out, "s", null);
        assertEquals("#5s", out.toString());
    }
}

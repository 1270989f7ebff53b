/*
 * Checks FieldDescriptor equality and properties. A plain descriptor has its name and no property,
 * and equals one built without properties, with the same hash. A property is looked up by its
 * annotation type, so adding a second Tag through the same builder replaces the first for later
 * builds, and a different property makes descriptors unequal.
 */
package encoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.junit.Test;

public class FieldDescriptorTest {
    @Retention(RetentionPolicy.RUNTIME)
    @interface Tag { int value(); }

    @Tag(1) static class One {}
    @Tag(2) static class Two {}

    @Test
    public void propertiesAreKeyedByTypeAndPartOfEquality() {
        Tag one = One.class.getAnnotation(Tag.class);
        Tag two = Two.class.getAnnotation(Tag.class);
        FieldDescriptor plain = FieldDescriptor.of("score");
        FieldDescriptor.Builder builder = FieldDescriptor.builder("score").addProperty(one);
        FieldDescriptor tagged = builder.build();
        // The builder is reused after build(), and tagged must still return the first Tag below,
        // so build() must not share later changes.
        FieldDescriptor replaced = builder.addProperty(two).build();

        assertEquals("score", plain.getName());
        assertNull(plain.getProperty(Tag.class));
        assertEquals(plain, FieldDescriptor.builder("score").build());
        assertEquals(plain.hashCode(), FieldDescriptor.builder("score").build().hashCode());
        assertNotEquals(plain, tagged);
        assertSame(one, tagged.getProperty(Tag.class));
        assertSame(two, replaced.getProperty(Tag.class));
        assertNotEquals(tagged, replaced);
    }
}

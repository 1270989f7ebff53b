package encoding;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes a field by its name and a set of annotation properties.
 *
 */
public final class FieldDescriptor {

  /**
   * The name of this field
   */
  private final String name;

  /**
   * Field properties
   */
  private final Map<Class<?>, Object> properties;

  /**
   * Creates a new builder for a FieldDescriptor.
   *
   * @param name the name of the field to be declared
   * @return a builder for further configuration of the field
   */
  public static Builder builder(String name) {
    return new Builder(name);
  }

  /**
   * Creates a new FieldDescriptor without properties.
   *
   * @param name the name of the field
   */
  public static FieldDescriptor of(String name) {
    return new FieldDescriptor(name, Collections.emptyMap());
  }

  /**
   * Returns the name exactly as passed to builder or of; it is never checked, so a null name makes
   * equals and hashCode throw.
   */
  public String getName() {
    return name;
  }

  /**
   * Gets the property annotation associated with this instance.
   *
   * @param property the type of property to be retrieved
   * @param <T>      the type of the property
   * @return the property instance
   */
  public <T extends Annotation> T getProperty(Class<T> property) {
    // Properties are keyed by annotationType(), so the lookup must use the annotation interface
    // itself; an unknown type returns null.
    return (T) properties.get(property);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof FieldDescriptor)) {
      return false;
    }

    FieldDescriptor other = (FieldDescriptor) obj;
    // Two descriptors are equal only when both the name and every stored annotation match, so an
    // otherwise identical field with a different property is a distinct key.
    return name.equals(other.name) && properties.equals(other.properties);
  }

  @Override
  public int hashCode() {
    return name.hashCode() * 31 + properties.hashCode();
  }

  @Override
  public String toString() {
    return "FieldDescriptor{" +
        "name=" + name +
        ", properties=" + properties.values() +
        '}';
  }

  /**
   * Private {@link FieldDescriptor} constructor, used by the {@link FieldDescriptor.Builder}.
   *
   * @param name       the name of the field
   * @param properties the properties of the FieldDescriptor instance
   */
  private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
    this.name = name;
    this.properties = properties;
  }

  /**
   * Builder class used to create instances of {@link FieldDescriptor}.
   */
  public static final class Builder {

    /**
     * The name of the field
     */
    private final String name;

    /**
     * Map of properties to be built.
     */
    private Map<Class<?>, Object> properties = null;

    /**
     * Package-private constructor.
     *
     * @param name the name of the field.
     */
    Builder(String name) {
      this.name = name;
    }

    /**
     * Build the descriptor instance from the configured properties.
     *
     * @return the field descriptor
     */
    public FieldDescriptor build() {
      // The map is copied before being wrapped, so later addProperty calls on this builder never
      // change a descriptor that was already built.
      return new FieldDescriptor(name, properties == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(properties)));
    }

    /**
     * Adds a property to the field, keyed by its annotation type.
     *
     * @param property the property to add
     * @param <T>      the type of the property to add
     * @return {@code this}
     */
    public <T extends Annotation> Builder addProperty(T property) {
      if (properties == null) {
        properties = new HashMap<>();
      }
      // A second annotation of the same type replaces the first, so each annotation type holds at
      // most one value.
      properties.put(property.annotationType(), property);
      return this;
    }
  }
}

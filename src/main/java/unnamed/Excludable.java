/*
 * Annotations kept in class files but not at runtime: Excludable for types, a nested Exclude that
 * lists annotation types for types or methods, and a bare Flag marker for types.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Excludable {
  @Target({ElementType.TYPE, ElementType.METHOD})
  @Retention(RetentionPolicy.CLASS)
  @interface Exclude {
    Class<? extends Annotation>[] exclude() default {};
  }

  @Target(ElementType.TYPE)
  @Retention(RetentionPolicy.CLASS)
  @interface Flag {
  }
}

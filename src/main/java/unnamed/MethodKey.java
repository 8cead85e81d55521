/*
 * Marks a method with a required string key that stays readable by reflection at runtime. The
 * annotation is documented and carries MarkerAnnotation.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.METHOD})
@MarkerAnnotation
public @interface MethodKey {
	String value();
}

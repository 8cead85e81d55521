/*
 * Documented, runtime-visible annotation holding one string value that is empty unless given; it
 * is itself marked with Marker2.
 */
package unnamed;

import unnamed.CommandData.Marker2;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Marker2
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Description {
	String value() default "";
}

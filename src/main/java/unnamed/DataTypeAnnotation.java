/*
 * Runtime-retained annotation for types that carries a renderscript Element.DataType in its length
 * member, defaulting to SIGNED_16.
 */
package unnamed;

import android.renderscript.Element;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DataTypeAnnotation {
    Element.DataType length() default Element.DataType.SIGNED_16;
}

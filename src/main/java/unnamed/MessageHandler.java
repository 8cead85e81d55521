package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method that handles one server message type (and its wire index, where given). The
 * handlers' own switch on the message type does the dispatch.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.METHOD)
public @interface MessageHandler {
    MessageType message();

    int index() default -1;
}

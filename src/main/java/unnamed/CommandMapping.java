package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a method to an action index and a message type.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CommandMapping {
	
	/**
	 * Action index of the method.
	 */
	int index() default 0;
	
	/**
	 * Message type of the method.
	 */
	MessageType message() default MessageType.UNKNOW;
}

package start;

import android.app.Activity;

import java.util.Properties;

import dispatch.DispatchServer;

/**
 * One step that the start command runs after login, as the user would (named in the input's {@code steps},
 * comma-separated class names): it works on the screen shown and returns the screen shown afterwards.
 */
public interface Step {
    Activity run(Activity screen, DispatchServer server, Properties input) throws Exception;
}

/*
 * Contract for a component with setup, permission checks and requests, activity results, stop and
 * destroy.
 */
package unnamed;

import android.content.Intent;

public interface Controller {

    void initialize();

    boolean hasPermission(String permission);

    boolean requestPermission(String permission);

    void destroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void stop();

}

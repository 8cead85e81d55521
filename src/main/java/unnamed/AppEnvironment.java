package unnamed;

import com.peltafen.base.base.ObjectCallback;

/**
 * Receives what the screens hand to the application (BaseActivity.forwardToApp): a fragment
 * that is destroyed, a message. DEFAULT, used outside production mode, drops them.
 */
public abstract class AppEnvironment implements ObjectCallback {

    public static final AppEnvironment DEFAULT = new AppEnvironment() {
        @Override
        public void onResult(Object result) {
        }
    };
}

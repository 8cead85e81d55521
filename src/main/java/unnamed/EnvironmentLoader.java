package unnamed;

import android.app.Application;

/**
 * Builds the production environment: every object handed to the application is written to the
 * log.
 */
public final class EnvironmentLoader {

    private EnvironmentLoader() {
    }

    public static AppEnvironment load(Application application) {
        return new AppEnvironment() {
            @Override
            public void onResult(Object result) {
                LogUtils.logDebug("forwarded to " + application.getPackageName() + ": " + result);
            }
        };
    }
}

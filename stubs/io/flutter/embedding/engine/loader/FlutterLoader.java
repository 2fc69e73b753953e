// Stand-in for the Flutter engine's loader: startInitialization(Context) keeps the application context, which the
// example host takes from it.
package io.flutter.embedding.engine.loader;

import android.content.Context;

public final class FlutterLoader {

    private volatile Context applicationContext;

    public void startInitialization(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** The context that startInitialization(Context) kept, or null before the initialisation started. */
    public Context applicationContext() {
        return applicationContext;
    }
}

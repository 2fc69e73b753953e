// Stand-in for the Flutter engine's loader entry that ClientApplication starts: the engine cannot
// run here. e() is the one instance, c() its loader, and l(Context) starts the initialisation by
// keeping the application context, which the example host takes from it.
package v2;

import android.content.Context;

public final class a_2 {

    private static final a_2 INSTANCE = new a_2();

    private final Loader loader = new Loader();

    public static a_2 e() {
        return INSTANCE;
    }

    public Loader c() {
        return loader;
    }

    public static final class Loader {

        private volatile Context applicationContext;

        public void l(Context context) {
            applicationContext = context.getApplicationContext();
        }

        /** The context that l(Context) kept, or null before the initialisation started. */
        public Context applicationContext() {
            return applicationContext;
        }
    }
}

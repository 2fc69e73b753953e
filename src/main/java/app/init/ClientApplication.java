package app.init;

import android.app.Activity;
import android.app.Application;

import v2.a_2;

/**
 * Runs only after super.onCreate() has finished, then passes this application into the a_2 chain.
 */
public class ClientApplication extends Application {


    private Activity currentActivity = null;


    @Override
    public void onCreate() {
        super.onCreate();

        a_2.e().c().l(this);
    }


}

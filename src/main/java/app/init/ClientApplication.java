package app.init;

import android.app.Activity;
import android.app.Application;

import io.flutter.FlutterInjector;

/**
 * Runs only after super.onCreate() has finished, then starts the Flutter loader with this application.
 */
public class ClientApplication extends Application {


    private Activity currentActivity = null;


    @Override
    public void onCreate() {
        super.onCreate();

        FlutterInjector.instance().flutterLoader().startInitialization(this);
    }


}

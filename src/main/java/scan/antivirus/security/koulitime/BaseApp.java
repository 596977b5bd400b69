/*
 * Starts Crashlytics crash reporting through Fabric when the application process is created, then
 * stores itself in a static field.
 */
package scan.antivirus.security.koulitime;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class BaseApp extends Application {

    private static BaseApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        instance = this;
    }
}

/*
 * Application subclass whose onCreate runs only the default startup.
 */
package com.example.aweseed_flutter;

import android.app.Application;

public final class MyApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}

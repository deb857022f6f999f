/*
 * Enables MultiDex before the base context is used and, on creation, registers shared services
 * (exception handler, settings, toaster, simulation helper) in the Lookup registry so other code
 * can fetch them by class.
 */
package com.torrirex;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import apputils.Lookup;
import apputils.Toaster;

import com.torrirex.locsharing.ExceptionHandler;
import com.torrirex.locsharing.simulation.SimulationHelper;
import com.torrirex.settings.applicationsettings.ApplicationSettings;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Lookup lookup = Lookup.getInstance();
        lookup.put(new ExceptionHandler(this));
        lookup.put(new ApplicationSettings(this));
        lookup.put(new Toaster(this));
        lookup.put(new SimulationHelper(this));
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so secondary dex files are loaded before any
        // registered class is created.
        MultiDex.install(this);
    }
}

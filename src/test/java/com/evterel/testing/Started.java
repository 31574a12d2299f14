package com.evterel.testing;

import android.app.Activity;
import android.content.Intent;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens a test starts: each is paused, stopped and destroyed after the test, as a device
 * winds down the screens it leaves.
 */
public class Started extends ExternalResource {

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** Keeps the controller, to be wound down after the test. */
    public <T extends Activity> ActivityController<T> add(ActivityController<T> controller) {
        controllers.add(controller);
        return controller;
    }

    /** The screen, built for the intent and set up. */
    public <T extends Activity> T start(Class<T> type, Intent intent) {
        return add(Robolectric.buildActivity(type, intent).setup()).get();
    }

    @Override
    protected void after() {
        for (ActivityController<?> controller : controllers) controller.pause().stop().destroy();
    }
}

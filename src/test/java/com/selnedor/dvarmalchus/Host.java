package com.selnedor.dvarmalchus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.robolectric.RuntimeEnvironment;

import com.selnedor.dvarmalchus.services.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * What a device does for the app and Robolectric leaves to the test: binding a service hands the
 * activity the service's own binder.
 */
public final class Host {

    public static void bindPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.onBind(null));
    }

    public static ActivityController<MainActivity> startMain() {
        bindPlayerService();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }
}

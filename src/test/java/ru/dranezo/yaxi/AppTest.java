package ru.dranezo.yaxi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.class_my.MySound;
import ru.dranezo.class_my.StateModesOrder;
import ru.dranezo.class_my.StatusOrder;
import ru.dranezo.class_my.Taximeter;
import ru.dranezo.standin.YaxiServers;

/**
 * Runs the app as its host does: the stand-in servers, StartApplication, MainActivity, and each
 * service the app starts; the main looper runs until what a test waits for holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected YaxiServers servers;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ServiceTaximeter> meters = new ArrayList<>();

    @Before
    public void resetWorld() {
        servers = YaxiServers.start();
        servers.reset();
        MyGlobal.webSocket = null;
        MyGlobal.connectInternetStatus = false;
        MyGlobal.lunch = false;
        MyGlobal.myLocation = null;
        MyGlobal.mySpeed = 0;
        MyGlobal.listFreeOrder = null;
        MyGlobal.listMyOrder = null;
        MyGlobal.listChatMess = null;
        MyGlobal.lastTime = "";
        MyGlobal.lastMessage = "";
        MyGlobal.settingLogin = MyGlobal.settingMap = MyGlobal.settingServer = MyGlobal.settingTaxiProvider = false;
        StateModesOrder.newOrder = StateModesOrder.currentOrder = null;
        StateModesOrder.statusOrder = new StatusOrder();
        StateModesOrder.currentTaximeter = new Taximeter();
        StateModesOrder.baseReg = "0";
        StateModesOrder.countFreeOrder = StateModesOrder.countMyOrder = StateModesOrder.numerOnBase = 0;
        StateModesOrder.isChangeCountFreeOrder = StateModesOrder.isChangeNumerOnBase = false;
        StateModesOrder.isRoute = StateModesOrder.isTaximeter = StateModesOrder.isMeter = StateModesOrder.isStay = false;
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
    }

    /** No event of a test may reach the next: the taximeter's last tick and the socket's close are awaited. */
    @After
    public void stopServices() throws InterruptedException {
        boolean connected = MyGlobal.connectInternetStatus;
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        services.clear();
        for (ServiceTaximeter meter : meters) {
            if (meter.thread != null) meter.thread.thread.join(3000);
        }
        for (int i = 0; connected && MyGlobal.connectInternetStatus && i < 750; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The driver's settings as Settings stores them, then the app started from the launcher. */
    protected MainActivity launch(String login, String key, String codeTaxi) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("idMoto", login).putString("idKey", key).putString("codeTaxi", codeTaxi).commit();
        RuntimeEnvironment.getApplication().onCreate();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Logged in as driver 101 with the bases and tariffs fetched. */
    protected MainActivity loggedIn() {
        launch("101", "1111", "1");
        waitFor(() -> MyGlobal.listTariff != null && !MyGlobal.listTariff.isEmpty()
                && MyGlobal.listBase != null && !MyGlobal.listBase.isEmpty());
        return activity;
    }

    /** Runs the main looper and the services until the condition holds, for at most 15 s. */
    protected void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 750; i++) {
            // what is already posted runs before a service starts, as on a device
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** The messages of that action the dispatch server received, once there are at least count. */
    protected List<JSONObject> awaitReceived(String action, int count) {
        waitFor(() -> servers.received(action).size() >= count);
        return servers.received(action);
    }

    /** Stopping and starting services is the host's part: Robolectric only records it. */
    @SuppressWarnings("unchecked")
    protected void runServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) service.destroy();
        }
        while ((intent = app.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            try {
                if (service == null) {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, service);
                    if (service.get() instanceof ServiceTaximeter) meters.add((ServiceTaximeter) service.get());
                }
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    private long fixNanos;

    /** A GPS fix as Android's LocationManager delivers it, a second after the last, so its 1 s interval lets it through. */
    protected void gpsFix(double latitude, double longitude, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(fixNanos += 2_000_000_000L);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .simulateLocation(location);
        waitFor(() -> true);
    }

    protected View screen() {
        return activity.screenFragment.getView();
    }

    protected View screen(int id) {
        return screen().findViewById(id);
    }

    /** The child menu open in the screen's R.id.menu_fragment. */
    protected Fragment menu() {
        return activity.screenFragment.getChildFragmentManager().findFragmentById(R.id.menu_fragment);
    }

    protected void tap(View root, int id) {
        root.findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** Whether MainActivity's sound pool played that clip (MySound keeps the pool private). */
    protected boolean played(int rawId) throws Exception {
        Field pool = MySound.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(activity.mySound)).wasResourcePlayed(rawId);
    }

    protected void click(int id) {
        View view = activity.findViewById(id);
        if (view == null) fail("no view " + id);
        view.performClick();
        waitFor(() -> true);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

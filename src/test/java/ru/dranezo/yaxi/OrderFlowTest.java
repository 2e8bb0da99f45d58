package ru.dranezo.yaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.dranezo.adapter.OrderHistory;
import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.class_my.ProcessingSockets;
import ru.dranezo.class_my.StateModesOrder;
import ru.dranezo.fragment.AtPlaceFragment;
import ru.dranezo.fragment.CompleteFragment;
import ru.dranezo.fragment.MainFragment;
import ru.dranezo.fragment.NewOrderFragment;
import ru.dranezo.fragment.WithClientFragment;
import ru.dranezo.fragment_list.BorderListFragment;
import ru.dranezo.fragment_map.MapOsmFragment;
import ru.dranezo.fragment_map.MapYandexFragment;
import ru.dranezo.standin.YaxiServers;

public class OrderFlowTest extends AppTest {
    private static final double LAT = 55.75, LNG = 37.62, KM = 1 / 111.2, CLIENT = LAT + 5 * KM;
    private static final String ADDRESS = "ул. Тестовая, 1";
    private static final String WINDOWS_VISIBLE = "robolectric.areWindowsMarkedVisible";

    /** Windows shown as on a device: a Chronometer in a hidden window does not tick. */
    @Before
    public void showWindows() {
        System.setProperty(WINDOWS_VISIBLE, "true");
    }

    @After
    public void hideWindows() {
        System.clearProperty(WINDOWS_VISIBLE);
    }

    @Test
    public void offerShowsTheRouteAndTakeOpensAtPlace() throws Exception {
        String id = offer();
        assertEquals(id, awaitReceived("IReceivedOrder", 1).get(0).getString("id"));
        assertEquals(ADDRESS, screenText(R.id.t_address));
        assertEquals("Эконом", screenText(R.id.t_tariff));
        waitFor(() -> screen(R.id.ll_timer).getVisibility() == View.VISIBLE);
        float[] metres = new float[1];
        Location.distanceBetween(LAT, LNG, CLIENT, LNG, metres);
        assertEquals(metres[0] / 1000, Double.parseDouble(screenText(R.id.t_distance)), metres[0] / 100000);
        assertEquals(metres[0] / (YaxiServers.CITY_SPEED_KMH / 3.6), seconds(screenText(R.id.t_timer)), 5);

        click(R.id.b_take);
        JSONObject apply = awaitReceived("ApplyOrder", 1).get(0);
        assertEquals(id, apply.getString("id"));
        waitFor(() -> activity.screenFragment instanceof AtPlaceFragment);
        assertEquals(id, StateModesOrder.currentOrder.id);
        assertEquals(ADDRESS, screenText(R.id.t_address));
    }

    @Test
    public void atPlaceWaitsRecallsAndStartsTheRide() throws Exception {
        String id = taken();
        click(R.id.b_onPlace);
        assertEquals(id, awaitReceived("OnPlace", 1).get(0).getString("id"));
        assertEquals(View.VISIBLE, screen(R.id.ll_waiting).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("0:00:05", screenText(R.id.t_time_waiting));
        assertEquals(5, StateModesOrder.statusOrder.timeStayClientSecond);

        click(R.id.b_reCall);
        assertEquals(id, awaitReceived("Recall", 1).get(0).getString("id"));
        click(R.id.b_onClient);
        assertEquals(id, awaitReceived("OnClient", 1).get(0).getString("id"));
        assertTrue(activity.screenFragment instanceof WithClientFragment);
        waitFor(() -> StateModesOrder.isTaximeter);
        assertTrue(services.containsKey(ServiceTaximeter.class.getName()));
    }

    @Test
    public void rideCountsDistanceFareAndWaiting() throws Exception {
        riding();
        waitFor(() -> screenText(R.id.t_taximeter).equals("150"));
        float toClient = StateModesOrder.statusOrder.distanceRoute;
        assertEquals(0, StateModesOrder.statusOrder.distancePay, 0);
        fix(CLIENT + 3.5 * KM, LNG, 15);
        float free = StateModesOrder.statusOrder.distancePay;
        assertEquals(3.5, free, 0.05);
        assertEquals(toClient + free, StateModesOrder.statusOrder.distanceRoute, 1e-4);
        long tick = StateModesOrder.statusOrder.timeMeterSecond;
        waitFor(() -> StateModesOrder.statusOrder.timeMeterSecond >= tick + 2);
        assertEquals(150, StateModesOrder.statusOrder.taximeter);

        fix(CLIENT + 5.5 * KM, LNG, 15);
        float paid = StateModesOrder.statusOrder.distancePay;
        assertEquals(5.5, paid, 0.05);
        int fare = (int) (150 + 22 * (double) (paid - free));
        waitFor(() -> StateModesOrder.statusOrder.taximeter == fare);
        // the thread stores the fare before its 3001 reaches the screen
        waitFor(() -> screenText(R.id.t_taximeter).equals("" + fare));
        assertFalse(StateModesOrder.isStay);

        fix(CLIENT + 5.5 * KM, LNG, 1);
        waitFor(() -> StateModesOrder.isStay);
        // the thread sets isStay before its 3002 reaches the screen
        waitFor(() -> ((ToggleButton) screen(R.id.tB_waiting)).isChecked());
    }

    @Test
    public void panelChangesTheTariffAndItsPrices() throws Exception {
        String id = riding();
        click(R.id.b_tariff);
        tapRow(1);
        JSONObject change = awaitReceived("SendChangeTariff", 1).get(0);
        assertEquals(id, change.getString("id"));
        assertEquals("2", change.getString("idTariff"));
        assertEquals("Комфорт", screenText(R.id.t_tariff));
        assertEquals(30, StateModesOrder.currentTaximeter.priceKm, 1e-9);
        assertEquals(12 / 60.0, StateModesOrder.currentTaximeter.priceTimeWaiting, 1e-9);
    }

    @Test
    public void secondOrderReplacesTheCurrentOrder() throws Exception {
        String id = riding();
        click(R.id.b_second_order);
        tapRow(2);
        JSONObject second = awaitReceived("Get2Order", 1).get(0);
        assertEquals(id, second.getString("id"));
        assertEquals("3", second.getString("idTariff"));
        assertTrue(second.has("distanceRoute") && second.has("timeMeterSecond") && second.has("timeToClient"));
        waitFor(() -> !id.equals(StateModesOrder.currentOrder.id));
        assertEquals("Межгород", StateModesOrder.currentOrder.tariff);
        assertEquals("Межгород", screenText(R.id.t_tariff));
    }

    @Test
    public void completeSendsTheMetricsAndShowsTheServersCost() throws Exception {
        String id = riding();
        assertTrue(MyGlobal.dataBase.getOrderHistoryList().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("0:00:03", screenText(R.id.t_timer));
        waitFor(() -> StateModesOrder.statusOrder.timeMeterSecond > 3);

        click(R.id.b_complete);
        JSONObject end = awaitReceived("TheEndOrder", 1).get(0);
        assertEquals(id, end.getString("id"));
        assertEquals(StateModesOrder.statusOrder.distanceRoute, end.getDouble("distanceRoute"), 1e-6);
        assertEquals(1, end.getInt("idTariff"));
        assertTrue(end.getLong("timeMeterSecond") < 60);
        assertTrue(activity.screenFragment instanceof CompleteFragment);
        long shown = seconds(screenText(R.id.t_time));
        assertTrue("trip time " + shown, shown >= 3 && shown < 60);
        List<OrderHistory> rows = MyGlobal.dataBase.getOrderHistoryList();
        assertEquals(Integer.parseInt(id), rows.get(rows.size() - 1).id_order);
        assertEquals(ADDRESS, rows.get(rows.size() - 1).address);

        waitFor(() -> !StateModesOrder.statusOrder.cost.isEmpty());
        assertNotEquals("" + StateModesOrder.statusOrder.taximeter, StateModesOrder.statusOrder.cost);
        assertEquals(StateModesOrder.statusOrder.cost, screenText(R.id.t_price));
        click(R.id.b_done);
        assertTrue(activity.screenFragment instanceof MainFragment);
    }

    @Test
    public void borderOrderStartsTheRide() throws Exception {
        loggedIn();
        click(R.id.b_menu);
        click(R.id.b_border);
        assertTrue(menu() instanceof BorderListFragment);
        tapRow(2);
        assertEquals("3", awaitReceived("GetGoOrder", 1).get(0).getString("id"));
        waitFor(() -> activity.screenFragment instanceof WithClientFragment && StateModesOrder.isTaximeter);
        assertEquals("Межгород", screenText(R.id.t_tariff));
        waitFor(() -> screenText(R.id.t_taximeter).equals("600"));
    }

    @Test
    public void googleMapShowsTheRouteAndIsClearedOnCancel() throws Exception {
        String id = offer();
        waitFor(() -> !googleMap().getPolylines().isEmpty());
        assertEquals(1, googleMap().getMarkers().size());
        assertEquals(CLIENT, googleMap().getMarkers().get(0).getPosition().latitude, 1e-5);
        click(R.id.b_take);
        waitFor(() -> activity.screenFragment instanceof AtPlaceFragment);

        servers.cancelOrder(id, "Клиент отказался");
        waitFor(() -> activity.screenFragment instanceof MainFragment);
        assertTrue(googleMap().getPolylines().isEmpty());
        assertTrue(googleMap().getMarkers().isEmpty());
        assertFalse(StateModesOrder.isRoute);
        assertNull(StateModesOrder.currentOrder);
    }

    @Test
    public void mapModeChoosesYandexOrOsmdroid() {
        mapMode("2");
        assertTrue(activity.mapFragment instanceof MapYandexFragment);
        assertTrue(activity.mapFragment.getView().findViewById(R.id.map_yandex) instanceof ru.yandex.yandexmapkit.MapView);
        controller.pause().stop().destroy();
        mapMode("0");
        assertTrue(activity.mapFragment instanceof MapOsmFragment);
        assertTrue(activity.mapFragment.getView().findViewById(R.id.mapview) instanceof org.osmdroid.views.MapView);
    }

    // ---- the steps of an order, each through the screens

    /** Driver 101 on base 2 with a GPS fix; the dispatcher's new order 5 km north is offered. */
    private String offer() {
        loggedIn();
        fix(LAT, LNG, 15);
        MyGlobal.sendServerMessage(ProcessingSockets.sendSetBase("2"));
        awaitReceived("SetBase", 1);
        String id = servers.createOrder("2", ADDRESS, CLIENT + "," + LNG, "1");
        waitFor(() -> activity.screenFragment instanceof NewOrderFragment);
        return id;
    }

    private String taken() {
        String id = offer();
        click(R.id.b_take);
        waitFor(() -> activity.screenFragment instanceof AtPlaceFragment);
        return id;
    }

    /** Driven the 5 km to the client, who is on board with the taximeter running. */
    private String riding() {
        String id = taken();
        fix(CLIENT, LNG, 15);
        click(R.id.b_onPlace);
        click(R.id.b_onClient);
        waitFor(() -> StateModesOrder.isTaximeter);
        return id;
    }

    private void mapMode(String mode) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("map_mode", mode).commit();
        launch("101", "1111", "1");
    }

    // ---- helpers

    private long fixNanos;

    /** A GPS fix a second after the previous one, so LocationManager's 1 s interval lets it through. */
    private void fix(double lat, double lng, float speed) {
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(fixNanos += 2_000_000_000L);
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.location.LocationManager.class)).simulateLocation(location);
        waitFor(() -> true);
    }

    private String screenText(int id) {
        return ((TextView) screen(id)).getText().toString();
    }

    /** A tap on a row of the tariff list open in the screen's menu. */
    private void tapRow(int position) {
        ListView list = ((ListFragment) menu()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitFor(() -> true);
    }

    private GoogleMap googleMap() {
        return ((SupportMapFragment) activity.mapFragment.getFragmentManager()
                .findFragmentById(R.id.google_map)).getMap();
    }

    /** "h:mm:ss" as seconds. */
    private static long seconds(String clock) {
        String[] p = clock.split(":");
        return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Long.parseLong(p[2]);
    }
}

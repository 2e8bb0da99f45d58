/*
 * Walks one order through the app's screens under Robolectric: the server side offers it, the
 * driver takes it, arrives, rides with the taximeter running, changes the tariff, swaps it for a
 * second order and completes it, plus a border order, a dispatcher's cancel and the route on each
 * map mode. The private steps build on one another: offer logs in, sets a position and base 2 and
 * waits for NewOrderFragment; taken goes on to AtPlaceFragment; riding puts the car at the client
 * and waits for the taximeter. Tests read both the screen and the static state in StateModesOrder
 * and MyGlobal. They wait with waitFor or by idling the main Looper, because socket replies and
 * taximeter counts reach the main thread later.
 */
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
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import ru.dranezo.adapter.OrderHistory;
import ru.dranezo.class_my.Constants;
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
    /**
     * KM is one kilometre expressed in degrees of latitude, so CLIENT lies about 5 km due north of
     * the start point; gpsFix calls add multiples of KM to move the car along that same line.
     */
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
        // Cleared after each test so that the property set in showWindows does not carry over to
        // other test classes run in the same JVM.
        System.clearProperty(WINDOWS_VISIBLE);
    }

    @Test
    public void offerShowsTheRouteAndTakeOpensAtPlace() throws Exception {
        String id = offer();
        // The app answers the offer with IReceivedOrder, and the first such message logged by the
        // servers carries the offered id.
        assertEquals(id, awaitReceived("IReceivedOrder", 1).get(0).getString("id"));
        assertEquals(ADDRESS, screenText(R.id.t_address));
        assertEquals("Эконом", screenText(R.id.t_tariff));
        routeShown();

        click(R.id.b_take);
        JSONObject apply = awaitReceived("ApplyOrder", 1).get(0);
        assertEquals(id, apply.getString("id"));
        // The switch to AtPlaceFragment follows the server's reply to ApplyOrder, so it is waited
        // for rather than asserted at once.
        waitFor(() -> activity.screenFragment instanceof AtPlaceFragment);
        assertEquals(id, StateModesOrder.currentOrder.id);
        assertEquals(ADDRESS, screenText(R.id.t_address));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measures: captions on one line
    public void atPlaceWaitsRecallsAndStartsTheRide() throws Exception {
        String id = taken();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the screen made again: the time to the client counts on
        activity.onServiceEvent(Constants.STATUS_I_CAN_TAKE_ORDER);
        waitFor(() -> true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two seconds before the rebuild plus one after make at least 3 only if the time to the
        // client carried over the rebuild instead of starting again from zero.
        assertTrue(StateModesOrder.statusOrder.timeToClient >= 3);
        click(R.id.b_onPlace);
        assertEquals(id, awaitReceived("OnPlace", 1).get(0).getString("id"));
        // Under native graphics the text is really measured, so a line count of 1 shows that the
        // caption fits on a single line.
        assertEquals(1, ((TextView) screen(R.id.b_reCall)).getLineCount());
        assertEquals(View.VISIBLE, screen(R.id.ll_waiting).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100)); // a drawn frame may come first
        assertEquals("0:00:05", screenText(R.id.t_time_waiting));
        // The stored waiting seconds agree with the 5 shown as h:mm:ss on the screen.
        assertEquals(5, StateModesOrder.statusOrder.timeStayClientSecond);

        click(R.id.b_reCall);
        assertEquals(id, awaitReceived("Recall", 1).get(0).getString("id"));
        click(R.id.b_onClient);
        assertEquals(id, awaitReceived("OnClient", 1).get(0).getString("id"));
        assertTrue(activity.screenFragment instanceof WithClientFragment);
        // The taximeter service starts after the switch to WithClientFragment, so isTaximeter is
        // waited for before the test looks for ServiceTaximeter among the started services.
        waitFor(() -> StateModesOrder.isTaximeter);
        assertTrue(services.containsKey(ServiceTaximeter.class.getName()));
        assertEquals(1, ((TextView) screen(R.id.b_complete)).getLineCount());
    }

    @Test
    public void rideCountsDistanceFareAndWaitingAlsoOffline() throws Exception {
        riding();
        // Before any distance is paid, the screen shows the tariff's start price of 150.
        waitFor(() -> screenText(R.id.t_taximeter).equals("150"));
        float toClient = StateModesOrder.statusOrder.distanceRoute;
        assertEquals(0, StateModesOrder.statusOrder.distancePay, 0);
        // Driving 3.5 km past the client adds 3.5 km to distancePay, and distanceRoute grows by
        // the same amount on top of the 5 km already driven to the client.
        gpsFix(CLIENT + 3.5 * KM, LNG, 15);
        float free = StateModesOrder.statusOrder.distancePay;
        assertEquals(3.5, free, 0.05);
        assertEquals(toClient + free, StateModesOrder.statusOrder.distanceRoute, 1e-4);
        long tick = StateModesOrder.statusOrder.timeMeterSecond;
        waitFor(() -> StateModesOrder.statusOrder.timeMeterSecond >= tick + 2);
        // After two more taximeter ticks the fare is still the 150 start price, so those first 3.5
        // km were not charged.
        assertEquals(150, StateModesOrder.statusOrder.taximeter);

        // the connection lost: the taximeter counts on
        MyGlobal.webSocket.disconnect();
        gpsFix(CLIENT + 5.5 * KM, LNG, 15);
        float paid = StateModesOrder.statusOrder.distancePay;
        assertEquals(5.5, paid, 0.05);
        // Only the distance past the first 3.5 km is charged, at 22 a km: with paid near 5.5 and
        // free near 3.5 the fare is (int)(150 + 22 * 2.0) = 194.
        int fare = (int) (150 + 22 * (double) (paid - free));
        waitFor(() -> StateModesOrder.statusOrder.taximeter == fare);
        // the thread stores the fare before its 3001 reaches the screen
        waitFor(() -> screenText(R.id.t_taximeter).equals("" + fare));
        assertFalse(StateModesOrder.isStay);

        // A position at the same spot with the third argument at 1 instead of 15 makes the
        // taximeter count the car as standing.
        gpsFix(CLIENT + 5.5 * KM, LNG, 1);
        waitFor(() -> StateModesOrder.isStay);
        // the thread sets isStay before its 3002 reaches the screen
        waitFor(() -> ((ToggleButton) screen(R.id.tB_waiting)).isChecked());
        // That stop is counted once in pointStayPlus.
        assertEquals(1, StateModesOrder.statusOrder.pointStayPlus);
    }

    @Test
    public void rideScreenShowsTheStartPriceAndMadeAgainResumesItsTimers() throws Exception {
        taken();
        // The car is placed at the client and left standing still, before any screen shows the
        // ride.
        gpsFix(CLIENT, LNG, 1);
        // before the taximeter's first count: the tariff's start price
        activity.showWithClient();
        waitFor(() -> true);
        assertEquals("150", screenText(R.id.t_taximeter));
        // Started only after the screen exists: with the car standing still, the waiting toggle
        // turns on.
        activity.initServiceTaximeter();
        waitFor(() -> ((ToggleButton) screen(R.id.tB_waiting)).isChecked());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Both counters are recorded here so the check after the rebuild can show that they went
        // on rather than starting again.
        long route = StateModesOrder.statusOrder.timeMeterSecond, stay = StateModesOrder.statusOrder.timeStaySecond;
        assertTrue(stay >= 3);

        activity.showWithClient();
        waitFor(() -> true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(StateModesOrder.statusOrder.timeMeterSecond >= route + 2);
        assertTrue(StateModesOrder.statusOrder.timeStaySecond >= stay + 2);
    }

    @Test
    public void panelChangesTheTariffAndItsPrices() throws Exception {
        String id = riding();
        click(R.id.b_tariff);
        // the list runs up to the internet indicator, not under it
        assertTrue(activity.findViewById(R.id.screen_container).getTop() >= activity.findViewById(R.id.i_internet).getBottom());
        // Row 1 is the second tariff, sent as idTariff 2.
        tapRow(1);
        JSONObject change = awaitReceived("SendChangeTariff", 1).get(0);
        assertEquals(id, change.getString("id"));
        assertEquals("2", change.getString("idTariff"));
        assertEquals("Комфорт", screenText(R.id.t_tariff));
        assertEquals(30, StateModesOrder.currentTaximeter.priceKm, 1e-9);
        // The waiting price is held per second: the asserted per-minute 12 becomes 12 / 60 = 0.2.
        assertEquals(12 / 60.0, StateModesOrder.currentTaximeter.priceTimeWaiting, 1e-9);
    }

    @Test
    public void secondOrderReplacesTheCurrentOrder() throws Exception {
        String id = riding();
        click(R.id.b_second_order);
        // Row 2 is the third tariff, which the request carries as idTariff 3.
        tapRow(2);
        JSONObject second = awaitReceived("Get2Order", 1).get(0);
        assertEquals(id, second.getString("id"));
        assertEquals("3", second.getString("idTariff"));
        // The request carries the current ride's metrics so that the server can settle the first
        // order.
        assertTrue(second.has("distanceRoute") && second.has("timeMeterSecond") && second.has("timeToClient"));
        // The current order is replaced by the one the server answers with, whose id differs from
        // the first.
        waitFor(() -> !id.equals(StateModesOrder.currentOrder.id));
        assertEquals("Межгород", StateModesOrder.currentOrder.tariff);
        assertEquals("Межгород", screenText(R.id.t_tariff));
    }

    @Test
    public void completeSendsTheMetricsAndShowsTheServersCost() throws Exception {
        String id = riding();
        // The history starts empty, so the last row checked below can only come from this ride.
        assertTrue(MyGlobal.dataBase.getOrderHistoryList().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("0:00:03", screenText(R.id.t_timer));
        // The taximeter thread counts on its own schedule, so its seconds are waited for
        // separately from the on-screen timer.
        waitFor(() -> StateModesOrder.statusOrder.timeMeterSecond > 3);

        click(R.id.b_complete);
        JSONObject end = awaitReceived("TheEndOrder", 1).get(0);
        assertEquals(id, end.getString("id"));
        assertEquals(StateModesOrder.statusOrder.distanceRoute, end.getDouble("distanceRoute"), 1e-6);
        assertEquals(1, end.getInt("idTariff"));
        assertTrue(end.getLong("timeMeterSecond") < 60);
        assertTrue(activity.screenFragment instanceof CompleteFragment);
        // seconds turns the h:mm:ss trip time into a number, for example "0:00:04" into 4.
        long shown = seconds(screenText(R.id.t_time));
        assertTrue("trip time " + shown, shown >= 3 && shown < 60);
        List<OrderHistory> rows = MyGlobal.dataBase.getOrderHistoryList();
        // The completed order is stored as the last history row, with its id parsed as an int.
        assertEquals(Integer.parseInt(id), rows.get(rows.size() - 1).id_order);
        assertEquals(ADDRESS, rows.get(rows.size() - 1).address);

        // The cost arrives from the server after the completion, so it is empty until the reply
        // has been handled.
        waitFor(() -> !StateModesOrder.statusOrder.cost.isEmpty());
        // A cost that differs from the taximeter's own fare shows that the screen displays the
        // server's figure.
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
        // The third border row is order 3, which the app asks for with GetGoOrder.
        tapRow(2);
        assertEquals("3", awaitReceived("GetGoOrder", 1).get(0).getString("id"));
        waitFor(() -> activity.screenFragment instanceof WithClientFragment && StateModesOrder.isTaximeter);
        assertEquals("Межгород", screenText(R.id.t_tariff));
        // Межгород's start price of 600 is the first fare shown.
        waitFor(() -> screenText(R.id.t_taximeter).equals("600"));
    }

    @Test
    public void googleMapShowsTheClientAndTheDispatchersCancelClearsIt() throws Exception {
        String id = offer();
        // The client's marker is set once the offer's coordinates reach the map fragment.
        waitFor(() -> activity.mapFragment.latLngClient != null);
        assertEquals(CLIENT, activity.mapFragment.latLngClient.latitude, 1e-5);
        click(R.id.b_take);
        waitFor(() -> activity.screenFragment instanceof AtPlaceFragment);
        assertTrue(StateModesOrder.isRoute);

        // The servers cancel the taken order with a reason, and the app must show that reason as a
        // toast, play the cancel sound and clear the route, the marker and the current order.
        servers.cancelOrder(id, "Клиент отменил заказ");
        waitFor(() -> activity.screenFragment instanceof MainFragment);
        assertNull(activity.mapFragment.latLngClient);
        assertFalse(StateModesOrder.isRoute);
        assertNull(StateModesOrder.currentOrder);
        assertTrue(ShadowToast.showedToast("Клиент отменил заказ"));
        assertTrue(played(R.raw.cancelorder));
    }

    @Test
    public void yandexMapAsksTheRouteAndMarksTheClient() {
        routeOnMap("2", MapYandexFragment.class);
    }

    @Test
    public void osmdroidMapAsksTheRouteAndMarksTheClient() {
        routeOnMap("0", MapOsmFragment.class);
    }

    // ---- the steps of an order, each through the screens

    /** Driver 101 on base 2 with a GPS fix; the dispatcher's new order 5 km north is offered. */
    private String offer() {
        loggedIn();
        gpsFix(LAT, LNG, 15);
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
        gpsFix(CLIENT, LNG, 15);
        click(R.id.b_onPlace);
        click(R.id.b_onClient);
        waitFor(() -> StateModesOrder.isTaximeter);
        return id;
    }

    /** In that map mode the offer's route is asked for and the client marked, until it is refused. */
    private void routeOnMap(String mode, Class<?> map) {
        // commit writes the preference at once, so the map mode is already in place when offer
        // builds the map fragment.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("map_mode", mode).commit();
        offer();
        assertTrue(map.isInstance(activity.mapFragment));
        routeShown();
        assertEquals(CLIENT, activity.mapFragment.latLngClient.latitude, 1e-5);
        click(R.id.b_refuse);
        assertNull(activity.mapFragment.latLngClient);
    }

    /** The order screen shows the 5 km to the client, in km, and the time at city speed. */
    private void routeShown() {
        waitFor(() -> screen(R.id.ll_timer).getVisibility() == View.VISIBLE);
        float[] metres = new float[1];
        Location.distanceBetween(LAT, LNG, CLIENT, LNG, metres);
        // The tolerance is 1% of the expected value: for about 5000 m the screen must show 5.0 km,
        // give or take 0.05.
        assertEquals(metres[0] / 1000, Double.parseDouble(screenText(R.id.t_distance)), metres[0] / 100000);
        ViewGroup row = (ViewGroup) screen(R.id.t_distance).getParent();
        // The unit label is the view right after the distance in the same row.
        assertEquals("км", ((TextView) row.getChildAt(row.indexOfChild(screen(R.id.t_distance)) + 1)).getText().toString());
        // CITY_SPEED_KMH / 3.6 is the speed in metres a second; 5000 m at 36 km/h, for example, is
        // 500 s, and the shown time must lie within 5 s of it.
        assertEquals(metres[0] / (YaxiServers.CITY_SPEED_KMH / 3.6), seconds(screenText(R.id.t_timer)), 5);
    }

    // ---- helpers

    private String screenText(int id) {
        return ((TextView) screen(id)).getText().toString();
    }

    /** A tap on a row of the tariff list open in the screen's menu. */
    private void tapRow(int position) {
        ListView list = ((ListFragment) menu()).getListView();
        // The row view is built from the adapter and its position is passed as both position and
        // id, so the list's item-click listener runs as it would for a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        waitFor(() -> true);
    }

    /** "h:mm:ss" as seconds. */
    private static long seconds(String clock) {
        String[] p = clock.split(":");
        // For example, "1:02:03" gives 1 * 3600 + 2 * 60 + 3 = 3723.
        return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Long.parseLong(p[2]);
    }
}

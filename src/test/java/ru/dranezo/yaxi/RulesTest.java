/*
 * Checks single rules one at a time under Robolectric, mostly by setting the static state in
 * MyGlobal and StateModesOrder directly and then calling one class. The taximeter tests run the
 * real ServiceTaximeter through a ServiceController; stopTaximeter destroys it after each test and
 * joins its thread, so that counts do not spill into later tests. One login test relaunches the
 * activity to compare what the servers received on both logins. The route tests call the route
 * handlers and, in one case, stop and restart the servers from the base class.
 */
package ru.dranezo.yaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import ru.dranezo.adapter.Bases;
import ru.dranezo.adapter.ListMyAdapter;
import ru.dranezo.adapter.NewOrder;
import ru.dranezo.adapter.Tariff;
import ru.dranezo.class_map.GoogleMapRouteHandler;
import ru.dranezo.class_map.MapOnRouteCalcCompleted;
import ru.dranezo.class_map.MapRouteHandler;
import ru.dranezo.class_map.OsmMapRouteHandler;
import ru.dranezo.class_my.Constants.MapModeFragment;
import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.class_my.ProcessingSockets;
import ru.dranezo.class_my.StateModesOrder;
import ru.dranezo.class_my.StatusOrder;
import ru.dranezo.class_my.Taximeter;
import ru.dranezo.standin.YaxiServers;

/** The rules the jobs rest on: fare, base position, list hashes, parsing defaults, route, decline, map mode. */
public class RulesTest extends AppTest {
    /** 150 start, 3 free km then 22 a km, 5 free minutes to the client, 3 in the trip, then 30 a minute. */
    private static final String TARIFF = "{\"id\":\"1\",\"name\":\"Эконом\",\"priceStart\":150,\"freeKm\":3,"
            + "\"priceKm\":22,\"freeTimeWaiting\":5,\"addTimeWaiting\":3,\"priceTimeWaiting\":30}";

    /**
     * Stays null in tests that do not start the service, and stopTaximeter then does nothing.
     */
    private ServiceController<ServiceTaximeter> taximeter;

    @After
    public void stopTaximeter() throws InterruptedException {
        if (taximeter == null) return;
        taximeter.destroy();
        // its thread sleeps up to a second before it sees the stop: no tick may leak into the next test
        taximeter.get().thread.thread.join(3000);
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    /** The ride's taximeter as the host runs it, for order 5 of the tariff above. */
    private StatusOrder startTaximeter() throws Exception {
        // The tariff list is set before the order is made, because NewOrder looks up its tariff in
        // MyGlobal.listTariff by idTariff.
        MyGlobal.listTariff = Arrays.asList(new Tariff(json(TARIFF)));
        StateModesOrder.currentOrder = new NewOrder(json("{\"id\":\"5\",\"idTariff\":\"1\"}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceTaximeter.class);
        // The service is created and then given one start command, with flags 0 and start id 1.
        taximeter = Robolectric.buildService(ServiceTaximeter.class, intent).create().startCommand(0, 1);
        return StateModesOrder.statusOrder;
    }

    @Test
    public void taximeterCountsWholeSeconds() throws Exception {
        long started = System.currentTimeMillis();
        StatusOrder status = startTaximeter();
        waitFor(() -> status.timeMeterSecond >= 3);
        long seconds = (System.currentTimeMillis() - started) / 1000;
        // A count in whole seconds may be at most one ahead of the wall-clock seconds since the
        // start, so the count never runs fast.
        assertTrue("trip seconds " + status.timeMeterSecond + " in " + seconds + " s", status.timeMeterSecond <= seconds + 1);
    }

    @Test
    public void taximeterChargesWaitingPastTheFreeWaiting() throws Exception {
        StatusOrder status = StateModesOrder.statusOrder;
        // 100 s of client waiting is within the 5 free minutes, so all 3 free minutes (180 s) of
        // trip waiting remain, and 170 s of trip waiting is still free: the fare stays 150.
        status.timeStayClientSecond = 100;
        status.timeStaySecond = 170;
        startTaximeter();
        waitFor(() -> status.taximeter == 150);
        status.timeStaySecond = 300;
        waitFor(() -> status.taximeter != 150);
        // 120 s past the 180 free ones at 30 a minute
        assertEquals(150 + 60, status.taximeter);
    }

    @Test
    public void freeWaitingIsOverByWhatTheClientWaitingLeft() {
        Taximeter t = new Taximeter();
        t.freeTimeClientWaiting = 5;
        t.addTimeWaiting = 3;
        // fast to the client (at most 300 s): only trip waiting past 180 s is over
        assertEquals(0, t.freeTimeIsOver(100, 179));
        // 200 - 180 = 20 s over.
        assertEquals(20, t.freeTimeIsOver(100, 200));
        assertEquals(180, t.getFreeTime(100));
        // long to the client (over 300 + 180 s): what is beyond is over, whatever the trip waiting
        assertEquals(120, t.freeTimeIsOver(600, 50));
        assertEquals(0, t.getFreeTime(600));
        // partly: client waiting past 300 s eats into the 180 s
        assertEquals(0, t.freeTimeIsOver(400, 79));
        // 400 - 300 = 100 s already used leaves 180 - 100 = 80 free, so 100 s of trip waiting is
        // 20 over and 79 s is none.
        assertEquals(20, t.freeTimeIsOver(400, 100));
        assertEquals(80, t.getFreeTime(400));
    }

    @Test
    public void basePositionsForAnotherListOfBasesAreRefused() throws Exception {
        MyGlobal.idMoto = "101";
        MyGlobal.listBase = Arrays.asList(new Bases("1", "Центр", "1", ""), new Bases("2", "Вокзал", "", ""));
        StateModesOrder.numerOnBase = 4;
        // The message carries one list against two known bases, so it is refused, and the driver's
        // place and the base's car count stay as they were.
        assertFalse(ProcessingSockets.receiveSayBasePosition(json("{\"bases\":[[101,102,103]]}")));
        assertEquals(4, StateModesOrder.numerOnBase);
        assertEquals("1", MyGlobal.listBase.get(0).countCar);
    }

    @Test
    public void secondLoginWithTheSameHashesAsksForThePricedTariffsOnly() {
        loggedIn();
        awaitReceived("GetGoTariff", 1);
        // The first login asks for base names once.
        assertEquals(1, servers.received("GetBaseName").size());

        controller.pause().stop().destroy();
        // The cached lists are cleared, so anything shown after the second launch has to come from
        // storage or from the servers.
        MyGlobal.listBase = null;
        MyGlobal.listTariff = null;
        StateModesOrder.balans = null;
        launch("101", "1111", "1");
        List<String> names = new ArrayList<>();
        for (Tariff t : MyGlobal.listTariff) names.add(t.name);
        assertEquals(Arrays.asList("Эконом", "Комфорт", "Межгород"), names);
        assertEquals("Вокзал", MyGlobal.listBase.get(1).name);
        // the stored tariffs keep no prices: the server's list brings them
        waitFor(() -> MyGlobal.listTariff.get(1).priceStart == 250);

        waitFor(() -> "1500".equals(StateModesOrder.balans));
        // a message sent after the Connect reply was handled: anything asked before it is logged
        gpsFix(55.75, 37.61, 0);
        awaitReceived("GPS", 1);
        // Both logins connected, but base names were asked for only on the first, while tariffs
        // were asked for on both because they carry the prices.
        assertEquals(2, servers.received("Connect").size());
        assertEquals(1, servers.received("GetBaseName").size());
        assertEquals(2, servers.received("GetGoTariff").size());
    }

    @Test
    public void orderAndTariffFieldsFallBackToEmptyOrZero() throws Exception {
        // A JSON null, a fractional number where an int is read, and text where a number is read
        // all fall back: name becomes "", addTimeWaiting becomes 0 rather than 2, and priceKm
        // becomes 0.
        Tariff bad = new Tariff(json("{\"id\":\"9\",\"name\":null,\"addTimeWaiting\":2.5,\"priceKm\":\"x\"}"));
        assertEquals("", bad.name);
        assertEquals("", bad.price);
        assertEquals(0, bad.addTimeWaiting);
        assertEquals(0, bad.priceKm, 0);

        Tariff econom = new Tariff(json(TARIFF));
        MyGlobal.listTariff = Arrays.asList(econom);
        // "2.5" is not a whole tariff id, so idTariff falls back to 0, and "my" maps to MY_ORDER.
        NewOrder order = new NewOrder(json("{\"id\":\"7\",\"address\":null,\"idTariff\":\"2.5\",\"typeOrder\":\"my\"}"));
        assertEquals("", order.address);
        assertEquals("", order.addressGoogle);
        assertEquals(0, order.idTariff);
        assertEquals(NewOrder.TypeOrder.MY_ORDER, order.typeOrder);

        order = new NewOrder(json("{\"id\":\"8\",\"idTariff\":1,\"typeOrder\":\"new\"}"));
        // A numeric idTariff of 1 finds the very tariff object held in the list.
        assertSame(econom, order.myTariff);
        assertEquals("Эконом", order.tariff);
        assertEquals(NewOrder.TypeOrder.NEW_ORDER, order.typeOrder);

        order = new NewOrder(json("{\"id\":\"9\",\"idTariff\":\"4\"}"));
        // Tariff 4 is not in the list, so the order has no tariff and an empty name, and with no
        // typeOrder it counts as MY_ORDER.
        assertNull(order.myTariff);
        assertEquals("", order.tariff);
        assertEquals(NewOrder.TypeOrder.MY_ORDER, order.typeOrder);
    }

    @Test
    public void routeDistanceIsInKmWithDecimals() throws Exception {
        // The flag is held in a one-element array so the anonymous listener can set it.
        boolean[] done = {false};
        GoogleMapRouteHandler handler = new GoogleMapRouteHandler(new MapOnRouteCalcCompleted() {
            @Override
            public void onRouteCalcBegin() {
            }

            @Override
            public void onRouteCompleted(ArrayList polyline) {
                done[0] = true;
            }
        });
        String from = "55.755814,37.617635", to = "55.778297,37.617635";
        handler.calculateRoute(from, to);
        waitFor(() -> done[0]);
        // getDistance is the service's metres divided by 1000 with nothing rounded, so both values
        // agree to 1e-9.
        assertEquals(directionsMetres(from, to) / 1000.0, handler.getDistance(), 1e-9);
    }

    @Test
    public void routeAskedWhileTheServiceIsDownIsAnsweredEmptyAndTheNextIsDrawn() throws Exception {
        List<ArrayList> answers = new ArrayList<>();
        MapOnRouteCalcCompleted listener = new MapOnRouteCalcCompleted() {
            @Override
            public void onRouteCalcBegin() {
            }

            @Override
            public void onRouteCompleted(ArrayList polyline) {
                answers.add(polyline);
            }
        };
        MapRouteHandler google = new GoogleMapRouteHandler(listener), osm = new OsmMapRouteHandler(listener);
        String from = "55.755814,37.617635", to = "55.778297,37.617635";
        // With the servers down, each handler still calls back once, with null in place of a
        // polyline.
        YaxiServers.stop();
        google.calculateRoute(from, to);
        osm.calculateRoute(from, to);
        waitFor(() -> answers.size() == 2);
        assertEquals(Arrays.asList(null, null), answers);

        // The field is given the new instance, and both handlers must then draw from the same
        // handler objects that failed before.
        servers = YaxiServers.start();
        google.calculateRoute(from, to);
        osm.calculateRoute(from, to);
        waitFor(() -> answers.size() == 4);
        assertTrue(answers.get(2) != null && answers.get(3) != null);
    }

    /** The leg's metres in the directions service's reply to the same request. */
    private static long directionsMetres(String from, String to) throws Exception {
        URL url = new URL("http://maps.google.com/maps/api/directions/json?origin=" + URLEncoder.encode(from, "UTF-8")
                + "&destination=" + URLEncoder.encode(to, "UTF-8"));
        try (InputStream in = url.openStream()) {
            JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Reads distance.value from the first leg of the first route in the reply.
            return reply.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0)
                    .getJSONObject("distance").getLong("value");
        }
    }

    @Test
    public void declineIsHiddenOnlyOnTheCurrentOrder() throws Exception {
        MyGlobal.listTariff = new ArrayList<>();
        // Order 3 is the current one, so its row hides the decline button while order 4's row
        // shows it.
        StateModesOrder.currentOrder = new NewOrder(json("{\"id\":\"3\",\"address\":\"пр. Мира, 7\"}"));
        ListMyAdapter adapter = new ListMyAdapter(Arrays.asList(
                new NewOrder(json("{\"id\":\"3\",\"address\":\"пр. Мира, 7\"}")),
                new NewOrder(json("{\"id\":\"4\",\"address\":\"ул. Ленина, 12\"}"))));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, parent);
        assertEquals(View.GONE, row.findViewById(R.id.b_no).getVisibility());
        // the same row recycled for the other order
        assertEquals(View.VISIBLE, adapter.getView(1, row, parent).findViewById(R.id.b_no).getVisibility());
    }

    @Test
    public void ownOrderRowsShowHoursAndMinutes() throws Exception {
        MyGlobal.listTariff = new ArrayList<>();
        // Ten minutes are idled first so that now minus 5 minutes is still a positive clock value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        long now = SystemClock.elapsedRealtime();
        ListMyAdapter adapter = new ListMyAdapter(Arrays.asList(
                new NewOrder(json("{\"id\":\"3\",\"date2\":" + (now + 90 * 60_000L) + "}")),
                new NewOrder(json("{\"id\":\"4\",\"dateCreate\":" + (now - 5 * 60_000L) + "}"))));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // a timer order: the time left; another: the time since it was made
        assertEquals("1:30", ((TextView) adapter.getView(0, null, parent).findViewById(R.id.t_time)).getText().toString());
        assertEquals("0:05", ((TextView) adapter.getView(1, null, parent).findViewById(R.id.t_time)).getText().toString());
    }

    @Test
    public void mapModeFromTheSetting() {
        // "0" is the only setting that gives NULL; any other value, including unknown numbers and
        // text that is not a number, gives GOOGLE.
        assertEquals(MapModeFragment.NULL, MyGlobal.getStrToMapMode("0"));
        assertEquals(MapModeFragment.GOOGLE, MyGlobal.getStrToMapMode("1"));
        assertEquals(MapModeFragment.GOOGLE, MyGlobal.getStrToMapMode("7"));
        assertEquals(MapModeFragment.GOOGLE, MyGlobal.getStrToMapMode("junk"));
    }
}

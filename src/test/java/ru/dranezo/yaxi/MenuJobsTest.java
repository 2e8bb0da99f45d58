/*
 * Exercises the main menu's items and the lists they open: settings, bases, free and own orders,
 * order history, lunch, exit, balance and the back key. Most tests log in through AppTest, open a
 * screen with tap, and read list rows through row(), which waits until the ListView has laid out
 * that child, because rows appear only after the server's answer is drawn. Assertions check what
 * the dispatch server received, through awaitReceived, and what the screen shows afterwards. The
 * history test instead writes straight into the app's SQLite database to place rows on earlier
 * days.
 */
package ru.dranezo.yaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationListener;
import android.location.LocationManager;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import ru.dranezo.adapter.NewOrder;
import ru.dranezo.adapter.OrderHistory;
import ru.dranezo.class_my.Constants;
import ru.dranezo.class_my.Constants.MemuForFragment;
import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.class_my.ProcessingSockets;
import ru.dranezo.class_my.StateModesOrder;
import ru.dranezo.fragment.NewOrderFragment;
import ru.dranezo.fragment_map.MapGoogleFragment;

public class MenuJobsTest extends AppTest {

    /**
     * NATIVE graphics mode measures text for real, so getLineCount on b_config reflects the
     * caption's actual wrapping.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measures: the caption on one line
    public void settingsChangedLoginReconnectsAndMapModeSwapsTheMap() throws Exception {
        // map_mode 0 is stored before login so the app starts on the osmdroid map, whose location
        // listeners are captured below for comparison after the swap.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("map_mode", "0").commit();
        loggedIn();
        List<LocationListener> osmUpdates = locationUpdates();
        openMenu();
        assertEquals(1, ((TextView) screen(R.id.b_config)).getLineCount());
        tap(screen(), R.id.menu_b_config);
        // The config item starts Settings for a result; the test builds that activity from the
        // same intent and sets its preferences directly.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Constants.SETTINGS_CODE, started.requestCode);
        assertEquals(Settings.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class, started.intent).setup();
        ((EditTextPreference) settings.get().findPreference("idMoto")).setText("102");
        ((EditTextPreference) settings.get().findPreference("idKey")).setText("2222");
        ((ListPreference) settings.get().findPreference("map_mode")).setValue("1");
        // the back key finishes before onPause: the result is what it is then
        settings.get().finish();
        // RESULT_OK read here means the changes were reported before onPause; the controller then
        // runs the rest of the lifecycle.
        int result = shadowOf(settings.get()).getResultCode();
        assertEquals(Activity.RESULT_OK, result);
        settings.pause().stop().destroy();
        // Handing the result to MainActivity triggers both the reconnect with the new login and
        // key and the swap to the Google map.
        shadowOf(activity).receiveResult(started.intent, result, null);

        // The second Connect carries the new moto 102 and key 2222.
        assertEquals("102", awaitReceived("Connect", 2).get(1).getString("moto"));
        assertEquals("2222", servers.received("Connect").get(1).getString("key"));
        assertTrue(activity.mapFragment instanceof MapGoogleFragment);
        // The new map fragment must be the one actually placed in map_container, not only the
        // field's value.
        assertEquals(activity.mapFragment, activity.getSupportFragmentManager().findFragmentById(R.id.map_container));
        // the osmdroid map's location updates went with it
        assertFalse(locationUpdates().containsAll(osmUpdates));
    }

    /**
     * Copies the listener list so it can be compared after the map swap, when the shadow's list
     * has changed.
     */
    private static List<LocationListener> locationUpdates() {
        return new ArrayList<>(shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(LocationManager.class)).getLocationUpdateListeners());
    }

    @Test
    public void baseToggleRegistersOnTheBaseAndLeavesIt() throws Exception {
        // driver 102 stands first on Центр
        launch("102", "2222", "1");
        // Login counts as done once baseReg is "1" and both bases are listed, so the base list
        // starts with this driver on row 0.
        waitFor(() -> "1".equals(StateModesOrder.baseReg) && MyGlobal.listBase.size() == 2);
        openMenu();
        tap(screen(), R.id.b_base);
        // Row 0 is checked with position (1), the first place on that base.
        assertTrue(((ToggleButton) row(0).findViewById(R.id.base_reg)).isChecked());
        assertEquals("(1)", ((TextView) row(0).findViewById(R.id.t_position)).getText().toString());
        assertEquals("Вокзал", ((TextView) row(1).findViewById(R.id.t_name)).getText().toString());
        // Tapping row 1's toggle sends SetBase with id 2; then the main screen shows position 1,
        // row 1 shows (1) with a count of 1, and only row 1 stays checked.
        row(1).findViewById(R.id.base_reg).performClick();
        assertEquals("2", awaitReceived("SetBase", 1).get(0).getString("id"));
        waitFor(() -> screen(R.id.t_position_base).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) screen(R.id.t_position_base)).getText().toString());
        waitFor(() -> "(1)".equals(((TextView) row(1).findViewById(R.id.t_position)).getText().toString()));
        assertEquals("1", ((TextView) row(1).findViewById(R.id.t_count)).getText().toString());
        assertTrue(((ToggleButton) row(1).findViewById(R.id.base_reg)).isChecked());
        assertFalse(((ToggleButton) row(0).findViewById(R.id.base_reg)).isChecked());

        // Tapping the checked toggle again sends SetBase with id 0, leaving the base: the position
        // view hides and row 1's position empties.
        row(1).findViewById(R.id.base_reg).performClick();
        assertEquals("0", awaitReceived("SetBase", 2).get(1).getString("id"));
        waitFor(() -> screen(R.id.t_position_base).getVisibility() == View.GONE);
        assertEquals("", ((TextView) row(1).findViewById(R.id.t_position)).getText().toString());
    }

    @Test
    public void freeOrdersBadgeListAndTapOpensTheOrder() throws Exception {
        loggedIn();
        // The free-order badge shows 2 right after login, before the list is opened.
        waitFor(() -> screen(R.id.t_count_freeorder).getVisibility() == View.VISIBLE);
        assertEquals("2", ((TextView) screen(R.id.t_count_freeorder)).getText().toString());
        tap(screen(), R.id.b_freeorder);
        awaitReceived("GetFreeOrder", 1);
        assertEquals("ул. Ленина, 12", ((TextView) row(0).findViewById(R.id.t_address)).getText().toString());
        assertEquals("Вокзальная пл., 1", ((TextView) row(1).findViewById(R.id.t_address)).getText().toString());
        // Clicking row 1 opens NewOrderFragment on that row's address, not row 0's.
        list().performItemClick(row(1), 1, 1);
        waitFor(() -> true);
        assertTrue(activity.screenFragment instanceof NewOrderFragment);
        assertEquals("Вокзальная пл., 1", ((TextView) screen(R.id.t_address)).getText().toString());
    }

    @Test
    public void ownOrdersDeclineAndTake() throws Exception {
        loggedIn();
        tap(screen(), R.id.b_myorder);
        awaitReceived("GetMyOrder", 1);
        assertEquals("пр. Мира, 7", ((TextView) row(0).findViewById(R.id.t_address)).getText().toString());
        waitFor(() -> screen(R.id.t_count_myorder).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) screen(R.id.t_count_myorder)).getText().toString());

        // An own order row shows both yes and no; no sends CancelOrder for id 3, after which the
        // free badge reads 3.
        assertTrue(row(0).findViewById(R.id.b_yes).isShown() && row(0).findViewById(R.id.b_no).isShown());
        row(0).findViewById(R.id.b_no).performClick();
        assertEquals("3", awaitReceived("CancelOrder", 1).get(0).getString("id"));
        waitFor(() -> "3".equals(((TextView) screen(R.id.t_count_freeorder)).getText().toString()));

        // Yes on the row sends TakeOrder for id 3 and opens NewOrderFragment on that order's
        // address.
        row(0).findViewById(R.id.b_yes).performClick();
        assertEquals("3", awaitReceived("TakeOrder", 1).get(0).getString("id"));
        waitFor(() -> activity.screenFragment instanceof NewOrderFragment);
        assertEquals("пр. Мира, 7", ((TextView) screen(R.id.t_address)).getText().toString());
    }

    @Test
    public void completedRideShowsInHistoryUnderToday() throws Exception {
        loggedIn();
        // currentOrder is set by hand and sendTheEndOrder is called directly, so history gets a
        // finished ride without driving one; row 0 is the Today header, row 1 the address.
        StateModesOrder.currentOrder = new NewOrder(new JSONObject("{\"id\":\"1\",\"address\":\"ул. Ленина, 12\",\"idTariff\":\"1\"}"));
        ProcessingSockets.sendTheEndOrder();
        openMenu();
        tap(screen(), R.id.b_order_history);
        assertEquals(MemuForFragment.ORDERHISTORY, activity.screenFragment.memuFragment);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.item_rl_day).getVisibility());
        assertEquals("Сегодня", ((TextView) row(0).findViewById(R.id.t_nameDay)).getText().toString());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.item_rl_address).getVisibility());
        assertEquals("ул. Ленина, 12", ((TextView) row(1).findViewById(R.id.t_addressStart)).getText().toString());
    }

    @Test
    public void historyGroupsRowsUnderTodayYesterdayAndEarlier() throws Exception {
        // No login here: addOrderHistory(1) stores currentOrder, and index 1 of the list is that
        // row, after the day header at index 0; its time_order is the reference for the back-dated
        // rows.
        StateModesOrder.currentOrder = new NewOrder(new JSONObject("{\"id\":\"7\",\"address\":\"Сегодняшний\"}"));
        MyGlobal.dataBase.addOrderHistory(1);
        long now = MyGlobal.dataBase.getOrderHistoryList().get(1).time_order;
        // The app's database file yaxi is opened directly to insert rows with chosen times.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("yaxi").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // 24 * 3600_000 ms is 86 400 000 ms, one day back, grouped under Вчера; three days back
        // falls under Ранее.
        historyRow(db, "Вчерашний", now - 24 * 3600_000L);
        historyRow(db, "Давний", now - 3 * 24 * 3600_000L);
        db.close();
        List<String> shown = new ArrayList<>();
        // Header rows have id_order -1 and get a # prefix, so the expected list tells headers from
        // orders in one sequence.
        for (OrderHistory h : MyGlobal.dataBase.getOrderHistoryList()) shown.add(h.id_order == -1 ? "#" + h.address : h.address);
        assertEquals(List.of("#Сегодня", "Сегодняшний", "#Вчера", "Вчерашний", "#Ранее", "Давний"), shown);
    }

    @Test
    public void lunchToggleSendsOnThenOffWithTextAndIcon() throws Exception {
        loggedIn();
        openMenu();
        tap(screen(), R.id.menu_b_lunch);
        // The first tap sends lanchOn and shows the lunch text and on icon; the second sends
        // lanchOFF, with lanchOn still received once, and restores empty text and the plain icon.
        awaitReceived("lanchOn", 1);
        assertEquals("Обед включен", text(R.id.t_lunch).trim());
        assertEquals(R.drawable.menu_lunch_on, lunchIcon());
        tap(screen(), R.id.menu_b_lunch);
        awaitReceived("lanchOFF", 1);
        assertEquals(1, servers.received("lanchOn").size());
        assertEquals("", text(R.id.t_lunch));
        assertEquals(R.drawable.menu_lunch, lunchIcon());
    }

    @Test
    public void exitSendsExitStopsTheSocketAndFinishes() throws Exception {
        loggedIn();
        openMenu();
        tap(screen(), R.id.menu_b_exit);
        awaitReceived("Exit", 1);
        // Exit stops ServiceWebSockets; runServices drops it from services once the stop is
        // recorded, and the activity is finishing.
        waitFor(() -> !services.containsKey(ServiceWebSockets.class.getName()));
        assertFalse(MyGlobal.webSocket.isConnected());
        assertTrue(activity.isFinishing());
        // the socket's close reached the activity, but no connection notice is posted
        waitFor(() -> !MyGlobal.connectInternetStatus);
        assertNull(shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(Constants.ERROR_NOTIFY_ID));
    }

    @Test
    public void balanceShowsPlayServicesDialogOnlyWhenMissing() throws Exception {
        loggedIn();
        openMenu();
        tap(screen(), R.id.menu_b_balance);
        // AppTest sets Play services to SUCCESS, so no dialog appears; after SERVICE_MISSING the
        // same tap shows one.
        assertNull(ShadowDialog.getLatestDialog());
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_MISSING);
        tap(screen(), R.id.menu_b_balance);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void backClosesTheOpenMenuElseFinishes() {
        loggedIn();
        openMenu();
        // The first back closes the open menu (memuFragment NULL, no child fragment) without
        // finishing; only the second back finishes.
        activity.onBackPressed();
        waitFor(() -> true);
        assertEquals(MemuForFragment.NULL, activity.screenFragment.memuFragment);
        assertNull(menu());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private void openMenu() {
        tap(screen(), R.id.b_menu);
        assertEquals(MemuForFragment.MENU, activity.screenFragment.memuFragment);
    }

    private ListView list() {
        return (ListView) menu().getView().findViewById(android.R.id.list);
    }

    /**
     * Waits until at least i + 1 children are laid out, since rows come from asynchronous server
     * answers.
     */
    private View row(int i) {
        waitFor(() -> list().getChildCount() > i);
        return list().getChildAt(i);
    }

    private int lunchIcon() {
        // The resource id the lunch button's drawable came from tells menu_lunch from
        // menu_lunch_on.
        return shadowOf(((ImageButton) screen(R.id.menu_b_lunch)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Inserts a row with id_order 8 and the given time straight into order_history, with no day
     * header added.
     */
    private static void historyRow(SQLiteDatabase db, String address, long time) {
        ContentValues row = new ContentValues();
        row.put("id_order", 8);
        row.put("address", address);
        row.put("time_order", time);
        db.insert("order_history", null, row);
    }
}

/*
 * Covers the app's failure and refusal paths against the dispatch server: an unknown taxi code, a
 * rejected key, a dropped connection, an empty chat line, an order offer without coordinates that
 * goes unanswered, an order cancelled while it is being applied for, and a border order picked
 * during a ride. Each test launches or logs in through AppTest and drives the UI with tap and
 * performItemClick. It then asserts on what the server received, on toasts and notifications, and
 * on the static state in MyGlobal and StateModesOrder, which AppTest resets before every test.
 */
package ru.dranezo.yaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import ru.dranezo.class_my.Constants;
import ru.dranezo.class_my.Constants.MemuForFragment;
import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.class_my.StateModesOrder;
import ru.dranezo.fragment.MainFragment;
import ru.dranezo.fragment.NewOrderFragment;
import ru.dranezo.fragment.WithClientFragment;

public class ErrorPathsTest extends AppTest {

    @Test
    public void unknownTaxiCodeToastsAndDialsTheCachedServers() throws Exception {
        // The stored primary address is the live websocket port and the secondary is port 9 on
        // localhost; with code 999 unknown, these stored addresses are all the app has to dial.
        String cached = "127.0.0.1:" + servers.wsPort();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constants.PREFERENCES_SERVER_NAME_1, cached)
                .putString(Constants.PREFERENCES_SERVER_NAME_2, "127.0.0.1:9").commit();
        launch("101", "1111", "999");
        waitFor(() -> ShadowToast.showedToast("Служба такси с кодом «999» не найдена"));
        // A Connect with moto 101 shows the app reached the stored primary and logged in despite
        // the failed lookup.
        assertEquals("101", awaitReceived("Connect", 1).get(0).getString("moto"));
        assertEquals(cached, MyGlobal.primaryServer);
        assertEquals("127.0.0.1:9", MyGlobal.secondaryServer);
    }

    @Test
    public void accessOffClosesTheSocketAndOpensSettings() throws Exception {
        // Key 0000 instead of 1111 makes the login fail: a wrong-password toast, a closed socket
        // and Settings started for a result under SETTINGS_CODE.
        launch("101", "0000", "1");
        // Settings is started only once the refusal arrives, so the test polls with peek before
        // taking it off the queue.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(Constants.SETTINGS_CODE, settings.requestCode);
        assertTrue(ShadowToast.showedToast("Неверный пароль"));
        assertFalse(MyGlobal.webSocket.isConnected());
    }

    @Test
    public void lostConnectionIsShownAndTheClientReconnects() throws Exception {
        loggedIn();
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // The internet icon's resource id is the visible connection state; waiting for internet_on
        // first makes the drop show up as a change.
        waitFor(() -> internet() == R.drawable.internet_on);
        servers.dropConnections();
        waitFor(() -> internet() == R.drawable.internet_off);
        // While the connection is down, a notification under ERROR_NOTIFY_ID is posted.
        assertNotNull(shadowOf(notifications).getNotification(Constants.ERROR_NOTIFY_ID));

        // A second Connect is the client reconnecting; once the icon is on again, the error
        // notification has been removed.
        awaitReceived("Connect", 2);
        waitFor(() -> internet() == R.drawable.internet_on);
        assertNull(shadowOf(notifications).getNotification(Constants.ERROR_NOTIFY_ID));
    }

    @Test
    public void emptyChatLineIsNotSent() throws Exception {
        loggedIn();
        tap(screen(), R.id.b_chat);
        View chat = menu().getView();
        // This first tap is on an empty field; exactly one SMS received below proves it sent
        // nothing.
        tap(chat, R.id.b_chat_enter);
        ((TextView) chat.findViewById(R.id.eT_chat)).setText("Свободен");
        tap(chat, R.id.b_chat_enter);
        assertEquals("Свободен", awaitReceived("SMS", 1).get(0).getString("text"));
        assertEquals(1, servers.received("SMS").size());
    }

    @Test
    public void offerNotPlacedShowsUndefinedNotTheLastRouteAndUnansweredIsCancelledInTime() throws Exception {
        loggedIn();
        gpsFix(55.75, 37.61, 0);
        tap(screen(), R.id.b_menu);
        tap(menu().getView(), R.id.b_base);
        ListFragment bases = (ListFragment) menu();
        waitFor(() -> bases.getListView().getChildCount() == 2);
        // Row 1's toggle registers the driver on the second base, confirmed by the SetBase the
        // server receives, before any order is offered.
        bases.getListView().getChildAt(1).findViewById(R.id.base_reg).performClick();
        awaitReceived("SetBase", 1);
        // A first offer with parsable coordinates sets latLngClient on the map; refusing it leaves
        // that point behind for the next offer to overwrite or not.
        servers.createOrder("2", "ул. Гагарина, 3", "55.760000,37.620000", "1");
        waitFor(() -> activity.screenFragment instanceof NewOrderFragment && activity.mapFragment.latLngClient != null);
        tap(screen(), R.id.b_refuse);

        // This offer's coordinate field holds only a place description, so the header shows
        // new_order_undefined, the timer row is hidden and latLngClient is cleared rather than
        // keeping the previous point.
        String id = servers.createOrder("2", "Где-то за рекой", "у старого моста", "1");
        waitFor(() -> activity.screenFragment instanceof NewOrderFragment);
        String undefined = activity.getString(R.string.new_order_undefined);
        waitFor(() -> undefined.equals(((TextView) screen().findViewById(R.id.t_header_loading)).getText().toString()));
        assertEquals(View.GONE, screen().findViewById(R.id.ll_timer).getVisibility());
        assertNull(activity.mapFragment.latLngClient);

        // idleFor moves the looper's clock: at 29 s the offer is still shown, at 30 s it has been
        // withdrawn to MainFragment and CancelOrderTime was sent with its id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(activity.screenFragment instanceof NewOrderFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.screenFragment instanceof MainFragment);
        assertEquals(id, awaitReceived("CancelOrderTime", 1).get(0).getString("id"));
    }

    @Test
    public void applyAnsweredCancelReturnsToMainWithTheCancelClip() throws Exception {
        loggedIn();
        tap(screen(), R.id.b_freeorder);
        ListView free = ((ListFragment) menu()).getListView();
        waitFor(() -> free.getChildCount() == 2);
        free.performItemClick(free.getChildAt(0), 0, 0);
        // screen() is awaited as well, because the new fragment's view exists only after the
        // transaction runs.
        waitFor(() -> activity.screenFragment instanceof NewOrderFragment && screen() != null);
        assertEquals("1", StateModesOrder.newOrder.id);

        // cancelOrder for order 1 is called before b_take, so the ApplyOrder that follows is met
        // by the cancellation: MainFragment returns with the cancelorder clip and no route is set.
        servers.cancelOrder("1", "");
        tap(screen(), R.id.b_take);
        assertEquals("1", awaitReceived("ApplyOrder", 1).get(0).getString("id"));
        waitFor(() -> activity.screenFragment instanceof MainFragment);
        assertTrue(played(R.raw.cancelorder));
        assertFalse(StateModesOrder.isRoute);
    }

    @Test
    public void borderOrderIsRefusedDuringARide() throws Exception {
        loggedIn();
        tap(screen(), R.id.b_menu);
        tap(menu().getView(), R.id.b_border);
        ListView tariffs = ((ListFragment) menu()).getListView();
        // The border list holds 3 tariffs; picking the first starts a ride, so WithClientFragment
        // shows and isRoute is set.
        waitFor(() -> tariffs.getChildCount() == 3);
        tariffs.performItemClick(tariffs.getChildAt(0), 0, 0);
        waitFor(() -> activity.screenFragment instanceof WithClientFragment);
        assertTrue(StateModesOrder.isRoute);

        // No ride screen leads to the border list: it is opened as MenuFragment's b_border does.
        activity.showMenuFragment(MemuForFragment.BORDERLIST);
        waitFor(() -> true);
        ListView again = ((ListFragment) menu()).getListView();
        // The list is shorter on the ride screen: wait for its 3 rows, of which row 1 is shown.
        waitFor(() -> again.getCount() == 3 && again.getChildCount() > 1);
        // Picking another border order during the ride only raises the finish-current-order toast.
        again.performItemClick(again.getChildAt(1), 1, 1);
        waitFor(() -> "Завершите текущий заказ".equals(ShadowToast.getTextOfLatestToast()));
        // Opening own orders sends GetMyOrder, while GetGoOrder stays at one received, so the
        // refused pick sent none.
        tap(screen(), R.id.b_myorder);
        awaitReceived("GetMyOrder", 1);
        assertEquals(1, servers.received("GetGoOrder").size());
    }

    /**
     * The resource id the internet icon's drawable was created from tells internet_on from
     * internet_off.
     */
    private int internet() {
        return shadowOf(((ImageView) activity.findViewById(R.id.i_internet)).getDrawable()).getCreatedFromResId();
    }
}

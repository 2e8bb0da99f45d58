/*
 * Checks what logging in leaves behind: the main screen and Google map fragments are shown, the
 * primary server is the local WebSocket port, a Connect message carries moto 101, key 1111 and the
 * phone id, the database holds 2 base entries and 3 free tariffs, and the internet icon is on.
 */
package ru.dranezo.yaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;

import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.fragment.MainFragment;
import ru.dranezo.fragment_map.MapGoogleFragment;

public class StartLoginTest extends AppTest {

    @Test
    public void startLogsInAndFetchesTheLists() throws Exception {
        loggedIn();
        assertTrue(activity.screenFragment instanceof MainFragment);
        assertTrue(activity.mapFragment instanceof MapGoogleFragment);
        assertEquals("127.0.0.1:" + servers.wsPort(), MyGlobal.primaryServer);
        JSONObject connect = awaitReceived("Connect", 1).get(0);
        assertEquals("101", connect.getString("moto"));
        assertEquals("1111", connect.getString("key"));
        assertEquals(MyGlobal.idGenPhone, connect.getString("keyphone"));
        assertEquals(2, MyGlobal.dataBase.getListBase().size());
        assertEquals(3, MyGlobal.dataBase.getListFreeTariff().size());
        // Two Drawable objects loaded from one resource need not be the same object, so the check
        // compares the resource ids that Robolectric's shadows record each drawable was created
        // from.
        assertEquals(shadowOf(activity.getDrawable(R.drawable.internet_on)).getCreatedFromResId(),
                shadowOf(((android.widget.ImageView) activity.findViewById(R.id.i_internet)).getDrawable()).getCreatedFromResId());
    }
}

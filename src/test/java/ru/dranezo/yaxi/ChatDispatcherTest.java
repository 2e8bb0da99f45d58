/*
 * Drives the driver's chat and the dispatcher's notices end to end through the app that AppTest
 * starts. A typed line goes to the server as an SMS action and then shows in the chat list. A
 * message pushed by the server is added after it, and a speech recognizer's first result fills the
 * input field. A second test checks that a notice of kind top becomes a notification and one of
 * kind flash becomes a toast. Both tests start from loggedIn(), so tariffs and bases are fetched
 * before any tap, and every step polls the looper through waitFor instead of sleeping a fixed
 * time.
 */
package ru.dranezo.yaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import ru.dranezo.class_my.Constants;
import ru.dranezo.class_my.Constants.MemuForFragment;
import ru.dranezo.class_my.MyChat;
import ru.dranezo.fragment_list.ChatListFragment;

public class ChatDispatcherTest extends AppTest {

    @Test
    public void chatSendsReceivesAndTakesVoiceInput() throws Exception {
        loggedIn();
        // Opening the chat sets the screen fragment's menu to CHAT and puts ChatListFragment into
        // R.id.menu_fragment, which is where menu() finds it.
        tap(screen(), R.id.b_chat);
        assertEquals(MemuForFragment.CHAT, activity.screenFragment.memuFragment);
        ChatListFragment chat = (ChatListFragment) menu();
        TextView field = (TextView) chat.getView().findViewById(R.id.eT_chat);

        field.setText("Еду на вокзал");
        tap(chat.getView(), R.id.b_chat_enter);
        // awaitReceived blocks until the server has logged one SMS action; it carries the field's
        // text, and the field is then emptied.
        assertEquals("Еду на вокзал", awaitReceived("SMS", 1).get(0).getString("text"));
        assertEquals("", field.getText().toString());
        // The list adapter may still be null before the first message, so both conditions are
        // checked; a count of 1 shows the sent line is also kept locally.
        waitFor(() -> chat.getListAdapter() != null && chat.getListAdapter().getCount() == 1);
        assertEquals("Еду на вокзал", ((MyChat) chat.getListAdapter().getItem(0)).message);
        // The main screen's last-chat-line view mirrors the newest message, and the sms clip has
        // been played by this point.
        assertEquals("Еду на вокзал", chatLine());
        assertTrue(played(R.raw.sms));

        // A server-pushed message becomes item 1, after the driver's own line, and replaces the
        // line on the main screen.
        servers.sendChat("Принято, ждём");
        waitFor(() -> chat.getListAdapter().getCount() == 2);
        assertEquals("Принято, ждём", ((MyChat) chat.getListAdapter().getItem(1)).message);
        assertEquals("Принято, ждём", chatLine());

        // Robolectric's package manager resolves no activity by default, so a recognizer is
        // registered for ACTION_RECOGNIZE_SPEECH; only then does the speech button have something
        // to start for a result.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.voice";
        recognizer.activityInfo.name = "com.example.voice.Recognize";
        shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        tap(chat.getView(), R.id.b_speech_input);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
        assertEquals(Constants.VOICE_RECOGNITION_REQUEST_CODE, started.requestCode);
        // Two candidates come back, and the field takes the first one, not the second.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Буду через пять минут", "буду"))));
        assertEquals("Буду через пять минут", field.getText().toString());
    }

    @Test
    public void dispatcherNoticesShowAsNotificationAndToast() throws Exception {
        loggedIn();
        servers.sendNotice("top", "Завтра собрание в 9:00");
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(notifications).size() > 0);
        Notification top = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Завтра собрание в 9:00", top.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The same notice call with kind flash is expected as a toast instead of a notification.
        servers.sendNotice("flash", "Проверьте документы");
        waitFor(() -> ShadowToast.showedToast("Проверьте документы"));
    }

    /**
     * Reads the main screen's last-line view, not a row of the chat list.
     */
    private String chatLine() {
        return ((TextView) screen().findViewById(R.id.t_chat_text)).getText().toString();
    }
}

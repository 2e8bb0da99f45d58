/*
 * Shared static state and helpers for the whole app. This state covers settings read from the
 * default shared preferences, server addresses, the last location, order and chat lists, the open
 * WebSocket, the database adapter and an application Context. Callers must assign context before
 * loadPrefs, the save methods, the toasts or the notifications run, and must assign dataBase
 * before loadListDB or the hash savers. The other helpers format elapsed time and distance, write
 * logs, post notifications and send text over the WebSocket.
 */
package ru.dranezo.class_my;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import de.tavendo.autobahn.WebSocket;

import java.util.List;
import java.util.UUID;

import ru.dranezo.adapter.Bases;
import ru.dranezo.adapter.DBAdapter;
import ru.dranezo.adapter.NewOrder;
import ru.dranezo.adapter.Tariff;
import ru.dranezo.class_my.Constants.MapModeFragment;
import ru.dranezo.yaxi.MainActivity;
import ru.dranezo.yaxi.R;

public class MyGlobal {

    public static WebSocket webSocket;
    public static NotificationManager notifyMgr;
    public static final String TAG = "_My_Log_";

    public static void LogW(String message) {
        Log.w(TAG, message);
    }

    /**
     * Logs at once, but the toast uses MyGlobal.context, which must be set by the time the posted
     * Runnable runs.
     */
    public static void LogWT(final String message) {
        Log.w(TAG, message);
        // Shown from the main thread, as the taximeter's thread also calls here
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyGlobal.context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns whole hours when there is at least one hour, otherwise minutes padded to two digits.
     * For example, 3725 s gives "1" and 125 s gives "02". Paired with getClock_2 this forms h:mm
     * or mm:ss.
     */
    public static String getClock_1(long seconds) {
        long hours = seconds / 60 / 60;
        if (hours > 0) {
            return String.format("%d", hours);
        } else {
            return String.format("%02d", (seconds - hours * 60 * 60) / 60);
        }
    }

    public static int delayCloseNewOrder = 60;

    /**
     * Returns minutes within the hour when hours exist, otherwise seconds within the minute. For
     * example, 3725 s gives (3725-3600)/60 = "02" and 125 s gives 125%60 = "05".
     */
    public static String getClock_2(long seconds) {
        long hours = seconds / 60 / 60;
        if (hours > 0) {
            return String.format("%02d", (seconds - hours * 60 * 60) / 60);
        } else {
            return String.format("%02d", (seconds - hours * 60 * 60) % 60);
        }
    }

    /**
     * Below 99, two decimals are shown in the default locale, so the separator may be a comma; for
     * example 12.345 gives "12.35". From 99 up the fraction is dropped, so 150.9 gives "150".
     */
    public static String getClock_3(float distance) {
        if (distance < 99)
            return String.format("%.2f", distance);
        else
            return String.format("%d", (int) distance);
    }

    // настройки

    public static String idGenPhone;
    public static String idMoto = "";
    public static String idKey = "";
    public static String codeTaxi = "";
    public static String nameTaxi = "";
    public static String providerSity = "";
    public static String alertTelephone = "";

    public static boolean lunch = false;

    public static boolean warning = false;
    public static boolean alarm = false;

    public static boolean connectInternetStatus = false;
    public static boolean connectGPSStatus = false;

    public static double gps_x = 0.0, gps_y = 0.0;


    // сервера
    public static int currentServer = 1;

    /**
     * Filled by loadPrefs and by SaveServerToMem; loadPrefs picks which one is active through
     * currentServer, where 2 means the secondary server.
     */
    public static String primaryServer = "";
    public static String secondaryServer = "";

    // моя локация
    public static Location myLocation = null;
    public static float mySpeed = 0;

    public static int timeCancelNewOrder = 45;   // 45
    public static int timeToStartWaiting = 3000; // 3000

    public static MapModeFragment mapMode = MapModeFragment.GOOGLE;


    // списки заказов
    public static String baseHash = "";
    public static String tarifHash = "";

    public static List<Bases> listBase = null;
    public static List<Tariff> listTariff = null;
    public static List<NewOrder> listFreeOrder = null;
    public static List<NewOrder> listMyOrder = null;
    public static List<MyChat> listChatMess = null;

    /**
     * Replaces both lists with fresh reads from dataBase, so any earlier references held by
     * callers stop tracking these fields.
     */
    public static void loadListDB() {
        listBase = dataBase.getListBase();
        listTariff = dataBase.getListFreeTariff();
    }

    public static boolean settingLogin = false;
    public static boolean settingTaxiProvider = false;
    public static boolean settingMap = false;
    public static boolean settingServer = false;

    public static String lastTime = "";
    public static String lastMessage = "";

    // база данных
    public static DBAdapter dataBase = null;

    public static Context context;
    public static int serverVersion = 0;

    /**
     * Missing keys fall back to empty strings, so callers see "" rather than null for unset
     * credentials.
     */
    public static void loadPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        idMoto = prefs.getString("idMoto", "");
        idKey = prefs.getString("idKey", "");
        codeTaxi = prefs.getString("codeTaxi", "");
        providerSity = prefs.getString("providerSity", "");
        // An absent key reads as "1", which getStrToMapMode turns into GOOGLE.
        mapMode = getStrToMapMode(prefs.getString("map_mode", "1"));
        LogW("mapMode -> " + mapMode);
        baseHash = prefs.getString("preferences_hash_base", "");
        tarifHash = prefs.getString("preferences_hash_free_tariff", "");
        primaryServer = prefs.getString(Constants.PREFERENCES_SERVER_NAME_1, "");
        secondaryServer = prefs.getString(Constants.PREFERENCES_SERVER_NAME_2, "");
        // The stored boolean selects the server: true gives 2, and false or absent gives 1.
        currentServer = prefs.getBoolean(Constants.CURRENT_SERVER, false) ? 2 : 1;
        // ключ телефона создается один раз
        idGenPhone = prefs.getString("idGenPhone", "");
        if (idGenPhone.equals("")) {
            idGenPhone = UUID.randomUUID().toString();
            // commit writes synchronously, so the generated UUID is stored before any later read
            // of the preferences.
            prefs.edit().putString("idGenPhone", idGenPhone).commit();
        }
    }

    /**
     * 0 is NULL, 1 GOOGLE, 2 YANDEX. Input that cannot be parsed lands in the catch, and numbers
     * outside the switch keep the initial value. Either way the result is GOOGLE.
     */
    public static MapModeFragment getStrToMapMode(String str_mode) {
        MapModeFragment mode = MapModeFragment.GOOGLE;
        try {
            switch (Integer.valueOf(str_mode)) {
                case 0:
                    mode = MapModeFragment.NULL;
                    break;
                case 1:
                    mode = MapModeFragment.GOOGLE;
                    break;
                case 2:
                    mode = MapModeFragment.YANDEX;
                    break;
            }
        } catch (Exception e) {
            mode = MapModeFragment.GOOGLE;
        }
        return mode;
    }

    public static void savePrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.commit();
    }

    /**
     * The in-memory mapMode changes at once; the stored string is read back on the next loadPrefs
     * through getStrToMapMode.
     */
    public static void saveMapModePrefs(MapModeFragment f_mode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        mapMode = f_mode;
        String str_mode = "1";
        switch (f_mode) {
            case NULL:
                str_mode = "0";
                break;
            case GOOGLE:
                str_mode = "1";
                break;
        }
        ed.putString("map_mode", str_mode);
        ed.commit();
    }

    /**
     * Updates the static fields and the same keys that loadPrefs reads, so memory and storage
     * agree after the call.
     */
    public static void saveNameAndPass(String name, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        idMoto = name;
        idKey = key;
        ed.putString("idMoto", name);
        ed.putString("idKey", key);
        ed.commit();
    }

    /**
     * Stores the new hash under the key loadPrefs reads and writes the list to the database.
     * Neither the baseHash field nor listBase changes here; they refresh only through loadPrefs
     * and loadListDB.
     */
    public static void saveBaseHash(String newBaseHash, List<Bases> newListBase) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("preferences_hash_base", newBaseHash);
        ed.commit();
        MyGlobal.dataBase.dBLoadBase(newListBase);
    }

    /**
     * Works like saveBaseHash for tariffs: tarifHash and listTariff stay unchanged until loadPrefs
     * and loadListDB run again.
     */
    public static void saveTarifHash(String newTarifHash, List<Tariff> newListTarif) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("preferences_hash_free_tariff", newTarifHash);
        ed.commit();
        MyGlobal.dataBase.dBLoadFreeTariff(newListTarif);
    }

    // системные утилиты
    public static void showNotification(String title, String message, int id) {
        // notifyMgr must already be assigned. A call with an id already in use replaces that
        // notification instead of adding one.
        Notification notification = new Notification(R.drawable.ico_top, title, System.currentTimeMillis());

        Intent notificationIntent = new Intent(context, MainActivity.class);
        // With SINGLE_TOP, tapping the notification reuses a MainActivity already on top rather
        // than stacking a new one.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        notification.setLatestEventInfo(context, title, message, intent);

        MyGlobal.notifyMgr.notify(id, notification);
    }

    public static void LogGetMessage(String message) {
        Log.w(TAG + "Notification_", message);

        // Fetches its own NotificationManager from context, so it does not depend on notifyMgr
        // being set.
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int icon = R.drawable.ic_launcher;
        CharSequence tickerText = "Yaxi";
        CharSequence contentTitle = "Сообщение от диспетчера";
        CharSequence contentText = message;
        long when = System.currentTimeMillis();

        Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        Notification notification = new Notification(icon, tickerText, when);

        notification.defaults |= Notification.DEFAULT_LIGHTS;

        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        // The fixed id means each new dispatcher message replaces the previous one instead of
        // piling up.
        final int NOTIFY_ID = 99;
        notificationManager.notify(NOTIFY_ID, notification);
    }




    /**
     * Only the stored names and the two fields change; currentServer keeps its value.
     */
    public static void SaveServerToMem(String serverName1, String serverName2) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyGlobal.context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("preferences_server_name_1", serverName1);
        ed.putString("preferences_server_name_2", serverName2);
        ed.commit();
        MyGlobal.primaryServer = serverName1;
        MyGlobal.secondaryServer = serverName2;
    }

    /**
     * A null socket makes this a silent no-op. A disconnected socket shows a toast, and the
     * message is still logged as queued even though it was not sent.
     */
    public static void sendServerMessage(String message) {
        if (MyGlobal.webSocket != null) {
            if (MyGlobal.webSocket.isConnected()) {
                MyGlobal.webSocket.sendTextMessage(message);
            } else {
                MyGlobal.LogWT("Сервер не найден");
            }
            LogW("Сообщение на отправку: " + message);
        }
    }
}

/*
 * Runs the driver's main screen: one map fragment, one screen fragment, GPS tracking and the
 * reactions to events from the socket and taximeter services. onCreate registers the receiver,
 * builds the shared PendingIntent and shows the map and main screen. It then calls loadInit, which
 * fetches server addresses and starts the socket service with that PendingIntent. Each service
 * event arrives as a broadcast result code, and onServiceEvent turns it into sounds, screen
 * changes, service starts or stops, and fragment refreshes. Fragments call back into the public
 * show, map and screen methods, while order and location state is shared through MyGlobal and
 * StateModesOrder.
 */
package ru.dranezo.yaxi;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dranezo.class_my.Constants;
import ru.dranezo.class_my.Constants.MemuForFragment;
import ru.dranezo.class_my.HttpConnect;
import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.class_my.MySound;
import ru.dranezo.class_my.ProcessingSockets;
import ru.dranezo.class_my.StateModesOrder;
import ru.dranezo.fragment.AtPlaceFragment;
import ru.dranezo.fragment.CompleteFragment;
import ru.dranezo.fragment.MainFragment;
import ru.dranezo.fragment.MyFragment;
import ru.dranezo.fragment.NewOrderFragment;
import ru.dranezo.fragment.WithClientFragment;
import ru.dranezo.fragment_map.MapGoogleFragment;
import ru.dranezo.fragment_map.MapNullFragment;
import ru.dranezo.fragment_map.MapOsmFragment;
import ru.dranezo.fragment_map.MapYandexFragment;
import ru.dranezo.fragment_map.MyMapFragment;

/**
 * Main screen: one map fragment and one screen fragment. The services report their events here
 * through a broadcast PendingIntent whose result code is the event code from Constants.
 */
public class MainActivity extends FragmentActivity {

    MySound mySound;
    MyMapFragment mapFragment;
    MyFragment screenFragment;
    TextView t_lunch;
    ImageView i_internet;

    PendingIntent pi;
    LocationManager locationManager;
    /**
     * Starting at 0 makes the first fix pass the time check in onLocationChanged, so it is sent at
     * once.
     */
    long lastSendGPS = 0;

    BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the result code matters here; the intent and its extras are not read.
            onServiceEvent(getResultCode());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set before any event can arrive, since the disconnect case posts and cancels
        // notifications through it.
        MyGlobal.notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mySound = new MySound();

        t_lunch = (TextView) findViewById(R.id.t_lunch);
        i_internet = (ImageView) findViewById(R.id.i_internet);

        // Registered before pi exists and before any service starts, so no event sent through pi
        // reaches an unregistered receiver.
        registerReceiver(serviceReceiver, new IntentFilter(Constants.BROADCAST_ACTION_ACTIVE));
        // setPackage limits the broadcast to this app, and the same pi goes to both services, so
        // all their events land in serviceReceiver.
        pi = PendingIntent.getBroadcast(this, 0,
                new Intent(Constants.BROADCAST_ACTION_ACTIVE).setPackage(getPackageName()), 0);

        // Both fragments are chosen here, so screenFragment and mapFragment are non-null before
        // any service event is handled.
        showMap();
        showMain();

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            // Asks for GPS fixes at most every 1000 ms with no minimum distance; a missing
            // provider or permission throws, and the activity then runs without fixes.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
        } catch (Exception e) {
            MyGlobal.LogW("GPS недоступен: " + e.toString());
        }

        loadInit();
    }

    @Override
    protected void onDestroy() {
        locationManager.removeUpdates(locationListener);
        unregisterReceiver(serviceReceiver);
        super.onDestroy();
    }

    // Адреса серверов берем у сервера инициализации, затем подключаемся
    void loadInit() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Runs off the UI thread; onPostExecute then parses the reply on the UI thread.
                return HttpConnect.getInit();
            }

            @Override
            protected void onPostExecute(String json) {
                try {
                    JSONObject init = new JSONObject(json);
                    // isNull is also true when the key is absent, so a reply without it counts as
                    // access granted.
                    if (!init.isNull(Constants.ACCESS_DENIED)) {
                        // Остаются сервера, сохраненные ранее
                        MyGlobal.LogWT(init.getString(Constants.ACCESS_DENIED));
                    } else {
                        MyGlobal.SaveServerToMem(init.getString("server1"), init.getString("server2"));
                    }
                } catch (JSONException e) {
                    MyGlobal.LogW("Ошибка ответа инициализации: " + e.toString());
                }
                // Reached on denial and on a bad reply too, so the socket service always starts,
                // using whatever servers are stored.
                startServiceWebSockets();
            }
        }.execute();
    }

    void startServiceWebSockets() {
        // Stopping first turns this into a restart, so the service is rebuilt with the current
        // servers and login.
        stopService(new Intent(this, ServiceWebSockets.class));
        startService(new Intent(this, ServiceWebSockets.class).putExtra(Constants.PARAM_SERVICE_WEB_SOCKETS, pi));
    }

    void onServiceEvent(int code) {
        // Экран, смененный перед событием, должен уже стоять
        getSupportFragmentManager().executePendingTransactions();
        switch (code) {
            case Constants.STATUS_CONNECT:
                screenFragment.refreshIndicators();
                break;
            case Constants.STATUS_PING_ON:
                MyGlobal.connectInternetStatus = true;
                i_internet.setImageResource(R.drawable.internet_on);
                MyGlobal.notifyMgr.cancel(Constants.ERROR_NOTIFY_ID);
                break;
            case Constants.STATUS_PING_DISCONNECTED:
                MyGlobal.connectInternetStatus = false;
                i_internet.setImageResource(R.drawable.internet_off);
                // Not for the socket that exitYaxi closes
                if (!isFinishing()) MyGlobal.showNotification("Yaxi", "Нет связи с сервером", Constants.ERROR_NOTIFY_ID);
                break;
            case Constants.STATUS_NEW_ORDER:
                mySound.onPlayNewOrder();
                viewNewOrder();
                break;
            case Constants.STATUS_I_CAN_TAKE_ORDER:
                showScreen(new AtPlaceFragment());
                break;
            // The taximeter is stopped before the order state is reset, then the map and screen go
            // back to the idle view.
            case Constants.STATUS_CANCEL_ORDER:
                mySound.onPlayCancelOrder();
                closeServiceTaximeter();
                StateModesOrder.resetOrder();
                clearMap();
                showMyLocation();
                showMain();
                break;
            case Constants.STATUS_COMPLETE_ORDER:
                screenFragment.setPrice();
                break;
            // The with-client screen is shown first, so taximeter events reach that fragment.
            case Constants.STATUS_GET_GO_ORDER:
                showWithClient();
                initServiceTaximeter();
                break;
            case Constants.STATUS_GET_2_ORDER:
                mySound.onPlayOrderEdit();
                screenFragment.reflashData();
                break;
            case Constants.STATUS_CHANGE_FREE_ORDER:
                screenFragment.refreshIndicators();
                // The free list is requested only while that menu is open; otherwise only the
                // indicators change.
                if (screenFragment.memuFragment == MemuForFragment.FREELIST) {
                    MyGlobal.sendServerMessage(ProcessingSockets.sendGetFreeOrder());
                }
                break;
            case Constants.STATUS_UPDATE_FREELIST:
                screenFragment.refreshListFragment(MemuForFragment.FREELIST);
                break;
            // Falls through: both codes refresh the base list.
            case Constants.STATUS_CHANGE_BASE:
            case Constants.STATUS_UPDATE_BASELIST:
                screenFragment.refreshListFragment(MemuForFragment.BASELIST);
                break;
            case Constants.STATUS_UPDATE_MYLIST:
                // The count is taken before the refresh so it matches the rows shown; listMyOrder
                // must be set when this event arrives.
                StateModesOrder.countMyOrder = MyGlobal.listMyOrder.size();
                screenFragment.refreshListFragment(MemuForFragment.MYLIST);
                break;
            case Constants.STATUS_SMS_CHAT:
                mySound.onPlaySMS();
                screenFragment.updateLatestPost();
                break;
            case Constants.STATUS_TAXIMETER:
                screenFragment.setTaximeter(StateModesOrder.statusOrder.taximeter);
                break;
            case Constants.STATUS_TAXIMETER_STAY_ON:
                screenFragment.enableWaitingTime(true);
                break;
            case Constants.STATUS_TAXIMETER_STAY_OFF:
                screenFragment.enableWaitingTime(false);
                break;
            // Access was withdrawn: the socket service stops, and settings open for new
            // credentials.
            case Constants.STATUS_ACCESS_OFF:
                stopService(new Intent(this, ServiceWebSockets.class));
                showConfig();
                break;
            // Unknown codes are ignored.
            default:
                break;
        }
    }

    // Карта по режиму; NULL выбирает по версии андроида
    void showMap() {
        switch (MyGlobal.mapMode) {
            case GOOGLE:
                mapFragment = new MapGoogleFragment();
                break;
            case YANDEX:
                mapFragment = new MapYandexFragment();
                break;
            default:
                // HONEYCOMB is API 11; older devices get the fragment without a map. Any mode
                // other than GOOGLE or YANDEX lands here.
                mapFragment = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        ? new MapOsmFragment() : new MapNullFragment();
                break;
        }
        replaceFragment(R.id.map_container, mapFragment);
    }

    void showScreen(MyFragment fragment) {
        // Set before the transaction runs, so code after showScreen already sees the new fragment.
        screenFragment = fragment;
        replaceFragment(R.id.screen_container, fragment);
    }

    private void replaceFragment(int container, Fragment fragment) {
        // Events come by broadcast and may arrive after state is saved; a plain commit would throw
        // IllegalStateException then, while this one may lose the change if the activity is
        // restored.
        getSupportFragmentManager().beginTransaction().replace(container, fragment).commitAllowingStateLoss();
    }

    public void showMain() {
        showScreen(new MainFragment());
    }

    public void viewNewOrder() {
        showScreen(new NewOrderFragment());
    }

    public void showWithClient() {
        showScreen(new WithClientFragment());
    }

    public void showComplete() {
        showScreen(new CompleteFragment());
    }

    public boolean isShowWithClient() {
        return screenFragment instanceof WithClientFragment;
    }

    // карта
    public void clearMap() {
        // The route is cleared before the rest of the map.
        mapFragment.clearRoute();
        mapFragment.clearMap();
    }

    public void showMyLocation() {
        mapFragment.showMyLocation();
    }

    public void getRoute(String addressGoogle) {
        mapFragment.getRoute(addressGoogle);
    }

    // экран
    public void setDistanceDuration(double distance, long duration) {
        screenFragment.setDistanceDuration(distance, duration);
    }

    public void setDistanceUndefined() {
        screenFragment.setDistanceUndefined();
    }

    public void enableWaitingTime(boolean isStay) {
        screenFragment.enableWaitingTime(isStay);
    }

    public void tariffEdit(String name) {
        screenFragment.tariffEdit(name);
    }

    public void showMenuFragment(MemuForFragment menu) {
        screenFragment.showFragmentMenu(menu);
    }

    public void showMenuChangeTariff() {
        screenFragment.showMenuChangeTariff();
    }

    public void showMenuSecondOrder() {
        screenFragment.showMenuSecondOrder();
    }

    // таксометр
    public void initServiceTaximeter() {
        // The taximeter service reports through the same pi, giving the STATUS_TAXIMETER codes.
        startService(new Intent(this, ServiceTaximeter.class).putExtra(Constants.PARAM_SERVICE_TAXIMETER, pi));
    }

    public void closeServiceTaximeter() {
        stopService(new Intent(this, ServiceTaximeter.class));
    }

    public void showConfig() {
        // Results come back to onActivityResult under SETTINGS_CODE.
        startActivityForResult(new Intent(this, Settings.class), Constants.SETTINGS_CODE);
    }

    public void showLunch(String text) {
        t_lunch.setText(text);
    }

    public void playNewFreeOrder() {
        mySound.onPlayNewFreeOrder();
    }

    public void exitYaxi() {
        // The exit message goes out before the socket service stops, while the connection still
        // exists.
        MyGlobal.sendServerMessage(ProcessingSockets.sendExit());
        stopService(new Intent(this, ServiceWebSockets.class));
        closeServiceTaximeter();
        // After finish, isFinishing is true, so the disconnect event the stop causes shows no
        // notification.
        finish();
    }

    public void getGooglePlayServices() {
        GooglePlayServicesUtil.getErrorDialog(
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(this), this, Constants.ACTIVE_CODE).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.SETTINGS_CODE) {
            // Settings отдает результат уже после закрытия, поэтому смотрим флаги
            if (MyGlobal.settingTaxiProvider) {
                loadInit();
            } else if (MyGlobal.settingLogin || MyGlobal.settingServer) {
                startServiceWebSockets();
            }
            if (MyGlobal.settingMap) {
                // Re-read from preferences, with "1" when unset, and the map fragment is replaced.
                MyGlobal.mapMode = MyGlobal.getStrToMapMode(
                        PreferenceManager.getDefaultSharedPreferences(this).getString(Constants.MAP_MODE, "1"));
                showMap();
            }
            // All flags are cleared so the next return from settings starts clean.
            MyGlobal.settingTaxiProvider = false;
            MyGlobal.settingLogin = false;
            MyGlobal.settingServer = false;
            MyGlobal.settingMap = false;
        } else if (requestCode == Constants.VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first match is used, which the recognizer ranks as most likely.
            if (matches != null && !matches.isEmpty()) {
                screenFragment.setSpeechInput(matches.get(0));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open menu inside the screen fragment is closed first; only with none open does back
        // leave the activity.
        if (screenFragment.memuFragment != MemuForFragment.NULL) {
            screenFragment.onBackPressedMenu();
        } else {
            super.onBackPressed();
        }
    }

    // Пробег и скорость по GPS; координаты на сервер не чаще раза в 10 сек
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Distance is added only during a route and once a previous fix exists; the first fix
            // just seeds myLocation. For example, 250 m between fixes adds 0.25 km to
            // distanceRoute, and also to distancePay while the taximeter runs.
            if (StateModesOrder.isRoute && MyGlobal.myLocation != null) {
                float km = MyGlobal.myLocation.distanceTo(location) / 1000;
                StateModesOrder.statusOrder.distanceRoute += km;
                if (StateModesOrder.isTaximeter) StateModesOrder.statusOrder.distancePay += km;
            }
            // Updated after the distance step, which needs the previous fix.
            MyGlobal.myLocation = location;
            // Speed is in metres per second, as getSpeed reports it, and 0 when the fix has none.
            MyGlobal.mySpeed = location.getSpeed();
            // With a 10000 ms interval, a fix 7000 ms after the last send is skipped and one 10000
            // ms after is sent, restarting the wait.
            if (System.currentTimeMillis() - lastSendGPS >= Constants.SEND_UPDATE_GPS_IN_MILLISECONDS) {
                lastSendGPS = System.currentTimeMillis();
                MyGlobal.sendServerMessage(ProcessingSockets.sendGPS(location.getLatitude(), location.getLongitude()));
            }
        }

        // Provider status changes are not acted on; fixes simply stop or resume.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
}

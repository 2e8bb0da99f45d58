/*
 * A preference screen built from R.xml.settings that shows the version and both server addresses.
 * On every pause it compares the stored preferences with their MyGlobal copies, copies changed
 * values over and raises a MyGlobal flag for each changed group. A Flurry session runs from
 * onStart to onStop.
 */
package ru.dranezo.yaxi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.flurry.android.FlurryAgent;

import ru.dranezo.class_my.Constants;
import ru.dranezo.class_my.MyGlobal;

public class Settings extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);
        init();
        // The result is fixed when the back key finishes, before onPause
        setResult(RESULT_OK);
    }

    void init() {
        // Summaries are filled once, when the screen is created, from Constants and MyGlobal.
        findPreference("info_version").setSummary(Constants.CURRENT_VERSION + ", от " + Constants.VERSION);
        findPreference("info_server_1").setSummary(MyGlobal.primaryServer);
        findPreference("info_server_2").setSummary(MyGlobal.secondaryServer);
    }

    @Override
    public void onPause() {
        super.onPause();

        // проверка на изменение настроек
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Режим карты
        MyGlobal.LogW("MAP_MODE -> " + prefs.getString("map_mode", ""));
        // Unlike the other settings, the new mode is not written to MyGlobal.mapMode here; only
        // settingMap is raised.
        Constants.MapModeFragment mode = MyGlobal.getStrToMapMode(prefs.getString("map_mode", ""));
        if (mode != MyGlobal.mapMode) {
            MyGlobal.LogW("MAP_MODE -> " + mode + ", " + MyGlobal.mapMode);
            MyGlobal.settingMap = true;
        }

        // Изменение номера таксопарка
        if (!prefs.getString("codeTaxi", "").equals(MyGlobal.codeTaxi)){
            MyGlobal.codeTaxi = prefs.getString("codeTaxi", "");
            MyGlobal.settingTaxiProvider = true;
        }

        // Изменение логина
        if (!prefs.getString("idMoto", "").equals(MyGlobal.idMoto)){
            MyGlobal.idMoto = prefs.getString("idMoto", "");
            MyGlobal.settingLogin = true;
        }

        // Изменение ключа
        if (!prefs.getString("idKey", "").equals(MyGlobal.idKey)) {
            MyGlobal.idKey = prefs.getString("idKey", "");
            // idMoto and idKey share settingLogin, so a change to either one raises it.
            MyGlobal.settingLogin = true;
        }

        // Переключаем сервера
        int select = prefs.getBoolean("select_server", false) ? 2 : 1;
        if (MyGlobal.currentServer != select) {
            MyGlobal.currentServer = select;
            MyGlobal.settingServer = true;
        }

        // Возвращаем результат вызвавшей активности
        setResult(RESULT_OK);
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, Constants.FLURRY_KEY_API);
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

}

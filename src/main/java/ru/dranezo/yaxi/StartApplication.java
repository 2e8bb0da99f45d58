/*
 * Sets up process-wide state when the application starts. MyGlobal gets this context first, then
 * preferences load and the database opens, and loadListDB runs only after the open.
 */
package ru.dranezo.yaxi;

import android.app.Application;
import android.content.res.Configuration;

import ru.dranezo.adapter.DBAdapter;
import ru.dranezo.class_my.MyGlobal;

public class StartApplication extends Application {

    @Override
    public void onCreate() {
        MyGlobal.context = this;
        MyGlobal.loadPrefs();

        // запускаем и проверим работу с базой
        MyGlobal.dataBase = new DBAdapter();
        MyGlobal.dataBase.open();

        MyGlobal.loadListDB();
    }

    // Выполняется после того как сменилась конфигурация
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

}

// Stand-in for Yandex MapKit's MapView: an empty View (layouts inflate it) owning a MapController.
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final MapController mapController;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapController = new MapController(context);
    }

    public MapController getMapController() {
        return mapController;
    }

    public void showBuiltInScreenButtons(boolean show) {
    }
}

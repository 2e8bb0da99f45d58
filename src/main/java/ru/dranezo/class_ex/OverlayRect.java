package ru.dranezo.class_ex;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.overlay.Overlay;

public class OverlayRect extends Overlay {
	/**
	 * Starts with no items; MapYandexFragment.mapPath adds it to the map as it is.
	 */
	public OverlayRect(MapController pMapController) {
		super(pMapController);
	}
}

// Stand-in for Google Maps' CameraUpdate: a camera move (nothing is drawn, so none is kept).
package com.google.android.gms.maps;

public final class CameraUpdate {
}

// Stand-in for Google Maps' BitmapDescriptor: names a marker image (nothing is drawn, so the image
// is not kept).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}

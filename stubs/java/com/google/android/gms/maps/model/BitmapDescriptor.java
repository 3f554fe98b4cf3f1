// Stand-in for Google Maps' BitmapDescriptor: names a marker icon (a drawable resource or the
// default marker in a hue). The stand-in map draws nothing; it keeps the descriptor on the marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;
    private final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** Stand-in only: the drawable resource, or 0 for a default marker. */
    public int getResourceId() {
        return resourceId;
    }

    /** Stand-in only: the hue of a default marker, or NaN for a resource icon. */
    public float getHue() {
        return hue;
    }

    @Override
    public String toString() {
        return resourceId != 0 ? "BitmapDescriptor{resource=" + resourceId + "}" : "BitmapDescriptor{hue=" + hue + "}";
    }
}

// Stand-in for the Google Places SDK (com.google.android.libraries.places:places, not served): search through the platform Geocoder.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place picked in the search: its id, name and position.
 */
public class Place {

    public enum Field { ID, NAME, LAT_LNG }

    private final String id;
    private final String name;
    private final LatLng latLng;

    public Place(String id, String name, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.latLng = latLng;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}

// Stand-in for the Google Places SDK (com.google.android.libraries.places:places, not served): search through the platform Geocoder.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { FULLSCREEN, OVERLAY }

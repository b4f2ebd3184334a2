/*
 * Turns the device's last known position into a city name with the platform Geocoder, without
 * making a fresh location request.
 */
package com.meta.android.mpg.common.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public final class LocationUtil {

    /**
     * The city of the newest last-known location of any provider, or "" when there is none, the
     * permission is missing or the Geocoder cannot name it.
     */
    public static String getCityCode(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // Only enabled providers are asked, and the fix with the latest timestamp wins. A GPS
            // fix from an hour ago therefore loses to a network fix from a minute ago.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best == null || !Geocoder.isPresent()) {
                return "";
            }
            // Asks for at most one address, and only its locality is used.
            List<Address> addresses = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty() || addresses.get(0).getLocality() == null) {
                return "";
            }
            return addresses.get(0).getLocality();
        } catch (Exception e) {
            Logger.log("LocationUtil", e);
            return "";
        }
    }
}

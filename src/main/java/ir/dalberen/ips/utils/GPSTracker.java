/*
 * Takes one snapshot of the device's last known location when the object is built and never
 * refreshes it. Callers should check canGetLocation first, because the getters return 0 without a
 * fix. Callers can use showSettingsAlert to send the user to the system location settings.
 */
package ir.dalberen.ips.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

public class GPSTracker {
    private final Context mContext;
    private Location location;

    /**
     * The snapshot is taken only here. A fix that arrives later is not seen until a new GPSTracker
     * is created.
     */
    @SuppressLint("MissingPermission")
    public GPSTracker(Context context) {
        mContext = context;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // GPS is tried first. The network provider is only consulted while location is still
            // null, which can happen when a provider is off or has no cached fix.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (location == null && manager.isProviderEnabled(provider))
                    location = manager.getLastKnownLocation(provider);
            }
        } catch (SecurityException e) {
            location = null;
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // A return of 0 cannot be told apart from a real point at the equator or meridian, so
        // check canGetLocation first.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("موقعیت مکانی")
                .setMessage("موقعیت مکانی در دسترس نیست. تنظیمات مکان یاب را باز می کنید؟")
                .setPositiveButton("تنظیمات", (dialog, which) -> mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton("انصراف", (dialog, which) -> dialog.cancel())
                .show();
    }
}

/*
 * Small device helpers: a manufacturer check, clipboard copy with a toast, checks for network and
 * host reachability, and rendering a view into a bitmap.
 */
package ir.dalberen.ips.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;

public class Tools {

    // SEP smart-POS devices are made by Newland
    public static boolean isNewlandDevice() {
        // Build.MANUFACTURER is compared ignoring case, so "NEWLAND" or "newland" also match.
        return "Newland".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast.makeText(context, "کپی شد", Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvaliable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Only an HTTP 200 within the timeout counts as available. Any other status, timeout or
     * exception gives false.
     */
    public static boolean isHostAvailable(Context context, String url, int timeout) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    // Draws the laid-out view on a white bitmap of at least 1x1 pixels
    public static Bitmap CreateSafeBitmapFromView(View view) {
        // Bitmap.createBitmap rejects a zero width or height, so a view that has not been measured
        // still yields a 1x1 bitmap instead of throwing.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap starts transparent. Filling it with white first makes the view's
        // unpainted areas come out white.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }
}

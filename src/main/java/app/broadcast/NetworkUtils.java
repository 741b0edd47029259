/*
 * Reports whether the device has an active network and whether that network is Wi-Fi, using a
 * different platform API depending on the Android version. From Android M onward the active
 * network's transport capabilities are checked; older versions use the NetworkInfo of the active
 * network.
 */
package app.broadcast;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils {
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // No connectivity service, or no active network, counts as offline.
            if (cm == null || cm.getActiveNetwork() == null) return false;

            NetworkCapabilities nwc = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (nwc == null) return false;
            // Any of these seven transports counts as connected; the method checks only that a
            // link exists, not that internet access works over it.
            if (nwc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return true;
            else if (nwc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return true;
            else if (nwc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return true;
            else if (nwc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) return true;
            else if (nwc.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)) return true;
            else if (nwc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) return true;
            else if (nwc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) return true;
            return false;
        } else {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }

    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cm == null || cm.getActiveNetwork() == null) return false;
            NetworkCapabilities nwc = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (nwc == null) return false;
            return nwc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        } else {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Before M, the active network's legacy type must be TYPE_WIFI; a null active network
            // gives false.
            return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        }
    }

}

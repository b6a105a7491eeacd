/*
 * Reports whether the device currently has a usable network connection. A single instance is
 * created eagerly and shared, and getInstance replaces the static context on every call, so
 * isNetworkAvailable and isConnected read whichever context was passed last. refreshConnectivity
 * instead takes its own context and stores the ConnectivityManager it obtains. It also caches each
 * answer in lastResult, which it returns when the check throws.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

public class ConnectivityHelper {
    static Context appContext;
    ConnectivityManager connectivityManager;
    boolean lastResult = false;
    private static ConnectivityHelper instance = new ConnectivityHelper();

    public static ConnectivityHelper getInstance(Context context) {
        appContext = context;
        return instance;
    }

    /**
     * On API 28 and above, the result is true only when the active network's capabilities include
     * cellular, Wi-Fi or ethernet transport; a null capabilities object or any other transport
     * falls through to false. Below 28, the older NetworkInfo is used, and any exception is logged
     * and treated as no network. The method returns false before getInstance has supplied a
     * context.
     */
    public boolean isNetworkAvailable() {
        if(appContext == null) return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= 28) {
                Network activeNetwork = connectivityManager.getActiveNetwork();
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);

                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
                }
            } else {
                try {
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        Log.i("update_statut", "Network is available : true");
                        return true;
                    }
                } catch (Exception e) {
                    Log.i("update_statut", "" + e.getMessage());
                }
            }
        }
        Log.i("update_status", "Network is available : FALSE ");
        return false;
    }

    public boolean isConnected() { return isNetworkAvailable(); }

    /**
     * Counts as connected only when the NetworkInfo is both available and connected. If anything
     * throws, a toast shows the message and the previous lastResult is returned, which is false
     * until a check has succeeded.
     */
    public boolean refreshConnectivity(Context context) {
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            boolean isConnected = activeNetwork != null && activeNetwork.isAvailable() &&
                    activeNetwork.isConnected();

            lastResult = isConnected;
            return isConnected;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(appContext, "Check Connectivity Exception: " + e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }

        return lastResult;
    }
}

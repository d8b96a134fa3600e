package com.jalsaza.forchildren.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import okhttp3.OkHttpClient;

/**
 * Where the servers are, which one is chosen, and the HTTP client that every API call shares.
 */
public class APIUtility {

    /**
     * Created on first use by getHttpClient and then kept, so every API call shares one client and
     * its connection pool.
     */
    private static OkHttpClient _httpClient;

    /**
     * The address under which every server has its own path. It is set by the system property
     * "forchildren.server" and defaults to this machine.
     */
    static String getServersBase() {
        String base = System.getProperty("forchildren.server", "http://127.0.0.1:8080/");
        return base.endsWith("/") ? base : base + "/";
    }

    /**
     * The base URL of the server with this key, ending with "/".
     */
    public static String getServerDomain(String serverKey) {
        return getServersBase() + serverKey + "/";
    }

    /**
     * The base URL of the chosen server, ending with "/".
     */
    public static String getServerDomain(Context ctx) {
        // Requires pref_server to hold a known key; getServer returns null when it is unset or
        // unknown.
        return getServerDomain(getServer(ctx).key());
    }

    /**
     * Null when pref_server is unset or holds a key no server has.
     */
    public static CountryUtility.Servers getServer(SharedPreferences prefs) {
        return CountryUtility.getServerForKey(prefs.getString("pref_server", null));
    }

    public static CountryUtility.Servers getServer(Context ctx) {
        return getServer(ctx.getSharedPreferences("forchildren_preferences", Context.MODE_PRIVATE));
    }

    /**
     * Synchronized so that concurrent first calls still build only one client.
     */
    public static synchronized OkHttpClient getHttpClient() {
        if (_httpClient == null) {
            _httpClient = new OkHttpClient.Builder()
                    .addInterceptor(new UserAgentInterceptor())
                    .build();
        }
        return _httpClient;
    }

    public static boolean isConnectedViaWifi(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // False when there is no active network at all.
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }
}

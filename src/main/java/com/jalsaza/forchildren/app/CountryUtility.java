package com.jalsaza.forchildren.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The servers, one per language, and the language of the app.
 */
public class CountryUtility {

    /**
     * The key is both the server's path segment in URLs and the value saved as pref_server. The
     * display name is written in the language itself.
     */
    public enum Servers {
        EN("en", "English", "en"),
        SI("si", "සිංහල", "si"),
        TA("ta", "தமிழ்", "ta");

        private final String _key;
        private final String _display;
        private final String _language;

        Servers(String key, String display, String language) {
            _key = key;
            _display = display;
            _language = language;
        }

        public String key() {
            return _key;
        }

        public String display() {
            return _display;
        }

        public String language() {
            return _language;
        }

        public String privacyUrl() {
            return APIUtility.getServerDomain(_key) + "files/privacy.html";
        }
    }

    /**
     * Returns null for a null or unknown key.
     */
    public static Servers getServerForKey(String key) {
        // Compares server.key().equals(key), so a null key gives null rather than throwing.
        for (Servers server : Servers.values()) {
            if (server.key().equals(key)) {
                return server;
            }
        }
        return null;
    }

    public static List<Servers> getLanguageChoices() {
        // A fixed-size list in declaration order; add or remove throws
        // UnsupportedOperationException.
        return Arrays.asList(Servers.values());
    }

    /**
     * The server of the locale's language, else EN.
     */
    public static Servers getSuggestedServerForLocale(Locale locale) {
        for (Servers server : Servers.values()) {
            // Only the language is compared, so ta-LK and ta-IN both give TA.
            if (server.language().equals(locale.getLanguage())) {
                return server;
            }
        }
        return Servers.EN;
    }

    public static Locale getDeviceLocale() {
        // System resources are used so that a language set by loadAppLanguage does not hide the
        // device's own. This is the first of the user's preferred locales.
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    public static String getDeviceCountry() {
        return getDeviceLocale().getCountry();
    }

    /**
     * Resources in another language, leaving the app's own language as it is.
     */
    public static Resources getLocalizedResources(Context context, Locale locale) {
        // Works on a copy, so the context's own configuration is left unchanged.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config).getResources();
    }

    /**
     * Applies the saved "app_language" to the context's resources.
     */
    public static void loadAppLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("forchildren_preferences", Context.MODE_PRIVATE);
        String lang = prefs.getString("app_language", null);
        // With no saved language, the resources keep the device language.
        if (lang == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(new Locale(lang));
        // Changes only this context's resources, so each context that should use the language
        // needs its own call.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * The language's name in its own language, e.g. "English" for "en".
     */
    public static String getNativeFromLanguageCode(String code) {
        Locale locale = new Locale(code);
        return locale.getDisplayLanguage(locale);
    }

    /**
     * True when the URL is on one of the app's servers.
     */
    public static boolean isServerUrl(String url) {
        return url != null && url.startsWith(APIUtility.getServersBase());
    }
}

/*
 * Lets the user pick a server and its language from a drop-down before entering the app, then
 * saves that choice and opens MainActivity. onCreate inflates the layout, scales the background
 * and fills the drop-down. It then opens the "forchildren_preferences" store, picks a starting
 * server from saved preferences or the device locale, and shows a logo. Picking an item sets
 * _server, relabels both buttons in that server's language and starts a background logo fetch;
 * GetLogoTaskFinished redraws the logo from the "logo_<server key>" preference. _prefs must be
 * assigned before setInitialServer and setLogo, and setServerChoices must run before
 * setInitialServer, which casts the drop-down's adapter.
 */
package com.jalsaza.forchildren.ui.landing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalsaza.forchildren.MainActivity;
import com.jalsaza.forchildren.R;
import com.jalsaza.forchildren.adapters.ServerListAdapter;
import com.jalsaza.forchildren.app.CountryUtility;
import com.jalsaza.forchildren.app.CountryUtility.Servers;
import com.jalsaza.forchildren.async.GetLogoTask;
import com.jalsaza.forchildren.databinding.ActivityLandingBinding;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LandingActivity extends AppCompatActivity implements GetLogoTask.GetLogoTaskListener {

    private static final String TAG = "LandingActivity";

    private ActivityLandingBinding binding;
    /**
     * The selected server, or null until one is chosen or when the saved key matches no server;
     * while null, confirm does nothing and the privacy button opens the EN policy.
     */
    private Servers _server;
    private SharedPreferences _prefs;
    /**
     * Logo fetches still running, keyed by server key, so each server has at most one fetch at a
     * time; an entry is removed when its fetch reports back.
     */
    private Map<String, GetLogoTask> _getLogoTasks;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        binding = ActivityLandingBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        _getLogoTasks = new HashMap<>();

        setBackground();
        setServerChoices();


        _prefs = getSharedPreferences("forchildren_preferences", Context.MODE_PRIVATE);

        setInitialServer();
        
        setLogo(true);


        binding.btnPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No selection, or a missing or empty privacy URL, falls back to the EN server's
                // policy.
                if (_server != null && _server.privacyUrl() != null && _server.privacyUrl().length() > 0)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_server.privacyUrl())));
                }
                else
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Servers.EN.privacyUrl())));
                }
            }
        });

        binding.btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a selection there is no language or server key to save, so the press is
                // ignored.
                if (_server == null)
                {
                    return;
                }

                // Applies the chosen locale and saves the language and server key before
                // MainActivity is started, so it opens in that language.
                setAppLanguage(_server.language(), _server.key());

                // Launch MainActivity
                Intent intent = new Intent(v.getContext(), MainActivity.class);
                // Result code 199 returns the MainActivity intent to whoever started this
                // activity; finish() then takes the landing screen off the back stack.
                setResult(199, intent);
                startActivity(intent);
                finish();
            }
        });

    }


    /**
     * Scales the background by the screen's longer side and aligns the image's right edge with the
     * screen's right edge, using the image matrix. It reads the drawable's intrinsic size, so
     * imgBg must already hold a drawable. Example: a 2000x1000 image on a 1080x1920 portrait
     * screen gets scale 1920/1000 = 1.92, so it is 3840 wide and dx = -(3840 - 1080) = -2760.
     */
    private void setBackground() {
        ImageView im = binding.imgBg;

        Matrix imageMatrix=im.getImageMatrix();
        float imageWidth = im.getDrawable().getIntrinsicWidth();
        float imageHeight = im.getDrawable().getIntrinsicHeight();
        int screenWidth =  this.getResources().getDisplayMetrics().widthPixels;
        int screenHeight =  this.getResources().getDisplayMetrics().heightPixels;

        // Scale to fill the longer screen dimension
        float scale = (screenHeight) / imageHeight;
        // In landscape the width sets the scale instead; a 1000-wide image on a 1920x1080 screen
        // gets 1.92 and dx 0.
        if (screenWidth > screenHeight)
        {
            scale = (screenWidth) / imageWidth;
        }

        imageMatrix.postScale(scale, scale);
        // Negative when the scaled image is wider than the screen, shifting it left; positive when
        // it is narrower, shifting it right.
        float dx = ((imageWidth * scale) - screenWidth) * -1;

        imageMatrix.postTranslate(dx, 0);

        im.setImageMatrix(imageMatrix);
    }



    private void setServerChoices()
    {
        // Server selection drop down
        ServerListAdapter adapter = new ServerListAdapter(this);
        adapter.setServers(CountryUtility.getLanguageChoices());
        binding.selectServer.setAdapter(adapter);
        binding.selectServer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {

                // Update selected server
                _server = (Servers) parent.getAdapter().getItem(position);
                ((ServerListAdapter)(parent.getAdapter())).setSelection(_server);

                Locale locale = new Locale(_server.language());
                // These resources only relabel the buttons; the app locale and the saved
                // preferences change only when confirm is pressed.
                Resources res = CountryUtility.getLocalizedResources(view.getContext(), locale);

                // Update localized button text

                binding.btnConfirm.setText(res.getString(R.string.Confirm));
                binding.btnPrivacy.setText(res.getString(R.string.PrivacyPolicy));

                refreshLogo();

            }
        });
    }



    /**
     * Uses the saved "pref_server" and "app_language" values when both exist, and otherwise the
     * server CountryUtility suggests for the device locale. If only one of the two was saved, the
     * suggestion replaces both.
     */
    private void setInitialServer() {
        // Set default selection. May be updated below.
        _server = null;


        String lang = _prefs.getString("app_language", null);
        String serverLocale = _prefs.getString("pref_server", null);
        if (serverLocale == null || lang == null)
        {
            Servers suggested = CountryUtility.getSuggestedServerForLocale(
                    CountryUtility.getDeviceLocale());
            lang = suggested.language();
            serverLocale = suggested.key();
        }

        // Next, select the server in the drop down
        _server = CountryUtility.getServerForKey(serverLocale);
        // A key that matches no server leaves _server null and the drop-down text unchanged, but
        // the language is still applied and saved below.
        if (_server != null)
        {
            binding.selectServer.setText(_server.display(), false);
            ((ServerListAdapter)(binding.selectServer.getAdapter())).setSelection(_server);
        }

        // Applies the locale before the labels are read, so the getString calls below return text
        // in that language.
        setAppLanguage(lang, serverLocale);

        // Show default localizations
        binding.btnConfirm.setText(getString(R.string.Confirm));
        binding.btnPrivacy.setText(getString(R.string.PrivacyPolicy));
    }



    /**
     * Switches this activity's resources to the given language by updating their Configuration,
     * then stores the language code and the server key. It needs _prefs to be set.
     */
    private void setAppLanguage(String lang, String serverLocale) {
        // Set Language
        Locale locale = new Locale(lang);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            getApplicationContext().createConfigurationContext(config);
        }
        resources.updateConfiguration(config, dm);

        // Persist selections
        _prefs.edit().putString("app_language", locale.getLanguage()).apply();
        // The language saved just above is locale.getLanguage(), the Locale's form of lang; the
        // server key is saved exactly as given, in a separate apply().
        _prefs.edit().putString("pref_server", serverLocale).apply();
    }



    /**
     * With no server it shows the default logo. With a server it loads the stored "logo_<key>" URL
     * when that URL is non-empty, and otherwise shows the default only when first is true, so
     * later calls leave the current image in place. Each load is resized to the landing width with
     * height 0, so Picasso keeps the aspect ratio.
     */
    private void setLogo(boolean first){
        if (_server == null)
        {
            Picasso.get().load(R.mipmap.default_logo).resize(
                    getResources().getDimensionPixelSize(R.dimen.activity_landing_width), 0).into(binding.imgLogo);
        }
        else
        {
            String oldUrl = _prefs.getString("logo_" + _server.key(), null);
            if (!TextUtils.isEmpty(oldUrl))
            {
                Picasso.get().load(oldUrl).resize(
                        getResources().getDimensionPixelSize(R.dimen.activity_landing_width), 0).into(binding.imgLogo);
            }
            else if (first)
            {
                Picasso.get().load(R.mipmap.default_logo).resize(
                        getResources().getDimensionPixelSize(R.dimen.activity_landing_width), 0).into(binding.imgLogo);
            }
        }
    }



    /**
     * Needs _server to be non-null; the item click sets it just before calling here. Shows any
     * stored logo at once, then starts a fetch for this server unless one is already running for
     * its key.
     */
    private void refreshLogo(){
        String oldUrl = _prefs.getString("logo_" + _server.key(), null);
        // An empty stored URL passes this check, but setLogo(false) then draws nothing.
        if (oldUrl != null) {
            setLogo(false);
        }

        if (!_getLogoTasks.containsKey(_server.key())) {
            GetLogoTask task = new GetLogoTask(_server, _prefs, LandingActivity.this);
            // The thread pool lets fetches for different servers run side by side.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            _getLogoTasks.put(_server.key(), task);
        }
    }



    /*
     * GetLogoTaskListener
     */

    @Override
    public void GetLogoTaskFinished(Servers server, Boolean isCancelled) {
        // Redraws from the current _server's stored URL, which may belong to a different server
        // than the fetch that just ended; cancelled fetches skip the redraw.
        if (!isCancelled) {
            setLogo(false);
        }
        // Removing the entry lets a later selection of this server start a new fetch.
        _getLogoTasks.remove(server.key());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Running fetches still store their logo URLs, but no longer call back into this activity.
        for (GetLogoTask task : _getLogoTasks.values()) {
            task.cancel(false);
        }
    }




}

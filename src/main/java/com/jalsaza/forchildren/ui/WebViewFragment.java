/*
 * Shows a web page whose address arrives in the fragment arguments under "url", loading it into a
 * WebView each time the fragment starts. The view binding is created in onCreateView, where the
 * page client, progress client and settings are attached, and it is cleared in onDestroyView. The
 * progress callback checks for that cleared binding before touching the views. Links with an http
 * or https scheme are handed to another app rather than followed in place.
 */
package com.jalsaza.forchildren.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsaza.forchildren.BaseFragment;
import com.jalsaza.forchildren.databinding.FragmentWebViewBinding;

/**
 * A class to display an html web page
 *
 */
public class WebViewFragment extends BaseFragment {

    private final static String TAG = "WebViewFragment";
    private String _url;
    private FragmentWebViewBinding binding;

    // http(s) links are opened in an external app
    WebViewClient basicWebClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                view.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // Returning true tells the WebView the navigation was handled, so it does not also
                // load the page itself.
                return true;
            }
            // Any other scheme is left to the WebView to load normally.
            return false;
        }
    };

    private final WebChromeClient basicChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress can still be reported after onDestroyView has cleared the binding, so the
            // update is skipped then.
            if (binding == null) {
                return;
            }
            binding.loading.setProgress(newProgress);
            // Shows the bar again when a new load begins after an earlier one finished and hid it.
            if (newProgress < 100 && binding.loading.getVisibility() == View.GONE) {
                binding.loading.setVisibility(View.VISIBLE);
            }
            if (newProgress >= 100) {
                binding.loading.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        binding = FragmentWebViewBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        if (getArguments() != null) {
            // Without arguments the address stays null.
            _url = getArguments().getString("url");
        } else {
            _url = null;
        }

        setBackActionBar("");

        binding.content.setWebChromeClient(basicChromeClient);
        binding.content.setWebViewClient(basicWebClient);
        binding.content.setBackgroundColor(Color.WHITE);

        binding.content.getSettings().setJavaScriptEnabled(true);
        binding.content.getSettings().setMixedContentMode(
                WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        return root;

    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so returning to the fragment loads the page again.
        binding.content.loadUrl(_url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding releases the views once they are destroyed; the progress client
        // relies on this null to stop updating.
        binding = null;
    }




}

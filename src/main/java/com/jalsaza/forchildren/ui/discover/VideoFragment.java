/*
 * Plays the video named by the url argument in one of three ways, chosen in onStart. A Vimeo
 * player URL goes into an iframe, any other URL with a slash goes into an HTML5 video element, and
 * anything else is treated as a YouTube video id for the embedded YouTube player fragment. Both
 * web paths share one WebView setup, a WebChromeClient that handles fullscreen by adding the
 * page's custom view to the window's decor view, and a text colour computed in onViewCreated,
 * which runs before onStart builds the HTML.
 */
package com.jalsaza.forchildren.ui.discover;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.jalsaza.forchildren.databinding.FragmentVideoBinding;
import com.jalsaza.forchildren.models.DocumentDao;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX;

public class VideoFragment extends DocBarFragment implements YouTubePlayer.OnInitializedListener {
    private final static String TAG = "VideoFragment";

    private FragmentVideoBinding binding;

    /**
     * _url comes from the arguments; _textColorHex is filled in onViewCreated and inserted into
     * the page CSS.
     */
    private String _url, _textColorHex;
    private YouTubePlayerSupportFragmentX _youtubeVideoFrag;

    public VideoFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentVideoBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        // Both fields stay null without arguments, and in that case onStart skips playback
        // entirely.
        if( getArguments() != null ) {
            String docId = getArguments().getString("doc_id");
            _document = daoSession.getDocumentDao().queryBuilder().where(DocumentDao.Properties.Id.eq(docId)).unique();
            _url = getArguments().getString("url");
        } else {
            _document = null;
            _url = null;
        }

        if( _document != null) {
            setDocumentActionBar(_document);
        } else {
            setBackActionBar("");
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Masking drops the alpha byte so the colour prints as six hex digits: opaque black
        // 0xFF000000 becomes 0x000000 and formats as #000000.
        int textColor = ContextCompat.getColor(view.getContext(), android.R.color.black) & 0x00FFFFFF;
        _textColorHex = String.format("#%06X", textColor);

        // The YouTube fragment is fetched here so that loadYoutubeVideo can initialize it later,
        // from onStart.
        if( getActivity() != null )
            _youtubeVideoFrag = (YouTubePlayerSupportFragmentX) binding.fragYoutube.getFragment();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The Vimeo test comes first because Vimeo URLs also contain a slash; a null or empty url
        // plays nothing.
        if (!TextUtils.isEmpty(_url)) {
            if( _url.contains("player.vimeo.com") ) {
                loadEmbeddedVimeo();
            } else if( _url.contains("/") ) {
                loadHtml5Video();
            } else {
                loadYoutubeVideo();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Moves the page's fullscreen view into the activity window and back out again. The three
     * fields below hold that view, the orientation to restore and the callback that must be told
     * when the view is hidden.
     */
    private final WebChromeClient html5ChromeClient = new WebChromeClient() {
        private View mCustomView;
        private int mOriginalOrientation;
        private CustomViewCallback mCustomViewCallback;

        @Override
        public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback) {
            if (getActivity() == null) {
                return;
            }

            // A second show request while a view is already up hides the current view and returns,
            // so the newer view is never added.
            if (mCustomView != null) {
                onHideCustomView();
                return;
            }

            mCustomView = paramView;
            // Saved so that onHideCustomView can put the requested orientation back.
            mOriginalOrientation = getActivity().getRequestedOrientation();
            mCustomViewCallback = paramCustomViewCallback;

            // With auto-rotate off the screen will not turn for fullscreen, so the view itself is
            // turned instead.
            boolean rotationEnabled = screenRotationEnabled();

            if (!rotationEnabled) {
                // Rotate the fullscreen view manually, swapping the decor view's dimensions
                int height = getActivity().getWindow().getDecorView().getWidth();
                int width = getActivity().getWindow().getDecorView().getHeight();
                // For example, a 1080x1920 portrait decor view gives a 1920x1080 child centered in
                // it; rotating that child 90 degrees about its centre makes it cover the portrait
                // screen sideways.
                mCustomView.setRotation(90);
                mCustomView.setTranslationX(0);
                mCustomView.setTranslationY(0);

                ((FrameLayout) getActivity().getWindow().getDecorView())
                        .addView(mCustomView, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
            } else {
                ((FrameLayout) getActivity().getWindow().getDecorView())
                        .addView(mCustomView, new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));
            }

            // Hides the status bar while the custom view is shown; onHideCustomView sets the
            // visible flag again.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        private boolean screenRotationEnabled() {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return false;
            }

            // Auto-rotate counts as on only when the system setting reads 1; a missing setting
            // defaults to 0, meaning off.
            return Settings.System.getInt(getActivity().getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        }

        @Override
        public void onHideCustomView() {
            if (getActivity() == null) {
                return;
            }

            ((FrameLayout) getActivity().getWindow().getDecorView()).removeView(mCustomView);
            // Clearing the reference lets the next onShowCustomView add a fresh view rather than
            // treat the request as a second show.
            mCustomView = null;
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            getActivity().setRequestedOrientation(mOriginalOrientation);
            // Tells the WebView the fullscreen view is gone so the page can leave fullscreen.
            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
        }
    };

    /**
     * Any WebViewClient, even this empty one, makes links open inside the WebView instead of being
     * handed to another app.
     */
    private final WebViewClient html5WebClient = new WebViewClient() {
    };

    private void loadHtml5Video() {
        // The web path hides the YouTube container; loadYoutubeVideo does the reverse and hides
        // the WebView.
        binding.fragYoutube.setVisibility(View.GONE);
        binding.content.setWebChromeClient(html5ChromeClient);
        binding.content.setWebViewClient(html5WebClient);
        binding.content.getSettings().setJavaScriptEnabled(true);
        binding.content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        binding.content.getSettings().setAllowFileAccess(true);
        binding.content.getSettings().setAllowFileAccessFromFileURLs(false);
        binding.content.getSettings().setAllowUniversalAccessFromFileURLs(false);
        binding.content.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Lets the autoplay attribute start playback without a tap.
        binding.content.getSettings().setMediaPlaybackRequiresUserGesture(false);

        String videoStyle;

        // In landscape the WebView fills the screen, and the video fills its height with the width
        // following. In portrait the WebView wraps the video, which fills the width, and the
        // WebView sits centered vertically.
        if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            binding.content.setLayoutParams(params);
            videoStyle = "video {width: auto !important; height: 100% !important; display: block; margin: auto;}";
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            binding.content.setLayoutParams(params);
            videoStyle = "video {width: 100% !important; height: auto !important;}";
        }

        // Track elements from the document go inside the video tag; without a document there are
        // none.
        String tracksHtml = _document != null ? _document.getTracksHtml(getContext()) : "";

        // The url is HTML-encoded so that quotes or ampersands in it cannot end the src attribute
        // early.
        String html = "<html>"
                    + "<head>"
                    + "<style type=\"text/css\">"
                    + "body {font-family:'helvetica'; font-size:15; color:" + _textColorHex  + "; margin:0; padding:0; } "
                    + "a {color:" + _textColorHex  + ";}"
                    + videoStyle
                    + "</style>"
                    + "</head>"
                    + "<body>"
                    + "<video src=\"" + TextUtils.htmlEncode(_url) + "\" controls autoplay>" + tracksHtml + "</video>"
                    + "</body></html>";

        binding.content.loadDataWithBaseURL("file://", html, "text/html", "utf-8", null);
        // The transparent background lets the fragment's own background show around the video.
        binding.content.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Uses the same WebView setup as loadHtml5Video, but places the URL in an iframe that fills
     * the WebView in both orientations; only the centering rule differs.
     */
    private void loadEmbeddedVimeo() {
        binding.fragYoutube.setVisibility(View.GONE);
        binding.content.setWebChromeClient(html5ChromeClient);
        binding.content.setWebViewClient(html5WebClient);
        binding.content.getSettings().setJavaScriptEnabled(true);
        binding.content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        binding.content.getSettings().setAllowFileAccess(true);
        binding.content.getSettings().setAllowFileAccessFromFileURLs(false);
        binding.content.getSettings().setAllowUniversalAccessFromFileURLs(false);
        binding.content.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        binding.content.getSettings().setMediaPlaybackRequiresUserGesture(false);

        String videoStyle;

        if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            binding.content.setLayoutParams(params);
            videoStyle = "iframe {width: 100% !important; height: 100% !important; display: block; margin: auto;}";
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            binding.content.setLayoutParams(params);
            videoStyle = "iframe {width: 100% !important; height: 100% !important;}";
        }

        String html = "<html>"
                + "<head>"
                + "<style type=\"text/css\">"
                + "body {font-family:'helvetica'; font-size:15; color:" + _textColorHex  + "; margin:0; padding:0;} "
                + "a {color:" + _textColorHex  + ";}"
                + videoStyle
                + "</style>"
                + "</head>"
                + "<body>"
                + "<iframe src=\"" + TextUtils.htmlEncode(_url) + "\" frameborder=\"0\" webkitallowfullscreen mozallowfullscreen allowfullscreen></iframe>"
                + "</body></html>";

        binding.content.loadDataWithBaseURL("file://", html, "text/html", "utf-8", null);
        binding.content.setBackgroundColor(Color.TRANSPARENT);
    } // loadEmbeddedVimeo()


    /**
     * The WebView is hidden, and the YouTube fragment is initialized with the API key string and
     * reports back to this fragment's two callbacks.
     */
    private void loadYoutubeVideo() {
        binding.content.setVisibility(View.GONE);
        _youtubeVideoFrag.initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // A restored player already holds its video, so only a fresh player loads _url, which on
        // this path is a YouTube video id.
        if( !wasRestored && _url != null )
            youTubePlayer.loadVideo(_url);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // A failure is only logged, and no message is shown to the user.
        Log.e(TAG, youTubeInitializationResult.toString());
    }
}

/*
 * The screen finds its Session in WebViewLauncher.sessions by the id carried in its intent. It
 * stores itself there so that WebViewLauncher.close can finish it. Whatever content is set,
 * onContentChanged attaches the shared client to the first WebView it finds, and the client
 * forwards events to the public hooks. URL loading is split between the caller's scheme list,
 * http(s) and the parcelled custom-scheme handler. onDestroy removes the session and answers the
 * close callback only on a real finish.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.pridalio.android.gamebase.base.web.CustomSchemeListener;

/**
 * The SDK's web view screen. Opened by {@link WebViewLauncher}, it shows the URL under a navigation
 * bar and answers the close callback once when it closes. A subclass (the image notice) sets its
 * own content instead. Either way the WebView of the content gets a client that routes to the
 * overridable hooks below.
 */
public class GamebaseWebViewActivity extends Activity {

    /**
     * Defaults to 0 when the extra is missing; the launcher's ids start at 1, so 0 matches no
     * session.
     */
    private int sessionId;
    private WebViewLauncher.Session session;
    private CustomSchemeListener customSchemeListener;

    private final WebViewClient client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return GamebaseWebViewActivity.this.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            onWebViewReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            onWebViewReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            GamebaseWebViewActivity.this.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            GamebaseWebViewActivity.this.onPageFinished(view, url);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customSchemeListener = getIntent().getParcelableExtra(WebViewLauncher.CUSTOM_SCHEME_LISTENER_KEY);
        sessionId = getIntent().getIntExtra(WebViewLauncher.SESSION_KEY, 0);
        session = WebViewLauncher.sessions.get(sessionId);
        // Without a session the screen sets no content and never answers a close callback.
        if (session == null) {
            return;
        }
        // Lets WebViewLauncher.close finish this screen from any thread.
        session.activity = this;
        GamebaseWebViewConfiguration configuration = session.configuration;
        setRequestedOrientation(configuration.getScreenOrientation());
        setContentView(R.layout.gamebase_webview);

        View bar = findViewById(R.id.gamebase_webview_navigation_bar);
        bar.setBackgroundColor(configuration.getNavigationBarColor());
        // The height is in dp and scaled to pixels: 48 dp at density 2.0 gives 96 px.
        bar.getLayoutParams().height =
                Math.round(configuration.getNavigationBarHeight() * getResources().getDisplayMetrics().density);
        ((TextView) findViewById(R.id.gamebase_webview_title)).setText(configuration.getTitleText());

        final WebView webView = findViewById(R.id.gamebase_webview);
        Button back = setUpButton(R.id.gamebase_webview_back_button, configuration.getBackButtonImageResource(),
                v -> {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                });
        back.setVisibility(configuration.isBackButtonVisible() ? View.VISIBLE : View.GONE);
        setUpButton(R.id.gamebase_webview_close_button, configuration.getCloseButtonImageResource(), v -> finish());
        // setContentView has already triggered onContentChanged, so the client is in place before
        // the page starts loading.
        webView.loadUrl(getIntent().getStringExtra(WebViewLauncher.URL_KEY));
    }

    /** A configured image replaces the placeholder button and its word. */
    private Button setUpButton(int id, int imageResource, View.OnClickListener onClick) {
        Button button = findViewById(id);
        // 0 means no image was configured or the named drawable was not found.
        if (imageResource != 0) {
            button.setBackgroundResource(imageResource);
            button.setText(null);
        }
        button.setOnClickListener(onClick);
        return button;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        WebView webView = findWebView(getWindow().getDecorView());
        if (webView != null) {
            webView.setWebViewClient(client);
        }
    }

    /**
     * Depth-first search; only the first WebView found is returned, and any others keep their own
     * client.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A URL that begins with an entry of the caller's scheme list goes to the scheme callback, any
     * other URL that is not http(s) to the custom-scheme handler; the rest load in the view.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView handle the load itself.
        if (url == null) {
            return false;
        }
        if (session != null && session.schemeList != null) {
            for (String scheme : session.schemeList) {
                if (url.startsWith(scheme)) {
                    if (session.onSchemeEvent != null) {
                        session.onSchemeEvent.onCallback(url, null);
                    }
                    return true;
                }
            }
        }
        String scheme = Uri.parse(url).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        // With no handler, or when the handler declines, the WebView attempts the URL itself.
        return customSchemeListener != null && customSchemeListener.shouldHandleCustomScheme(this, view, url);
    }

    /** Keeps accessibility services out of the view and its page. */
    protected void disableAccessibility(WebView view) {
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    /**
     * Empty hooks for subclasses to override; the client forwards each matching WebViewClient
     * event here.
     */
    public void onWebViewReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void onWebViewReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing skips destroys caused by configuration changes, so the recreated screen
        // still finds its session. The remove returning non-null means the close callback fires
        // once.
        if (session != null && isFinishing() && WebViewLauncher.sessions.remove(sessionId) != null
                && session.onCloseCallback != null) {
            session.onCloseCallback.onCallback(null);
        }
    }
}

/*
 * Displays a web page, or an HTML string passed in the intent, inside a CustomWebView that is
 * added at runtime to fl_content, with a title bar, a progress bar and a dialog for certificate
 * errors. setupViews reads the extras, builds the dialog, configures and attaches the view,
 * installs the clients and then loads content, preferring inline HTML over the URL. Progress and
 * titles come back through the chrome client, finished pages get a setHeight script call, and back
 * steps through page history before leaving. onPause, onResume and onDestroy pass the lifecycle on
 * to the view, and onDestroy tears it down.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.base.BaseTransferActivity;

import app.callback.WebLongClickListener;

import app.dialog.ActionClickListener;
import app.dialog.CustomDialog;

import widget.CustomWebView;

import pelrivo.filetransfer.shareapp.R;

public class WebActivity extends BaseTransferActivity {
    public CustomWebView webView;
    /**
     * Created once per activity; its callback is replaced on each certificate error.
     */
    public CustomDialog sslDialog;
    public FrameLayout contentLayout;
    @Override
    public void setupViews() {
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        String html = getIntent().getStringExtra("html");
        setupTitleBar(title);
        sslDialog = new CustomDialog(this);
        sslDialog.params.icon = R.drawable.dialog_ssl_error;
        sslDialog.params.message = "SSL error, invalid certificate";
        sslDialog.params.positiveText = "Continue";
        sslDialog.params.negativeText = "Cancel";

        contentLayout = findViewById(R.id.fl_content);

        webView = new CustomWebView(this, null);
        contentLayout.addView(webView);

        WebSettings settings = webView.getSettings();
        // Blocks HTTP resources inside HTTPS pages.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        // Text zoom is fixed at 100 percent so the system font size setting doesn't scale pages.
        settings.setTextZoom(100);
        settings.setDefaultFontSize(12);

        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress 100 hides the bar; any lower value shows it and updates its level.
                if (newProgress == 100) {
                    webView.progressBar.setVisibility(View.GONE);
                } else {
                    webView.progressBar.setVisibility(View.VISIBLE);
                    webView.progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Skips titles that are part of the current URL, which is what WebView reports for
                // a page without its own title, so the title already shown stays.
                if (title != null && !webView.getUrl().contains(title)) {
                    setupTitleBar(title);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Calls the page's own setHeight function after every finished load, including
                // back navigation.
                webView.loadUrl("javascript:setHeight()");
            }

            // Lets the user decide whether to continue despite the certificate error.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (null != sslDialog && !sslDialog.isShowing()) {
                    // A fresh callback per error ties the buttons to this error's handler; the
                    // positive button cancels the load and the negative one proceeds.
                    sslDialog.callback = new CustomDialog.ActionCallback() {
                        @Override
                        public void onPositive() {
                            handler.cancel();
                        }

                        @Override
                        public void onNegative() {
                            handler.proceed();
                        }
                    };
                    sslDialog.show();
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Delegates to the default, which returns null, so every request loads normally.
                return super.shouldInterceptRequest(view, url);
            }
        });

        webView.setOnLongClickListener(WebLongClickListener.INSTANCE);

        // Inline HTML wins when both extras are present; it loads with a null base URL, so
        // relative links in it have nothing to resolve against.
        if (html != null) {
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(url);
        }
    }

    public final void setupTitleBar(String title) {
        FrameLayout flBack = findViewById(R.id.fl_back);
        flBack.setVisibility(View.VISIBLE);
        // Registered again on every title change; each call replaces the previous listener.
        flBack.setOnClickListener(new ActionClickListener(this));
        TextView tvTitle = findViewById(R.id.tv_title);
        // Titles longer than 20 characters are swapped for the fixed hint string, e.g. a
        // 25-character page title shows the hint, while a 20-character one shows as is.
        tvTitle.setText(title.length() > 20 ? getResources().getString(R.string.policy_click_hint) : title);
    }

    @Override
    public void onDestroy() {
        if (null != webView) {
            // Clients are detached first so no callback reaches the activity during teardown;
            // loading empty HTML replaces the current page, and clearHistory drops the back stack.
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            if (contentLayout != null) {
                // Removed from its parent before destroy, since a WebView has to be detached
                // before destroy is called.
                contentLayout.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        if (null != sslDialog) {
            // Dismissed if open so the dialog doesn't outlive the activity's window.
            if (sslDialog.isShowing()) {
                sslDialog.dismiss();
            }
            sslDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while history exists; otherwise the default back handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != webView) {
            // Pauses the view's processing while the activity is paused; onResume below resumes
            // it.
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != webView) {
            webView.onResume();
        }
    }

}

/*
 * Shows a web page under a header with a back button, a title and a progress bar, all inside a
 * BrowserActivity. onCreate binds the four views, wires the back button to finish the activity,
 * and installs a WebViewClient that routes each link by its scheme. http and https links reload in
 * the view. App-scheme links from the app server's host become a toast or an activity launch via
 * SwapHandle. Other schemes open an external ACTION_VIEW intent. The same client toggles the
 * progress bar around each page load, and a WebChromeClient copies each page title into the
 * header.
 */
package io.influx.sport.custom.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import io.influx.library.basic.BasicActivity;
import io.influx.library.basic.BasicAppInfo;
import io.influx.library.basic.BasicApplication;
import io.influx.library.custom.browser.BrowserActivity;
import io.influx.library.custom.browser.BrowserParams;
import io.influx.library.custom.browser.content.BrowserContent;
import io.influx.library.swap.SwapHandle;
import io.influx.library.swap.SwapParamBean;
import io.influx.library.utils.OtherUtils;
import io.influx.sport.R;

import java.util.Map;

public class SportBrowserContent implements BrowserContent {

    /**
     * The four view fields are bound in onCreate and read by the callbacks installed there; they
     * stay null until onCreate runs.
     */
    private Button backButton;
    private TextView titleView;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState, final BrowserActivity browserActivity, BrowserParams browserParams) {
        browserActivity.setContentView(R.layout.sport_browser_content);
        backButton = (Button) browserActivity.findViewById(R.id.sport_browser_content_back);
        titleView = (TextView) browserActivity.findViewById(R.id.sport_browser_content_title);
        webView = (WebView) browserActivity.findViewById(R.id.sport_browser_content_webview);
        progressBar = (ProgressBar) browserActivity.findViewById(R.id.sport_browser_content_progress);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the browser activity outright rather than stepping back in the page
                // history.
                browserActivity.finish();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus();
        webView.setWebViewClient(new WebViewClient() {
            // Returns true on every path, so the WebView itself never follows a link; loading
            // happens only through the explicit loadUrl calls below.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                } else if (url.toLowerCase().startsWith(BasicAppInfo.getInstance().getAppUrlScheme().toLowerCase())) {
                    // App links are followed only from pages of the app's own server.
                    String pageHost = view.getUrl() == null ? null : Uri.parse(view.getUrl()).getHost();
                    // Links of the app scheme are ignored unless the current page's host matches
                    // the server URL's host, ignoring case; a page with no URL yet also drops
                    // them.
                    if (pageHost == null || !pageHost.equalsIgnoreCase(Uri.parse(BasicAppInfo.getInstance().getAppServerUrl()).getHost())) {
                        return true;
                    }
                    Map<String, Object> result = SwapHandle.parseAppUrl(url);
                    // Fewer or more than four entries, or no map at all, means the URL is loaded
                    // as an ordinary page instead.
                    if (result == null || result.size() != 4) {
                        view.loadUrl(url);
                    } else {
                        String className =  (String) result.get("class_name");
                        Map<String, Object> paramsMap =  (Map<String, Object>) result.get("map_params");
                        Class targetClass = (Class) result.get("taget_class");
                        SwapParamBean[] paramsArray = (SwapParamBean[]) result.get("taget_params_array");

                        // The literal class name taget_class plus a String text param asks for a
                        // toast; nothing is navigated.
                        if(className.equals("taget_class") && paramsMap.get("text") != null && paramsMap.get("text") instanceof String) {
                            String text = (String) paramsMap.get("text");
                            int d = Toast.LENGTH_SHORT;
                            try {
                                // Unboxing a missing duration or casting a non-Integer throws and
                                // is caught, so d stays LENGTH_SHORT. Values other than the two
                                // Toast constants, such as 3, also fall back to it.
                                d = (Integer) paramsMap.get("duration");
                                if (d != Toast.LENGTH_LONG && d != Toast.LENGTH_SHORT) {
                                    d = Toast.LENGTH_SHORT;
                                }
                            } catch (Exception e) {
                                // nop
                            }
                            Toast.makeText(BasicApplication.getInstance(), text, d).show();
                            return true;
                        }

                        Class<?> mainClass = BasicAppInfo.getInstance().getMainActivityClass();
                        // Returning to the main activity finishes every activity kept in
                        // BasicActivity.activityList before the main class starts with the parsed
                        // params.
                        if(className.equals(mainClass.getName())) {
                            for (Activity ac : BasicActivity.activityList) {
                                ac.finish();
                            }
                            SwapHandle.startActivity(browserActivity, mainClass, paramsArray);
                        } else {
                            if (paramsArray != null) {
                                SwapHandle.startActivity(browserActivity, targetClass, paramsArray);
                            } else {
                                SwapHandle.startActivity(browserActivity, targetClass);
                            }
                        }
                    }
                } else {
                    // Any other scheme is offered to external apps in a new task; only if one
                    // resolves the intent is it started and this browser closed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (OtherUtils.isIntentAvailable(intent)) {
                        browserActivity.startActivity(intent);
                        browserActivity.finish();
                    }
                }
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown at each page start and hidden, not removed, at finish, so the header
                // layout keeps its space.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The header shows whatever title the page reports, replacing the previous one.
                titleView.setText(title);
            }
        });
        webView.loadUrl(browserParams.getUrl());
    }

    @Override
    public void onStart(BrowserActivity browserActivity) {

    }

    @Override
    public void onRestart(BrowserActivity browserActivity) {

    }

    @Override
    public void onResume(BrowserActivity browserActivity) {

    }

    @Override
    public void onPause(BrowserActivity browserActivity) {

    }

    @Override
    public void onStop(BrowserActivity browserActivity) {

    }

    @Override
    public void onDestroy(BrowserActivity browserActivity) {

    }
}

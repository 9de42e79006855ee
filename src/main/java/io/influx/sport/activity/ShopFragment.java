package io.influx.sport.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.influx.library.web.HttpRequest;
import io.influx.sport.R;

/**
 * Shop tab: the shop's page in a WebView, addressed with the app's info params the way
 * UMFragment builds its shop URL.
 */
public class ShopFragment extends Fragment {
    private View view;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so the page loads once.
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_shop, null);
            webView = (WebView) view.findViewById(R.id.fragment_shop_webview);
            webView.getSettings().setJavaScriptEnabled(true);
            // Links inside the shop open in this WebView instead of the system browser.
            webView.setWebViewClient(new WebViewClient());
            // The request is only used to build the URL and is never sent, so its listener can be
            // null.
            HttpRequest hr = new HttpRequest("GET", "http://shop.vendor.example/index.php", null);
            hr.addAppInfoParams();
            // The URL carries app_package and, when the package info is found, app_version.
            webView.loadUrl(hr.getFullUrl());
        }
        return view;
    }
}

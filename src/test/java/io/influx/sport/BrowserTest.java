/*
 * Checks the U8 main screen's service buttons, the shop tab, the in-app browser and the HTTP
 * request helper under Robolectric. mainU8() stores a U8 binding before building MainActivity, so
 * the U8 tabs are the ones set up. installed() makes an intent resolvable, so both sides of the
 * "is an app there" branch can be driven. The browser tests call the shadow's captured
 * WebViewClient directly to stand in for page events and link taps. The HTTP test runs a real
 * local server and records the listener's callback order, including callbacks that only appear
 * once the main looper is idled.
 */
package io.influx.sport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import io.influx.library.custom.browser.BrowserActivity;
import io.influx.library.custom.browser.BrowserParams;
import io.influx.library.web.HttpRequest;
import io.influx.library.web.listener.impl.StringHttpRequestListener;
import io.influx.sport.activity.MainActivity;
import io.influx.sport.activity.StartActivity;
import io.influx.sport.activity.watch.SelectSexActivity;
import io.influx.sport.custom.dialog.CommonDialog;
import io.influx.sport.db.model.User;
import io.influx.sport.db.service.UserService;

import java.io.IOException;
import java.net.*;
import java.net.HttpURLConnection;
import java.util.*;
import java.util.concurrent.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest extends AppHost {

    /**
     * Query string the app appends to its shop and service URLs; the expected URLs below end with
     * it verbatim.
     */
    private static final String INFO = "app_package=io.influx.sport&app_version=1.0";

    /**
     * Stores a user bound to U8 first, because the tab set MainActivity builds depends on the
     * stored binding.
     */
    private MainActivity mainU8() {
        User u = new User();
        u.setDevice("U8");
        new UserService().insertOrUpdate(u);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void u8Tab() {
        MainActivity main = mainU8();
        // With the messaging app not resolvable, the button still copies the account id to the
        // clipboard, but it only shows a toast and starts nothing.
        main.findViewById(R.id.fragment_u8_main_wechat).performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("demo_service", cm.getText().toString());
        assertEquals("您的手机上没有装微信，请安装微信后再试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Registering a resolver for the launcher component lets the second press start that
        // package.
        installed(new Intent(Intent.ACTION_VIEW).setComponent(
                new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")));
        main.findViewById(R.id.fragment_u8_main_wechat).performClick();
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertEquals("已经将微信号demo_service复制到粘贴板", ShadowToast.getTextOfLatestToast());

        // This button opens BrowserActivity with the service URL inside its browser_param extra.
        main.findViewById(R.id.fragment_u8_main_qq).performClick();
        BrowserActivity browser = next(BrowserActivity.class);
        assertEquals("http://shop.vendor.example/index.php?controller=services&action=im&source=app&" + INFO,
                ((BrowserParams) browser.getIntent().getSerializableExtra("browser_param")).getUrl());

        // The unbind dialog's left button only dismisses it: the binding stays and MainActivity
        // stays open.
        main.findViewById(R.id.fragment_u8_main_unbind).performClick();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("解除绑定后，可以绑定新的智能手表", dialog.getContent().getText().toString());
        dialog.getButtonLeft().performClick();
        assertFalse(dialog.isShowing());
        assertEquals("U8", new UserService().get().getDevice());
        assertFalse(main.isFinishing());

        // The right button clears the stored device, finishes MainActivity and the open browser,
        // and returns to StartActivity.
        main.findViewById(R.id.fragment_u8_main_unbind).performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).getButtonRight().performClick();
        assertNull(new UserService().get().getDevice());
        assertTrue(main.isFinishing() && browser.isFinishing());
        next(StartActivity.class);
    }

    @Test
    public void shopTab() {
        MainActivity main = mainU8();
        // Robolectric's TabHost shadow keeps the indicators out of the TabWidget: select as a click does
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        idle(10);
        // The shop fragment's WebView is shown and loads the shop URL with the same app query.
        WebView web = main.findViewById(R.id.fragment_shop_webview);
        assertTrue(web.isShown());
        assertEquals("http://shop.vendor.example/index.php?" + INFO, shadowOf(web).getLastLoadedUrl());
    }

    /** An app that handles intent is installed. */
    private void installed(Intent intent) {
        // The package named here never appears in the assertions; registering it only makes
        // queries for the intent return a match.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.other";
        info.activityInfo.name = "com.other.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private BrowserActivity browser(String url) {
        // BrowserActivity reads its start URL from a BrowserParams in the browser_param extra.
        Intent intent = new Intent(app, BrowserActivity.class)
                .putExtra("browser_param", new BrowserParams(url));
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    @Test
    public void browser() {
        BrowserActivity a = browser("http://shop.vendor.example/a");
        WebView web = a.findViewById(R.id.sport_browser_content_webview);
        assertEquals("http://shop.vendor.example/a", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        View progress = a.findViewById(R.id.sport_browser_content_progress);
        // The client is driven by hand. Page start shows the progress view, a received title fills
        // the title bar, and page finish hides the progress as INVISIBLE rather than GONE.
        client.onPageStarted(web, "http://shop.vendor.example/a", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "商城");
        client.onPageFinished(web, "http://shop.vendor.example/a");
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals("商城", ((TextView) a.findViewById(R.id.sport_browser_content_title)).getText().toString());

        // Links to the same shop host are loaded in place, even over https: the override returns
        // true after loading them into the WebView, and no activity starts.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://shop.vendor.example/b"));
        assertEquals("https://shop.vendor.example/b", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());

        client.shouldOverrideUrlLoading(web, "influxsport://" + SelectSexActivity.class.getName() + "?from=web");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectSexActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("web", started.getStringExtra("from"));

        // The taget_class host instead shows its text parameter as a toast, after percent-decoding
        // the UTF-8 query.
        client.shouldOverrideUrlLoading(web, "influxsport://taget_class?text=%E4%BD%A0%E5%A5%BD");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        // Other schemes go out as an ACTION_VIEW intent for the same URI once something can handle
        // it.
        installed(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:a@b.example")));
        client.shouldOverrideUrlLoading(web, "mailto:a@b.example");
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("mailto:a@b.example", started.getDataString());

        BrowserActivity o = browser("http://other.example/a"); // app links only from the app server's pages
        WebView webO = o.findViewById(R.id.sport_browser_content_webview);
        // No activity is queued, so the link is neither followed nor handed on.
        shadowOf(webO).getWebViewClient().shouldOverrideUrlLoading(webO, "influxsport://" + SelectSexActivity.class.getName());
        assertNull(shadowOf(app).getNextStartedActivity());

        BrowserActivity b = browser("http://shop.vendor.example/a");
        // The back button finishes the browser.
        b.findViewById(R.id.sport_browser_content_back).performClick();
        assertTrue(b.isFinishing());

        BrowserActivity c = browser("http://shop.vendor.example/a");
        WebView webC = c.findViewById(R.id.sport_browser_content_webview);
        // A link to MainActivity also finishes the browser that followed it, and MainActivity
        // still receives from=web.
        shadowOf(webC).getWebViewClient().shouldOverrideUrlLoading(webC,
                "influxsport://io.influx.sport.activity.MainActivity?from=web");
        assertTrue(c.isFinishing());
        assertEquals("web", next(MainActivity.class).getIntent().getStringExtra("from"));
    }

    /**
     * Records each callback of one request in order. send() has to wait on done for the request to
     * complete, so the list is synchronized.
     */
    static class Listener extends StringHttpRequestListener {
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(1);
        HttpURLConnection connection;
        boolean streamClosed;

        @Override public void onPrepare(HttpRequest r) { calls.add("prepare"); }
        @Override public void onConnectionSetting(HttpURLConnection c) { calls.add("setting"); }
        /**
         * Keeps the connection so onFinally can probe its stream; result is logged only after
         * super.onSuccess has run.
         */
        @Override public void onSuccess(HttpURLConnection c) throws Exception {
            connection = c;
            super.onSuccess(c);
            calls.add("success " + result);
        }
        @Override public void onError(Exception e) { calls.add("error"); }
        @Override public void onErrorMainThread(Exception e) { calls.add("errorMain"); }
        @Override public void onSuccessMainThread() { calls.add("successMain"); }
        @Override public void onFinally() throws Exception {
            super.onFinally();
            // Reading after super.onFinally must fail. An IOException means the stream was closed;
            // a NullPointerException covers the error path, where onSuccess never stored a
            // connection.
            try {
                connection.getInputStream().read();
            } catch (IOException | NullPointerException e) {
                streamClosed = true;
            }
            calls.add("finally");
            // Counting down last puts every callback up to finally into calls before the test
            // resumes; the main-thread callbacks still need the looper.
            done.countDown();
        }
    }

    private List<String> send(String url, Listener listener) throws Exception {
        HttpRequest request = new HttpRequest("GET", url, listener);
        // A value with a space and an ampersand shows how text params are encoded, since the
        // server echoes the raw query back.
        request.addTextParam("q", "a b&c");
        request.send();
        // Waits up to 10 s for onFinally, then idles the main looper so successMain or errorMain
        // is recorded.
        assertTrue(listener.done.await(10, TimeUnit.SECONDS));
        idle(10);
        return listener.calls;
    }

    @Test
    public void http() throws Exception {
        // Port 0 lets the system pick a free port. The handler replies with "body " plus the raw
        // query, so the logged result shows exactly what was sent.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = ("body " + ex.getRequestURI().getRawQuery()).getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            Listener ok = new Listener();
            // "a b&c" arrives form-encoded as a+b%26c. Success and finally come before
            // successMain, and the stream is closed by then.
            assertEquals(Arrays.asList("prepare", "setting", "success body q=a+b%26c", "finally", "successMain"),
                    send("http://127.0.0.1:" + server.getAddress().getPort() + "/x", ok));
            assertTrue(ok.streamClosed);
        } finally {
            server.stop(0);
        }
        // Binding a socket to port 0 and closing it yields a port with nothing listening, so the
        // connection fails and the error path runs: error, finally, then errorMain.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int closedPort = socket.getLocalPort();
        socket.close();
        assertEquals(Arrays.asList("prepare", "setting", "error", "finally", "errorMain"),
                send("http://127.0.0.1:" + closedPort + "/x", new Listener()));
    }
}

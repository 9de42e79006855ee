/*
 * Sends push broadcasts to the app and checks what it shows, chosen by the message's type: a
 * system notification, a heads-up window added through the window manager, or both. push() builds
 * the message JSON and idles so the receiver runs. notification() and headsUp() each return the
 * single shown item's text, or null if none, and fail if more than one is showing. App config is
 * read as well: without an app_icon_name property, nothing is shown.
 */
package io.influx.sport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import io.influx.library.basic.BasicAppConfig;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppHost {

    /**
     * Each message's action is this URL plus its text, which lets notification() check that a tap
     * opens the matching URL.
     */
    private static final String URL = "http://shop.example/item?id=";

    /** The push service broadcasts {"content": text, "action": {"type": type, "action": URL + text}}. */
    private void push(String type, String text) {
        // When type is null the type field is left out entirely, to cover messages that lack one.
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").putExtra("content",
                "{\"content\":\"" + text + "\",\"action\":{" + (type == null ? "" : "\"type\":\"" + type + "\",")
                        + "\"action\":\"" + URL + text + "\"}}"));
        idle(10);
    }

    /** The text of the one notification showing (tapping it opens the message's URL), null if none. */
    private String notification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications();
        if (all.isEmpty()) {
            return null;
        }
        assertEquals(1, all.size());
        Notification n = all.get(0);
        String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // Tapping the notification must open URL + text, read from the pending intent's saved
        // intent.
        assertEquals(URL + text, shadowOf(n.contentIntent).getSavedIntent().getDataString());
        return text;
    }

    private List<View> windows() {
        // Views the app added straight to the window manager; the heads-up lives here, not inside
        // an activity.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The text of the one heads-up window showing, null if none. */
    private String headsUp() {
        List<View> views = windows();
        if (views.isEmpty()) {
            return null;
        }
        assertEquals(1, views.size());
        assertEquals(app.getString(R.string.headsup_manager_title_tx),
                ((TextView) views.get(0).findViewById(R.id.headsup_title)).getText().toString());
        return ((TextView) views.get(0).findViewById(R.id.headsup_text)).getText().toString();
    }

    @Test
    public void pushShowsNotificationOrHeadsUpByType() {
        // Type 1 shows only a notification, and type 2 only a heads-up, while the earlier
        // notification stays. No type, or an unknown type, shows both, each replacing the one
        // before.
        push("1", "one");
        assertEquals("one", notification());
        assertNull(headsUp());
        push("2", "two");
        assertEquals("one", notification());
        assertEquals("two", headsUp());
        push(null, "three");
        assertEquals("three", notification());
        assertEquals("three", headsUp());
        push("9", "four");
        assertEquals("four", notification());
        assertEquals("four", headsUp());
        // The heads-up is still there after 10 s; tapping it removes it and opens the message URL
        // with ACTION_VIEW.
        idle(10000);
        assertEquals("four", headsUp());
        windows().get(0).performClick();
        idle(10);
        assertNull(headsUp());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(URL + "four", opened.getDataString());
    }

    @Test
    public void pushWithoutAppIconNameShowsNothing() {
        // Removing the property from the shared config means a typeless message, which otherwise
        // shows both, shows nothing.
        BasicAppConfig.getInstance().getProperties().remove("app_icon_name");
        push(null, "one");
        assertNull(notification());
        assertNull(headsUp());
    }
}

/*
 * Covers what StartActivity does at launch and how MainActivity is laid out and exited. The stored
 * binding decides the path. With none, the start screen slides a bind button in, or first asks for
 * Bluetooth. With WATCH or U8 stored, MainActivity opens with that device's tab set. bind() writes
 * the binding through UserService before any activity is built, and assertTabs() checks all five
 * known tab tags for presence or absence.
 */
package io.influx.sport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import io.influx.sport.activity.BindActivity;
import io.influx.sport.activity.MainActivity;
import io.influx.sport.activity.StartActivity;
import io.influx.sport.activity.u8.UMFragment;
import io.influx.sport.activity.watch.RunFragment2;
import io.influx.sport.db.model.User;
import io.influx.sport.db.service.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppHost {

    private static void bind(String device) {
        User u = new User();
        u.setDevice(device);
        new UserService().insertOrUpdate(u);
    }

    private static ActivityController<StartActivity> start() {
        // setup() runs create, start, resume and makes the activity visible, so the launch logic
        // has already run when this returns.
        return Robolectric.buildActivity(StartActivity.class).setup();
    }

    private String nextAction() {
        return shadowOf(app).getNextStartedActivity().getAction();
    }

    /** Checks the tabs MainActivity has (by tag), the selected one and its fragment. */
    private static void assertTabs(MainActivity m, String selected, Class<?> fragment, String... tags) {
        TabHost host = m.findViewById(android.R.id.tabhost);
        // Each known tag is checked both ways, so an extra tab fails just as a missing one does.
        for (String tag : new String[] {"sleep_activity", "run_activity", "user_activity",
                "shop_activity", "u8_main_activity"}) {
            assertEquals(tag, java.util.Arrays.asList(tags).contains(tag),
                    shadowOf(host).getSpecByTag(tag) != null);
        }
        assertEquals(selected, host.getCurrentTabTag());
        assertTrue(fragment.isInstance(m.getSupportFragmentManager().findFragmentByTag(selected)));
    }

    @Test
    public void unboundBindButtonSlidesInAndOpensBind() {
        StartActivity a = start().get();
        View button = a.findViewById(R.id.activity_start_button);
        View screen = (View) button.getParent();
        // Before any time passes, the button sits at or below the screen's bottom edge; after 3 s
        // it is shown and lies wholly inside the screen.
        assertTrue(button.getTop() >= screen.getHeight());
        idle(3000);
        assertTrue(button.isShown() && button.getBottom() < screen.getHeight());
        button.performClick();
        assertTrue(a.isFinishing());
        next(BindActivity.class);
    }

    @Test
    public void bluetoothOffAsksThenOpensBindOnResume() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        ActivityController<StartActivity> c = start();
        // With Bluetooth off, both the launch and the bind button ask to enable it.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, nextAction());
        idle(3000);
        c.get().findViewById(R.id.activity_start_button).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, nextAction());
        // Resuming while Bluetooth is still off opens nothing and keeps the start screen. Once it
        // is enabled, the next resume opens BindActivity and finishes StartActivity, and later
        // resumes open nothing more.
        c.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(c.get().isFinishing());
        c.pause();
        shadowOf(adapter).setEnabled(true);
        c.resume();
        next(BindActivity.class);
        assertTrue(c.get().isFinishing());
        c.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void boundWatchOpensMainOnRunTab() throws Exception {
        bind("WATCH");
        StartActivity a = start().get();
        // A bound watch hides the bind button and opens nothing in the first 1.4 s.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.activity_start_button).getVisibility());
        idle(1400);
        assertNull(shadowOf(app).peekNextStartedActivity());
        // The loop mixes real 10 ms sleeps with 100 ms of idle time per round until an activity
        // start is queued, giving up after 500 rounds.
        for (int i = 0; i < 500 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            idle(100);
        }
        assertTrue(a.isFinishing());
        // The watch layout has four tabs, with the run tab and RunFragment2 selected.
        assertTabs(next(MainActivity.class), "run_activity", RunFragment2.class,
                "sleep_activity", "run_activity", "user_activity", "shop_activity");
    }

    @Test
    public void mainShowsU8Tabs() {
        bind("U8");
        // A U8 binding gives only the U8 and shop tabs, opening on U8.
        assertTabs(Robolectric.buildActivity(MainActivity.class).setup().get(), "u8_main_activity",
                UMFragment.class, "u8_main_activity", "shop_activity");
    }

    @Test
    public void mainBackTwiceWithin2sFinishesEveryActivity() {
        Activity other = start().get();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Keys other than back are not consumed.
        assertFalse(m.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        m.dispatchKeyEvent(back);
        assertEquals("双击返回键退出应用", ShadowToast.getTextOfLatestToast());
        // After 2.1 s the first press has expired, so the next press only toasts again and
        // finishes nothing.
        idle(2100);
        ShadowToast.reset();
        m.dispatchKeyEvent(back);
        assertEquals("双击返回键退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing() || other.isFinishing());
        // A press 1.9 s later falls inside the window: every activity finishes, including the
        // separate StartActivity, and the process is killed.
        idle(1900);
        m.dispatchKeyEvent(back);
        assertTrue(m.isFinishing() && other.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

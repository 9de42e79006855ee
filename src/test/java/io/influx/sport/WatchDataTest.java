/*
 * Tests the watch flows under Robolectric against a simulated BLE device: profile screens, writing
 * the step goal, time sync, record download and the steps and sleep tabs. The AppHost helpers
 * device, acceptConnection, advertise, written and reply stand in for the radio. A test accepts
 * the connection to get the BluetoothGatt, reads the app's last written frame, and feeds reply
 * frames back. Every frame is a hex string ending in the checksum that frame() adds. Results are
 * checked in the database through the services and in the views through the tab pager pages. The
 * bars handed to RunRectView are read by reflection. Records are stored directly for the tab tests
 * and built by record() in the same layout the app parses.
 */
package io.influx.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import io.influx.ble.params.CubicBLEDevice;
import io.influx.library.utils.DensityUtils;
import io.influx.sport.activity.MainActivity;
import io.influx.sport.activity.watch.SelectHeightActivity;
import io.influx.sport.activity.watch.SelectSexActivity;
import io.influx.sport.activity.watch.SelectWeightActivity;
import io.influx.sport.activity.watch.SettingGoalsActivity;
import io.influx.sport.bean.UserInfoBean;
import io.influx.sport.ble.BleSocketManager;
import io.influx.sport.ble.watch.WatchDataBean;
import io.influx.sport.custom.runrect.RunRectBean;
import io.influx.sport.custom.runrect.RunRectItem;
import io.influx.sport.custom.runrect.RunRectView;
import io.influx.sport.db.model.RunData;
import io.influx.sport.db.model.User;
import io.influx.sport.db.service.RunDataService;
import io.influx.sport.db.service.UserService;

import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The watch's jobs: profile, step goal, sync, steps tab, sleep tab, with the watch played. */
@RunWith(RobolectricTestRunner.class)
public class WatchDataTest extends AppHost {

    /**
     * The address stored as the user's device, so the main screen connects to it and ignores other
     * advertising watches.
     */
    private static final String MAC = "C0:11:22:33:44:55";
    private final UserService users = new UserService();

    @Test
    public void profileSavesGenderWeightHeight() {
        Activity sex = Robolectric.buildActivity(SelectSexActivity.class).setup().get();
        sex.findViewById(R.id.activity_select_sex_image_male).performClick();
        // One click must update both the database row and the UserInfoBean singleton, which later
        // screens read.
        assertEquals(1, users.get().getGender());
        assertEquals(1, UserInfoBean.getInstance().getGender());

        Activity weight = next(SelectWeightActivity.class);
        assertEquals("70", text(weight, R.id.activity_select_weight_value));
        idle(100);
        // scroll takes the vertical offset first. Here the weight ruler moves horizontally by (80
        // - 25) * 7 = 385 dp, and the expression encodes 25 kg at offset 0 and 7 dp a kilogram.
        scroll(weight, R.id.activity_select_weight_custom_view, 0, (80 - 25) * 7);
        assertEquals("80", text(weight, R.id.activity_select_weight_value));
        weight.findViewById(R.id.activity_select_weight_button_next).performClick();
        assertEquals(80f, users.get().getWeight(), 0f);
        assertEquals(80f, UserInfoBean.getInstance().getWeight(), 0f);

        Activity height = next(SelectHeightActivity.class);
        assertEquals("1.7", text(height, R.id.activity_select_height_value));
        idle(100);
        // The height ruler scrolls vertically: 264 dp moves the reading from 1.7 to 1.8.
        scroll(height, R.id.activity_select_hight_custom_view, 264, 0);
        assertEquals("1.8", text(height, R.id.activity_select_height_value));
        height.findViewById(R.id.activity_select_height_button_next).performClick();
        assertEquals(1.8f, users.get().getHeight(), 0f);
        assertEquals(1.8f, UserInfoBean.getInstance().getHeight(), 0f);
        // Saving the height must leave the gender saved on the first screen unchanged.
        assertEquals(1, users.get().getGender());
        next(MainActivity.class);
    }

    @Test
    public void stepGoalIsWrittenToTheWatchAndSaved() {
        Activity alone = Robolectric.buildActivity(SettingGoalsActivity.class).setup().get();
        // With no watch bound, "next" only shows the not-connected toast.
        alone.findViewById(R.id.activity_setting_goals_button_next).performClick();
        assertEquals("蓝牙设备处于未连接状态", ShadowToast.getTextOfLatestToast());

        // The goal screen's figures and image use the singleton's gender and weight, so they are
        // set before it opens.
        UserInfoBean.getInstance().setGender(1);
        UserInfoBean.getInstance().setWeight(70);
        BluetoothDevice watch = device(MAC, "Watch");
        BleSocketManager.getInstance().initCubicBLEDevice(app, watch);
        BluetoothGatt gatt = acceptConnection(watch);
        // Passing through the height screen with its default 1.7 gives the goal screen a height of
        // 170 cm.
        Activity height = Robolectric.buildActivity(SelectHeightActivity.class).setup().get();
        height.findViewById(R.id.activity_select_height_button_next).performClick();

        Activity goals = next(SettingGoalsActivity.class);
        idle(100);
        // (10000 - 500) / 100 * 7 = 665 dp: the expression encodes a goal ruler that starts at 500
        // and moves 7 dp per 100 steps.
        scroll(goals, R.id.activity_select_plan_custom_view, 0, (10000 - 500) / 100 * 7);
        assertEquals("10000", text(goals, R.id.activity_setting_goals_value));
        assertEquals(R.mipmap.img_head_boy_sad, shadowOf(((ImageView)
                goals.findViewById(R.id.activity_setting_goals_pic)).getDrawable()).getCreatedFromResId());
        // height 170 cm: step 69.06 cm, 4.97 per step
        assertEquals("49700卡", text(goals, R.id.activity_setting_goals_kilometer_calory));
        // 10000 steps at 69.06 cm is 690600 cm, which rounds to 6.91 km.
        assertEquals("6.91公里", text(goals, R.id.activity_setting_goals_kilometer_lenght));
        assertEquals("125分钟", text(goals, R.id.activity_setting_goals_kilometer_time));

        goals.findViewById(R.id.activity_setting_goals_button_next).performClick();
        // The goal frame is written on "next", and the goal is checked in the database after the
        // watch's acknowledging reply.
        assertEquals(frame("680803032710"), written(gatt));
        reply(gatt, frame("68880100"));
        assertEquals(10000, users.get().getStepsGoal());
        next(MainActivity.class);
    }

    @Test
    public void connectedWatchGetsTheTimeSyncWhenTheStepsTabOpens() {
        // Storing the MAC makes the main screen treat this watch as bound.
        storeUser(MAC);
        BluetoothDevice watch = device(MAC, "Watch");
        BleSocketManager.getInstance().initCubicBLEDevice(app, watch);
        BluetoothGatt gatt = acceptConnection(watch);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Idles past the delay before the time sync frame goes out.
        idle(1100);
        assertTimeSync(written(gatt));

        // a device asked to connect before its binding is up, and again after a disconnect
        BluetoothDevice other = device("C0:00:00:00:00:02", "Watch");
        // Each connect on a separate CubicBLEDevice opens its own gatt, including the second
        // connect after the disconnect, which gives two in total.
        CubicBLEDevice second = new CubicBLEDevice(app, other);
        second.connectedDevice(other);
        idle(10);
        second.disconnectedDevice();
        second.connectedDevice(other);
        idle(10);
        assertEquals(2, shadowOf(other).getBluetoothGatts().size());
    }

    @Test
    public void storedWatchIsFoundConnectedAndSynced() throws Exception {
        storeUser(MAC);
        BluetoothDevice watch = device(MAC, "Watch");
        // The first main screen is destroyed before the watch advertises, and no gatt may be
        // opened for it.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        advertise(watch); // the steps tab of a main screen that is gone connects nothing
        assertTrue(shadowOf(watch).getBluetoothGatts().isEmpty());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BluetoothDevice other = device("C0:00:00:00:00:01", "Watch");
        advertise(other);
        advertise(watch);
        // Only the stored MAC is connected; the other advertising watch gets no gatt.
        assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = acceptConnection(watch);
        idle(1300);
        String sync = written(gatt);
        assertTimeSync(sync);
        // Acknowledges the sync by echoing the seven data bytes of the written frame; the app then
        // asks for the record count.
        reply(gatt, frame("688307" + sync.substring(6, 20)));
        assertEquals(frame("680500"), written(gatt));
        // The reply reports three records, so the app asks for indexes 0000, 0001 and 0002 in
        // turn, one after each 0x86 page.
        reply(gatt, frame("6885020003"));
        for (int i = 0; i < 100 && !written(gatt).startsWith("680602"); i++) {
            Thread.sleep(50); // the count reply is answered from the app's thread pool
        }
        assertEquals(frame("6806020000"), written(gatt));
        String day = day(0, "yyMMdd");
        // 0x01F4 is 500 steps at 08:05 and 0x012C is 300 at 08:10; the type 2 page stores 3.
        reply(gatt, frame("68860A0001" + day + "080501F4"));
        assertEquals(frame("6806020001"), written(gatt));
        reply(gatt, frame("68860A0001" + day + "0810012C"));
        assertEquals(frame("6806020002"), written(gatt));
        reply(gatt, frame("68860A0002" + day + "01000003"));

        assertEquals("[500, 300]", values(stored("1")).toString());
        assertEquals("[3]", values(stored("2")).toString());
        // Today's 800 steps against the 10000 goal show as 8%.
        assertEquals("8%", text(page(main, MainActivity.RUN_ACTIVITY, 0), R.id.fragment_run_item_runpro));

        // A count of four restarts the requests at index 0. The three known pages come back again
        // and must not be stored twice, and the new 500 at 08:15 brings today to 1300, or 13%.
        reply(gatt, frame("6885020004")); // a later sync, with one record more
        for (int i = 0; i < 100 && !written(gatt).equals(frame("6806020000")); i++) {
            Thread.sleep(50);
        }
        reply(gatt, frame("68860A0001" + day + "080501F4"));
        reply(gatt, frame("68860A0001" + day + "0810012C"));
        reply(gatt, frame("68860A0002" + day + "01000003"));
        reply(gatt, frame("68860A0001" + day + "081501F4"));
        assertEquals("[500, 300, 500]", values(stored("1")).toString());
        assertEquals("13%", text(page(main, MainActivity.RUN_ACTIVITY, 0), R.id.fragment_run_item_runpro));
    }

    @Test
    public void stepsTabShowsDaysAndBarsWithTheRunWalkSplit() {
        storeUser(null);
        // record takes the kind first and then the days back, the reverse of UserTest's helper.
        // Today has 500, 300 and 500 steps, and 40 days back has 1000.
        new RunDataService().insertOrUpdateAll(Arrays.asList(record(1, 0, "0805", 500),
                record(1, 0, "0810", 300), record(1, 0, "0815", 500), record(1, 40, "1200", 1000)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag(MainActivity.USER_ACTIVITY);
        tabs.setCurrentTabByTag(MainActivity.RUN_ACTIVITY);
        int[] ids = {R.id.fragment_run_item_runpro, R.id.fragment_run_item_runkilo,
                R.id.fragment_run_item_runcar};
        // Pager pages are the days that have data, oldest first. Page 0 is the day 40 back: 1000
        // steps is 10%, 1000 × 69.06 cm rounds to 0.69 km, and 4.97 × 1000 is shown as 4.97.
        assertEquals("10% 0.69 4.97", texts(page(main, MainActivity.RUN_ACTIVITY, 0), ids));
        // Today's 1300 steps give 13%, 0.9 km and 6.461.
        assertEquals("13% 0.9 6.461", texts(page(main, MainActivity.RUN_ACTIVITY, 1), ids));

        View tab = main.getSupportFragmentManager().findFragmentByTag(MainActivity.RUN_ACTIVITY).getView();
        View chart = openPanel(tab, R.id.fragment_run_flag_iv, R.id.fragment_run_drag_content_layout_rect);
        assertEquals(day(40, "dd/MM") + "[1000]" + day(0, "dd/MM") + "[1300]", bars(chart));
        assertEquals("今天的活动记录", text(tab, R.id.fragment_run_title));
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        // the goal line, 10000 steps on a scale of 2.2 goals that fills the chart above the label
        // strip (the second rect, after the background), measured from the strip's top as the bars are
        float base = shadowOf(canvas).getDrawnRect(1).top;
        assertEquals(base - base * 10000 / 22000, shadowOf(canvas).getDrawnLine(0).startY, 0.01f);
        // rows: all day; walking (行走, 1..400 a slot); running (跑步, above 400)
        assertEquals("0.9公里 1300步 6461卡 0.21公里 5分钟 1491卡 0.69公里 10分钟 4970卡", texts(tab,
                R.id.run2_num1_1, R.id.run2_num1_2, R.id.run2_num1_3, R.id.run2_num2_1, R.id.run2_num2_2,
                R.id.run2_num2_3, R.id.run2_num3_1, R.id.run2_num3_2, R.id.run2_num3_3));
        assertEquals("行走里程", text(tab, R.id.run2_num2_1_1));

        tab.findViewById(R.id.fragment_run_drag_bottom_week).performClick();
        draw(tab);
        // Week bars are a daily average truncated to whole steps: 1000 / 7 = 142.86 → 142 and 1300
        // / 7 = 185.7 → 185.
        assertEquals(week(40) + "[142]" + week(0) + "[185]", bars(chart));
        assertEquals(week(0) + "的活动记录", text(tab, R.id.fragment_run_title));
        assertEquals("185步", text(tab, R.id.run2_num1_2));
        tab.findViewById(R.id.fragment_run_drag_bottom_month).performClick();
        draw(tab);
        // Month bars divide by 30 and truncate: 1000 / 30 → 33 and 1300 / 30 → 43.
        assertEquals(day(40, "MM月") + "[33]" + day(0, "MM月") + "[43]", bars(chart));
        assertEquals(day(0, "MM月") + "的活动记录", text(tab, R.id.fragment_run_title));
        assertEquals("43步", text(tab, R.id.run2_num1_2));
    }

    @Test
    public void sleepTabShowsNightsAndTwoPartBars() {
        storeUser(null);
        List<WatchDataBean> records = new ArrayList<>();
        // Slot i is hour i / 12 and minute i % 12 * 5, so 66 slots run from 00:00 to 05:25, one
        // day back.
        for (int i = 0; i < 66; i++) { // 00:00 to 05:25, the first 30 slots deep (below 5)
            records.add(record(2, 1, String.format("%02d%02d", i / 12, i % 12 * 5), i < 30 ? 2 : 8));
        }
        for (int i = 0; i < 12; i++) {
            // Twelve light slots from 01:00 to 01:55 make the night 40 days back.
            records.add(record(2, 40, String.format("01%02d", i * 5), 8));
        }
        new RunDataService().insertOrUpdateAll(records);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainActivity.SLEEP_ACTIVITY);
        int[] ids = {R.id.fragment_sleep_item_main_info, R.id.fragment_sleep_item_deep_info,
                R.id.fragment_sleep_item_in, R.id.fragment_sleep_item_up, R.id.fragment_sleep_item_quality};
        // Page 0 is the older night: 12 slots × 5 min = 1 hour, with no deep sleep. Page 1 is 66
        // slots = 5h30m, and its 30 deep slots are 2h30m.
        assertEquals("1小时0分 没有深度睡眠 01:00 01:55 一般",
                texts(page(main, MainActivity.SLEEP_ACTIVITY, 0), ids));
        assertEquals("5小时30分 深度睡眠2小时30分 00:00 05:25 良",
                texts(page(main, MainActivity.SLEEP_ACTIVITY, 1), ids));

        View tab = main.getSupportFragmentManager().findFragmentByTag(MainActivity.SLEEP_ACTIVITY).getView();
        View chart = openPanel(tab, R.id.fragment_sleep_flag_iv, R.id.fragment_sleep_drag_content_layout_rect);
        // each bar: deep slots, then light slots
        assertEquals(day(40, "dd/MM") + "[0, 12]" + day(1, "dd/MM") + "[30, 36]", bars(chart));
        assertEquals(day(1, "dd/MM") + "的睡眠记录", text(tab, R.id.fragment_sleep_title));
        tab.findViewById(R.id.fragment_sleep_drag_bottom_week).performClick();
        // Week and month bars truncate the same way as the steps tab: 30 / 7 → 4, 36 / 7 → 5, and
        // 36 / 30 → 1.
        assertEquals(week(40) + "[0, 1]" + week(1) + "[4, 5]", bars(chart));
        assertEquals("日均深睡", text(tab, R.id.sleep2_num1_2_2));
        tab.findViewById(R.id.fragment_sleep_drag_bottom_month).performClick();
        assertEquals(day(40, "MM月") + "[0, 0]" + day(1, "MM月") + "[1, 1]", bars(chart));
    }

    // ---- helpers

    /** Hex frame with its checksum byte: the byte sum inverted, low 8 bits. */
    private static String frame(String hex) {
        // Sums the bytes two hex digits at a time and appends the low 8 bits of the inverted sum.
        // For example, "68880100" sums to 241, and ~241 & 0xFF = 0x0E.
        int sum = 0;
        for (int i = 0; i < hex.length(); i += 2) {
            sum += Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return hex + String.format("%02X", ~sum & 0xFF);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private void storeUser(String mac) {
        User u = new User();
        u.setDevice("WATCH");
        // A null MAC suits the tab tests, which store records directly and need no connection.
        u.setDeviceMac(mac);
        u.setHeight(1.7f);
        u.setWeight(70);
        u.setStepsGoal(10000);
        users.insertOrUpdate(u);
    }

    /** One 0x86 page as the app parses it: kind, day n days back, HHmm, value. */
    private static WatchDataBean record(int type, int back, String time, int value) {
        // %04X writes the value as two bytes and %d the kind as one digit; frame adds the checksum
        // so the bean receives a whole page.
        String hex = frame(String.format("68860A000%d%s%s%04X", type, day(back, "yyMMdd"), time, value));
        // The lookbehind on \G splits the string after every second character, giving one hex byte
        // per element.
        return new WatchDataBean(hex.split("(?<=\\G..)"));
    }

    /** The bars RunRectView was given: each bar's label and values. */
    private static String bars(View rect) {
        StringBuilder sb = new StringBuilder();
        try {
            // runRectBean is private, so it is read by reflection; a missing field becomes an
            // AssertionError that fails the test.
            Field field = RunRectView.class.getDeclaredField("runRectBean");
            field.setAccessible(true);
            for (RunRectItem item : ((RunRectBean) field.get(rect)).getItems()) {
                sb.append(item.getLabel()).append(item.getValues());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return sb.toString();
    }

    private static List<RunData> stored(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        // Filters the "WATCH" device's rows on type alone and passes null for every other
        // parameter.
        return new RunDataService().listByParam("WATCH", params, null, null, null, null, null, null);
    }

    /** The view of the tab's day pager page at a position. */
    private static View page(MainActivity main, String tab, int position) {
        // Lets pending fragment work settle before looking up the child pager fragment.
        idle(100);
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tab);
        int pager = tab.equals(MainActivity.RUN_ACTIVITY) ? R.id.fragment_run_viewpager : R.id.fragment_sleep_viewpager;
        // "android:switcher:<pager id>:<position>" is the tag that FragmentPagerAdapter gives its
        // page fragments.
        return fragment.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager + ":" + position).getView();
    }

    /** Slides the detail panel up and draws it, as a frame would; returns the bar chart. */
    private static View openPanel(View tab, int flag, int chart) {
        tab.findViewById(flag).performClick();
        // Waits for the panel's slide before drawing; the chart's size and bars are read after the
        // draw.
        idle(700);
        draw(tab);
        return tab.findViewById(chart);
    }

    private static void draw(View view) {
        // Draws into a bitmap the size of the view so that onDraw code runs, then lets any posted
        // work finish.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        idle(10);
    }

    private static String texts(View root, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(sb.length() > 0 ? " " : "").append(text(root, id));
        }
        return sb.toString();
    }

    private static String day(int back, String pattern) {
        return LocalDate.now().minusDays(back).format(DateTimeFormatter.ofPattern(pattern));
    }

    /** A week bar's label: its Monday and Sunday, MM/dd-MM/dd. */
    private static String week(int back) {
        LocalDate day = LocalDate.now().minusDays(back);
        // Monday and Sunday of the ISO week that contains the day.
        return day.with(DayOfWeek.MONDAY).format(DateTimeFormatter.ofPattern("MM/dd")) + "-"
                + day.with(DayOfWeek.SUNDAY).format(DateTimeFormatter.ofPattern("MM/dd"));
    }

    private static void assertTimeSync(String frame) {
        // The frame must carry a valid checksum over its first ten bytes and start with 680307.
        assertEquals(frame(frame.substring(0, 20)), frame);
        assertEquals("680307", frame.substring(0, 6));
        // The next six bytes are yyMMddHHmmss and must be within a minute of now.
        LocalDateTime time = LocalDateTime.parse(frame.substring(6, 18),
                DateTimeFormatter.ofPattern("yyMMddHHmmss"));
        assertTrue(Math.abs(Duration.between(time, LocalDateTime.now()).getSeconds()) < 60);
        // The weekday byte counts from Monday as 00: Wednesday gives getValue 3, so "02".
        assertEquals("0" + (time.getDayOfWeek().getValue() - 1), frame.substring(18, 20));
    }

    private static void scroll(Activity activity, int id, int dpY, int dpX) {
        View ruler = activity.findViewById(id);
        // scrollTo takes x before y, while this helper takes y first; both are converted from dp
        // to pixels.
        ruler.scrollTo(DensityUtils.dip2px(activity, dpX), DensityUtils.dip2px(activity, dpY));
        idle(10);
    }
}

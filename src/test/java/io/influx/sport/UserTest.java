/*
 * Tests the user tab, the profile editing popup and the share screen under Robolectric, with the
 * watch data stored directly and not synced. Each test first writes a profile and step records
 * through UserService and RunDataService. It then builds MainActivity or ShareActivity and asserts
 * on view texts, colours, started intents and the stored User. profile() and record() must run
 * before openUserTab() or share(), because the figures are asserted as soon as the screen is
 * built. The inherited AppHost helpers app, text, idle and next run the looper and check which
 * activity was started.
 */
package io.influx.sport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import io.influx.sport.activity.MainActivity;
import io.influx.sport.activity.watch.ShareActivity;
import io.influx.sport.activity.watch.UserInfoDetailsActivity;
import io.influx.sport.ble.watch.WatchDataBean;
import io.influx.sport.custom.runcircle.RunCircleBar;
import io.influx.sport.db.model.User;
import io.influx.sport.db.service.RunDataService;
import io.influx.sport.db.service.UserService;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserTest extends AppHost {

    /**
     * Device "WATCH" is the same device key that WatchDataTest passes to listByParam when it reads
     * run data. Gender 0 is the girl image and the 女 label, and 1 is 男.
     */
    private static void profile(int gender, float height, float weight, int goal) {
        User u = new User();
        u.setDevice("WATCH");
        u.setGender(gender);
        u.setHeight(height);
        u.setWeight(weight);
        u.setStepsGoal(goal);
        new UserService().insertOrUpdate(u);
    }

    /** A record read from the watch (0x86 reply) daysAgo days back, stored as RunFragment2 does. */
    private static void record(int daysAgo, int type, String time, int value) {
        // The day is counted back from the device clock, so the Monday check in userTab has to
        // follow the same clock.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Builds space-separated hex fields: the header, the one-digit type after a literal 0 (so
        // only types 0 to 9 fit), yy MM dd, the time given as "HH mm", then the value as high and
        // low byte and a trailing 00. For example, 3000 is 0x0BB8, which gives " 0B B8 00".
        String fields = "68 86 0A 00 0" + type + new SimpleDateFormat(" yy MM dd ").format(c.getTime())
                + time + String.format(" %02X %02X 00", value >> 8, value & 255);
        // Splitting on spaces gives WatchDataBean one array element per byte field.
        new RunDataService().insertOrUpdateAll(Collections.singletonList(new WatchDataBean(fields.split(" "))));
    }

    private View openUserTab() {
        // A fresh MainActivity is built on each call, so the tab reads the profile as it is now;
        // userTab calls this again after changing the goal.
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainActivity.USER_ACTIVITY);
        // Runs pending main-looper work so the user fragment is attached and has a view before it
        // is looked up by tag.
        idle(10);
        return main.getSupportFragmentManager().findFragmentByTag(MainActivity.USER_ACTIVITY).getView();
    }

    /**
     * Resolves a colour resource to the int that getCurrentTextColor returns, so the highlight
     * states can be compared.
     */
    private int color(int id) {
        return app.getResources().getColor(id);
    }

    @Test
    public void userTab() {
        // The type 1 step records are 3000 today and 1000 yesterday, plus 5000 seven days back,
        // which always falls in an earlier week. The type 2 value 7 does not count as steps.
        record(0, 1, "08 00", 3000);
        record(0, 2, "09 00", 7);
        record(1, 1, "08 00", 1000);
        record(7, 1, "08 00", 5000);
        // Yesterday is in the current week unless today is Monday, so the week sum is 3000 on
        // Mondays and 4000 otherwise.
        boolean monday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;
        profile(0, 1.75f, 60, 0);
        assertEquals(monday ? "3000" : "4000", text(openUserTab(), R.id.fragment_user_step_sum_tv));
        // The test passes if drawing completes without an exception.
        RunCircleBar ring = new RunCircleBar(app); // no label attribute, and a goal of 0
        ring.setMax(0);
        ring.layout(0, 0, 200, 200);
        ring.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        profile(0, 1.75f, 60, 1000);
        View tab = openUserTab();
        assertEquals(monday ? "3000" : "4000", text(tab, R.id.fragment_user_step_sum_tv));
        // The week target is the daily goal times seven: 3000 / 7000 = 42.86% and 4000 / 7000 =
        // 57.14%.
        assertEquals(monday ? "42.86%" : "57.14%", text(tab, R.id.fragment_user_week_target_tv));
        ImageView body = tab.findViewById(R.id.fragment_user_body_iv);
        assertEquals(R.mipmap.img_share_girl_body, shadowOf(body.getDrawable()).getCreatedFromResId());
        // A height stored in metres is shown in centimetres, so 1.75 reads as 175.0cm.
        assertEquals("身高\n175.0cm", text(tab, R.id.fragment_userinfo_height_tv));
        assertEquals("体重\n60.0kg", text(tab, R.id.fragment_userinfo_weight_tv));
        assertEquals("目标\n1000步", text(tab, R.id.fragment_userinfo_target_tv));

        tab.findViewById(R.id.fragment_user_info_ly).performClick();
        next(UserInfoDetailsActivity.class);
        tab.findViewById(R.id.fragment_user_share_ly).performClick();
        next(ShareActivity.class);
        tab.findViewById(R.id.fragment_user_review_ly).performClick();
        // The review entry opens an ACTION_VIEW market link for the app's own package, not one of
        // the app's activities.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=io.influx.sport", store.getDataString());
    }

    @Test
    public void editProfile() {
        // Gender 1 is displayed as 男; the test later switches it to 0 through the popup.
        profile(1, 1.75f, 60, 1000);
        openUserTab().findViewById(R.id.fragment_user_info_ly).performClick();
        Activity details = next(UserInfoDetailsActivity.class);
        View root = details.getWindow().getDecorView();
        assertEquals("男", text(root, R.id.activity_userinfo_details_sex_tv));
        assertEquals("175.0cm", text(root, R.id.activity_userinfo_details_height_tv));
        assertEquals("60.0kg", text(root, R.id.activity_userinfo_details_weight_tv));
        assertEquals("1000步", text(root, R.id.activity_userinfo_details_target_tv));
        TextView sex = details.findViewById(R.id.activity_userinfo_details_sex_tv);
        TextView weight = details.findViewById(R.id.activity_userinfo_details_weight_tv);
        TextView height = details.findViewById(R.id.activity_userinfo_details_height_tv);

        // Clicking a field opens the popup at that field's step: its layout is shown, the other
        // steps are hidden, and the field's label turns orange while the rest stay gray.
        weight.performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View pop = popup.getContentView();
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, pop.findViewById(R.id.popup_change_user_weight_ly).getVisibility());
        assertEquals(View.GONE, pop.findViewById(R.id.popup_change_user_sex_ly).getVisibility());
        assertEquals(color(R.color.text_orange_ff8000), weight.getCurrentTextColor());
        assertEquals(color(R.color.text_gray_999999), sex.getCurrentTextColor());

        // "Next" moves the popup from weight to height and moves the orange highlight with it.
        pop.findViewById(R.id.popup_change_user_next_tv).performClick();
        assertEquals(View.VISIBLE, pop.findViewById(R.id.popup_change_user_height_ly).getVisibility());
        assertEquals(View.GONE, pop.findViewById(R.id.popup_change_user_weight_ly).getVisibility());
        assertEquals(color(R.color.text_orange_ff8000), height.getCurrentTextColor());
        assertEquals(color(R.color.text_gray_999999), weight.getCurrentTextColor());
        // Two "before" clicks go from height back through weight to sex, the first step; there the
        // before button is grayed to cccccc.
        pop.findViewById(R.id.popup_change_user_before_tv).performClick();
        pop.findViewById(R.id.popup_change_user_before_tv).performClick();
        assertEquals(View.VISIBLE, pop.findViewById(R.id.popup_change_user_sex_ly).getVisibility());
        assertEquals(color(R.color.text_orange_ff8000), sex.getCurrentTextColor());
        assertEquals(color(R.color.text_gray_cccccc),
                ((TextView) pop.findViewById(R.id.popup_change_user_before_tv)).getCurrentTextColor());

        // Choosing girl and saving writes gender 0 but leaves height and goal as they were, and
        // the save is confirmed by a toast.
        pop.findViewById(R.id.popup_change_user_girl_ly).performClick();
        pop.findViewById(R.id.popup_change_user_save_tv).performClick();
        assertEquals("女", sex.getText().toString());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        User user = new UserService().get();
        assertEquals(0, user.getGender());
        assertEquals(1.75f, user.getHeight(), 0);
        assertEquals(1000, user.getStepsGoal());

        // Dismissing the popup clears the highlight from the field.
        popup.dismiss();
        assertEquals(color(R.color.text_gray_999999), sex.getCurrentTextColor());
        // Re-running onResume makes the screen reload, so 女 is still shown because it was saved.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(details);
        assertEquals("女", sex.getText().toString());
    }

    /** Opens ShareActivity, checks its figures and shares to both platforms; returns the shared data. */
    private String share(String steps, String kcal, String km, String percent) throws Exception {
        // Builds the activity through setup() so the figures are already filled in when read. The
        // calorie figure is checked on the view whose id says length, and the distance on the one
        // whose id says calo.
        Activity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        View root = share.getWindow().getDecorView();
        assertEquals(steps, text(root, R.id.activity_share_step_totle_tv));
        assertEquals(kcal, text(root, R.id.activity_share_totle_length_tv));
        assertEquals(km, text(root, R.id.activity_share_totle_calo_tv));
        assertEquals(percent, text(root, R.id.activity_share_totle_rate_tv));
        // Both share buttons must send the same data parameter; shared() consumes one started
        // intent per click.
        share.findViewById(R.id.activity_share_tabs_weixin_bt).performClick();
        String data = shared();
        share.findViewById(R.id.activity_share_tabs_weixin_friends_bt).performClick();
        assertEquals(data, shared());
        share.findViewById(R.id.activity_share_back_bt).performClick();
        assertTrue(share.isFinishing());
        return data;
    }

    /**
     * The intent resolves to the com.tencent.mm package only because shareDay registers a matching
     * SEND filter before sharing.
     */
    private String shared() throws Exception {
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", app.getPackageManager().resolveActivity(sent, 0).activityInfo.packageName);
        assertEquals("OCT运动", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        String[] text = sent.getStringExtra(Intent.EXTRA_TEXT).split("\n");
        assertEquals("生命在于运动，运动就带上“OCT运动”", text[0]);
        // The second line of the text is the share link; its host, path, controller and action are
        // checked one by one.
        Uri url = Uri.parse(text[1]);
        assertEquals("shop.vendor.example/index.php", url.getHost() + url.getPath());
        assertEquals("mobile/share", url.getQueryParameter("controller") + "/" + url.getQueryParameter("action"));
        String data = url.getQueryParameter("data");
        // The key is the MD5 of the data string followed by the sign key, in UTF-8. %032x restores
        // the leading zeros that BigInteger drops, so the hex string is always 32 characters.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((data + "YOUR_SIGN_KEY").getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), url.getQueryParameter("key"));
        return data;
    }

    @Test
    public void shareDay() throws Exception {
        // Adds an activity in the com.tencent.mm package with an ACTION_SEND, DEFAULT, text/plain
        // filter, so resolveActivity in shared() can find a target.
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(wechat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(wechat, filter);
        // Today's steps are 3000 + 1000 = 4000. The type 2 value 9 and yesterday's 500 must not be
        // added.
        record(0, 1, "08 00", 3000);
        record(0, 1, "09 05", 1000);
        record(0, 2, "10 00", 9);
        record(1, 1, "08 00", 500);
        // The shared date is today formatted as MM月dd日, so the test always expects the current
        // day.
        String date = new SimpleDateFormat("MM月dd日").format(new java.util.Date());

        // A zero height, weight and goal must give zeros everywhere, with progress "0" and not a
        // division error.
        profile(1, 0, 0, 0);
        assertEquals("{\"date\":\"" + date + "\",\"steps\":\"0\",\"calory\":\"0\",\"distance\":\"0\",\"progress\":\"0\"}",
                share("0", "0", "0", "0%"));
        // Progress is 4000 / 8000 = 50.0. 2.84 km over 4000 steps is about 71 cm a step, and 17520
        // is 4.38 a step.
        profile(1, 1.75f, 60, 8000);
        assertEquals("{\"date\":\"" + date + "\",\"steps\":\"4000\",\"calory\":\"17520.0\",\"distance\":\"2.84\",\"progress\":\"50.0\"}",
                share("4000", "17520.0", "2.84", "50.0%"));
    }
}

/*
 * Shows today's activity summary and shares it to WeChat chats or Moments as a web page link.
 * initView loads the stored user, sums today's RunData values into step, and builds a ShareBean
 * from them. It then turns the bean into the share URL through NetWorkApi before any button can be
 * pressed. The click listener hands that URL to the chosen platform, and shareListener only logs
 * the outcome.
 */
package io.influx.sport.activity.watch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import io.influx.library.utils.LogUtils;
import io.influx.library.utils.MathUtils;
import io.influx.sport.R;
import io.influx.sport.bean.watch.ShareBean;
import io.influx.sport.ble.watch.DataProcessing;
import io.influx.sport.db.model.RunData;
import io.influx.sport.db.model.User;
import io.influx.sport.db.service.RunDataService;
import io.influx.sport.db.service.UserService;
import io.influx.sport.http.NetWorkApi;
import io.influx.sport.share.ShareManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享页
 *
 *
 */
public class ShareActivity extends Activity {
	
	private TextView tvStep,tvCalory,tvDistance,tvProgress;
	private View winxinShareBt;
	private View winxinFriendsShareBt;
	private ImageView backBt;
	private ShareBean sb;
	private Platform[] plats = null;
	private String url = null;
	private UserService userService = new UserService();
	private RunDataService runDataService = new RunDataService();
	private User user;
	/**
	 * Running total of today's RunData values; it starts at 0 and is summed once in initView.
	 */
	long step = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		// The share SDK is initialised before initView, so the platforms are ready when a share
		// button is clicked.
		ShareManager.initShareSdk();
		initView();
	}

	private void initView() {
		tvStep = (TextView) findViewById(R.id.activity_share_step_totle_tv);
		tvCalory = (TextView) findViewById(R.id.activity_share_totle_length_tv);
		tvDistance = (TextView) findViewById(R.id.activity_share_totle_calo_tv);
		tvProgress = (TextView) findViewById(R.id.activity_share_totle_rate_tv);
		winxinShareBt = findViewById(R.id.activity_share_tabs_weixin_bt);
		winxinFriendsShareBt = findViewById(R.id.activity_share_tabs_weixin_friends_bt);
		winxinShareBt.setOnClickListener(onClickListener);
		winxinFriendsShareBt.setOnClickListener(onClickListener);
		backBt = (ImageView) findViewById(R.id.activity_share_back_bt);
		backBt.setOnClickListener(onClickListener);
		user = userService.get();
		// Today's date is formatted as two-digit year, month and day and then split. This lets
		// date[0], date[1] and date[2] be passed separately to the query and reused in the display
		// date.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yy,MM,dd");
		String[] date = sDateFormat.format(new Date()).split(",");
		Map<String, String> map = new HashMap<>();
		map.put("type", "1");
		// Records are filtered by the user's device, today's year, month and day, and a type of
		// "1"; their values are added up as the step total.
		List<RunData> mlist = runDataService.listByParam(user.getDevice(), map, date[0], date[1], null, date[2], null, null);
		for (int j = 0; j < mlist.size(); j++) {
			step = step + mlist.get(j).getValue();
		}
		sb = new ShareBean();
		// Without a positive height, weight and goal the derived figures are not computed, so the
		// bean gets zeros and the text views keep their layout defaults.
		if (user.getHeight() <= 0 || user.getWeight() <= 0 || user.getStepsGoal() <= 0) {
			sb.setDate(date[1] + "月" + date[2] + "日");
			sb.setSteps("0");
			sb.setCalory("0");
			sb.setDistance("0");
			sb.setProgress("0");
		} else {
			float calory = DataProcessing.getSumCalory(user.getHeight() * 100, user.getWeight(), (int) step);
			float lastLength = MathUtils.exactFloat(
					DataProcessing.getSumDistance(user.getHeight() * 100, (int) step) / 1000f / 100f, 2);
			sb.setDate(date[1] + "月" + date[2] + "日");
			sb.setSteps("" + step);
			sb.setCalory("" + calory);
			sb.setDistance("" + lastLength);
			// Progress is steps as a percentage of the goal, rounded to no decimals; for example,
			// 4000 steps against an 8000 goal gives 50. The bean stores the bare number and the
			// text view adds a percent sign.
			sb.setProgress("" + MathUtils.exactFloat(step * 100f / user.getStepsGoal(), 0));
			tvStep.setText("" + step);
			tvCalory.setText("" + calory);
			tvDistance.setText("" + lastLength);
			tvProgress.setText(MathUtils.exactFloat(step * 100f / user.getStepsGoal(), 0) + "%");
		}
		// The URL is built once here, so the shared page reflects the totals as they were when the
		// activity was created.
		url = NetWorkApi.share(sb);
	}

	/**
	 * Both WeChat buttons share the same title, text and URL as a web page and differ only in the
	 * platform and parameter class; the back button closes the activity.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {//按钮点击处理
			switch (v.getId()) {
			case R.id.activity_share_tabs_weixin_bt:
				LogUtils.i("shareDebug", "微信分享");
				Platform winxinPlat = ShareManager.getSharePlatformByName(ShareManager.PlatformName.WinXin);
				winxinPlat.setPlatformActionListener(shareListener);
				Wechat.ShareParams winxinParams = new Wechat.ShareParams();
				winxinParams.setTitle("OCT运动");
				winxinParams.setText("生命在于运动，运动就带上“OCT运动”");
				winxinParams.setShareType(Platform.SHARE_WEBPAGE);
				winxinParams.setUrl(url);
				winxinPlat.share(winxinParams);
				break;
			case R.id.activity_share_tabs_weixin_friends_bt:
				LogUtils.i("shareDebug", "微信朋友圈分享");
				Platform winxinFriendsPlat = ShareManager.getSharePlatformByName(ShareManager.PlatformName.WinXinFriends);
				winxinFriendsPlat.setPlatformActionListener(shareListener);
				WechatMoments.ShareParams winxinFriendsParams = new WechatMoments.ShareParams();
				winxinFriendsParams.setTitle("OCT运动");
				winxinFriendsParams.setText("生命在于运动，运动就带上“OCT运动”");
				winxinFriendsParams.setShareType(Platform.SHARE_WEBPAGE);
				winxinFriendsParams.setUrl(url);
				winxinFriendsPlat.share(winxinFriendsParams);
				break;
			case R.id.activity_share_back_bt:
				finish();
				break;
			}
		}
	};
	/**
	 * Share results are only logged; nothing is shown to the user.
	 */
	private PlatformActionListener shareListener = new PlatformActionListener() {
		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
			LogUtils.i("shareDebug", "onComplete");
		}
		@Override
		public void onError(Platform platform, int i, Throwable throwable) {
			LogUtils.i("shareDebug", "onError " + throwable.toString());
		}
		@Override
		public void onCancel(Platform platform, int i) {
			LogUtils.i("shareDebug", "onCancel");
		}
	};

}

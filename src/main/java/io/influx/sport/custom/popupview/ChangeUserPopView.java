/*
 * Shows a bottom popup that walks the user through four pages (sex, weight, height and a distance
 * target) one at a time, and reports the page and its value to a listener. The constructor
 * inflates the layout, and initView wires up the buttons and three scroll rulers. Each ruler's
 * scroll callback turns the scroll position into a value and displays it. Prev and next step mType
 * between TYPE_SEX and TYPE_TARGET, refresh which page is visible and the button colours, then
 * call the listener. Save hands the listener only the value of the page now shown, and show picks
 * the starting page and displays the popup at the bottom.
 */
package io.influx.sport.custom.popupview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.influx.library.basic.BasicApplication;
import io.influx.library.utils.DensityUtils;
import io.influx.sport.R;
import io.influx.sport.custom.scrollview.ObservableHorizontalScrollView;

/**
 * 更新用户信息控件
 *
 */
public class ChangeUserPopView extends PopupWindow{

    //性别选择
    private View sexLayout;
    //体重选择
    private View weightLayout;
    //身高选择
    private View heightLayout;
    //目标选择
    private View targetLayout;
    //上一步
    private TextView prevBt;
    //下一步
    private TextView nextBt;
    //保存
    private TextView saveBt;

    //性别-男
    private TextView sexBoyTv;
    //性别-女
    private TextView sexGirlTv;
    //男-button
    private View sexBoyBt;
    //女-button
    private View sexGirlBt;

    //体重刻度尺
    private ObservableHorizontalScrollView weightRule;
    //身高刻度尺
    private ObservableHorizontalScrollView heightRule;
    //目标公里数刻度尺
    private ObservableHorizontalScrollView targetRule;

    //体重内容
    private TextView weightTv;
    //身高内容
    private TextView heightTv;
    //目标内容
    private TextView targetTv;

    //性别  0:man  1:woman
    private float sexValue = 0f;
    //体重默认值，25kg
    private float weightValue = 25f;
    //身高默认值，55cm
    private float heightValue = 0.55f;
    //目标默认值，500km
    private float targetValue = 500f;

    /**
     * Page ids are consecutive, 1 to 4, so prev and next move between pages by decrementing or
     * incrementing mType and clamping it to the TYPE_SEX..TYPE_TARGET range.
     */
    public static final int TYPE_SEX = 0x01;
    public static final int TYPE_WEIGHT = 0x02;
    public static final int TYPE_HEIGHT = 0x03;
    public static final int TYPE_TARGET = 0x04;

    /**
     * Current page; starts on sex, but show may set any int, which then matches no case in the
     * layout switch and gives 0 on save.
     */
    private int mType = TYPE_SEX;

    private Context mContext;
    private View rootView;

    public ChangeUserPopView(Context context) {
        super(context);

        this.mContext = context;
        // rootView has no initializer and the constructor is the first to set it, so the layout is
        // inflated exactly once per popup.
        if(null == rootView) {
            rootView = LayoutInflater.from(mContext).inflate(R.layout.popup_change_user, null);
        }

        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // A fully transparent background, so only the inflated layout's own drawing is visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(false);  //外面不可点击
        this.setAnimationStyle(R.style.change_user_popup_anim_style);

        initView();
    }

    private void initView() {
        sexLayout = rootView.findViewById(R.id.popup_change_user_sex_ly);
        weightLayout = rootView.findViewById(R.id.popup_change_user_weight_ly);
        heightLayout = rootView.findViewById(R.id.popup_change_user_height_ly);
        targetLayout = rootView.findViewById(R.id.popup_change_user_target_ly);

        prevBt = (TextView) rootView.findViewById(R.id.popup_change_user_before_tv);
        nextBt = (TextView) rootView.findViewById(R.id.popup_change_user_next_tv);
        saveBt = (TextView) rootView.findViewById(R.id.popup_change_user_save_tv);

        prevBt.setOnClickListener(onClickListener);
        nextBt.setOnClickListener(onClickListener);
        saveBt.setOnClickListener(onClickListener);

        sexBoyTv = (TextView) rootView.findViewById(R.id.popup_change_user_sex_boy_tv);
        sexGirlTv = (TextView) rootView.findViewById(R.id.popup_change_user_sex_girl_tv);
        sexBoyBt = rootView.findViewById(R.id.popup_change_user_boy_ly);
        sexGirlBt = rootView.findViewById(R.id.popup_change_user_girl_ly);

        sexBoyBt.setOnClickListener(onClickListener);
        sexGirlBt.setOnClickListener(onClickListener);

        weightTv = (TextView) rootView.findViewById(R.id.popup_change_user_weight_val_tv);
        heightTv = (TextView) rootView.findViewById(R.id.popup_change_user_height_val_tv);
        targetTv = (TextView) rootView.findViewById(R.id.popup_change_user_target_val_tv);

        weightRule = (ObservableHorizontalScrollView) rootView.findViewById(R.id.popup_change_user_weight_rule);
        heightRule = (ObservableHorizontalScrollView) rootView.findViewById(R.id.popup_change_user_height_rule);
        targetRule = (ObservableHorizontalScrollView) rootView.findViewById(R.id.popup_change_user_target_rule);

        // sexValue is still its initial 0 here, so the male label starts orange and the female
        // label grey; the click cases below use the same colour pairing.
        if((int) sexValue == 0) {
            sexBoyTv.setTextColor(mContext.getResources().getColor(R.color.text_orange_ff8000));
            sexGirlTv.setTextColor(mContext.getResources().getColor(R.color.text_gray_999999));
        }else {
            sexBoyTv.setTextColor(mContext.getResources().getColor(R.color.text_gray_999999));
            sexGirlTv.setTextColor(mContext.getResources().getColor(R.color.text_orange_ff8000));
        }
        // Weight and target are shown as whole numbers via the int cast, while height shows the
        // raw float, e.g. "0.55".
        weightTv.setText(""+((int)weightValue));
        heightTv.setText(""+heightValue);
        targetTv.setText(""+((int)targetValue));

        // Listeners are attached last because their callbacks write into the value text views
        // found above.
        setObservableHorizontalScrollViewListener();
    }

    private void setObservableHorizontalScrollViewListener() {
        weightRule.setOnScrollListner(new ObservableHorizontalScrollView.onMyScrollListner() {
            @Override
            public void onScrollChange(int pos) {
                // The scroll position is converted from px to dip, and every 7 dip counts as one
                // unit above the 25 minimum; e.g. 70 dip gives 70 / 7 + 25 = 35.
                weightValue = (DensityUtils.px2dip(BasicApplication.getInstance(), pos) / 7 + 25);
                weightTv.setText("" + ((int) weightValue));
            }
        });

        heightRule.setOnScrollListner(new ObservableHorizontalScrollView.onMyScrollListner() {
            @Override
            public void onScrollChange(int pos) {
                // Same 7-dip scale starting at 55, then divided by 100, so height is held as
                // value/100: 70 dip gives (10 + 55) / 100 = 0.65.
                heightValue = (DensityUtils.px2dip(BasicApplication.getInstance(), pos) / 7 + 55) / 100f;
                heightTv.setText("" + heightValue);
            }
        });

        targetRule.setOnScrollListner(new ObservableHorizontalScrollView.onMyScrollListner() {
            @Override
            public void onScrollChange(int pos) {
                // Each 7-dip tick adds 100 on top of 500: 70 dip gives 10 * 100 + 500 = 1500.
                targetValue = DensityUtils.px2dip(BasicApplication.getInstance(), pos) / 7 * 100 + 500;
                targetTv.setText("" + ((int) targetValue));
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.popup_change_user_before_tv:
                    // Clamped at the first page, so prev on the sex page leaves mType at TYPE_SEX
                    // but still refreshes the views and calls onPrev with it.
                    mType--;
                    if (mType < TYPE_SEX) {
                        mType = TYPE_SEX;
                    }
                    setSelectLayoutShow();
                    setActionbarPrevNextColor();
                    if (null != mListener) {
                        mListener.onPrev(mType);
                    }
                    break;

                case R.id.popup_change_user_next_tv:
                    // Clamped at the last page, so next on the target page keeps TYPE_TARGET and
                    // still calls onNext with it.
                    mType++;
                    if (mType > TYPE_TARGET) {
                        mType = TYPE_TARGET;
                    }
                    setSelectLayoutShow();
                    setActionbarPrevNextColor();
                    if (null != mListener) {
                        mListener.onNext(mType);
                    }
                    break;

                case R.id.popup_change_user_save_tv:
                    // Stays 0 if mType is outside the four page ids, so onSave then receives 0 for
                    // that type.
                    float callbackValue = 0;
                    switch (mType) {
                        case TYPE_SEX:
                            callbackValue = sexValue;
                            break;

                        case TYPE_WEIGHT:
                            callbackValue = weightValue;
                            break;

                        case TYPE_HEIGHT:
                            callbackValue = heightValue;
                            break;

                        case TYPE_TARGET:
                            callbackValue = targetValue;
                            break;
                    }
                    if (null != mListener) {
                        mListener.onSave(mType, callbackValue);
                    }
                    break;

                // Picking a sex only updates sexValue and the label colours; nothing reaches the
                // listener until save is pressed while the sex page is shown.
                case R.id.popup_change_user_boy_ly:
                    sexValue = 0f;
                    sexBoyTv.setTextColor(mContext.getResources().getColor(R.color.text_orange_ff8000));
                    sexGirlTv.setTextColor(mContext.getResources().getColor(R.color.text_gray_999999));
                    break;

                case R.id.popup_change_user_girl_ly:
                    sexValue = 1f;
                    sexBoyTv.setTextColor(mContext.getResources().getColor(R.color.text_gray_999999));
                    sexGirlTv.setTextColor(mContext.getResources().getColor(R.color.text_orange_ff8000));
                    break;
            }
        }
    };

    /**
     * 上一步、下一步、保存的点击回调
     *
     */
    public interface OnChangeOnClickListener {
        /**
         * onNext and onPrev receive the page id after clamping; onSave receives the page id and
         * that page's value as a float (sex 0 or 1, height as value/100).
         */
        public void onNext(int type);

        public void onPrev(int type);

        public void onSave(int type, float value);
    }

    /**
     * Null until setOnChangeClickListener is called; every click path checks for null before
     * calling it.
     */
    private OnChangeOnClickListener mListener;

    public void setOnChangeClickListener(OnChangeOnClickListener listener) {
        mListener = listener;
    }

    //显示控件
    public void show(View parent, int navigaBarHeight, int type) {
        // The page and button colours are refreshed even when the popup is already showing, so
        // calling show again just switches the page; navigaBarHeight is the y offset from the
        // bottom edge.
        mType = type;
        setSelectLayoutShow();
        setActionbarPrevNextColor();
        if(!isShowing()) {
            this.showAtLocation(parent, Gravity.BOTTOM, 0, navigaBarHeight);
        }
    }

    //设置不同布局显示隐藏
    private void setSelectLayoutShow() {
        // Exactly one of the four page layouts is made visible; an mType outside 1 to 4 matches no
        // case and leaves visibility as it was.
        switch (mType) {
            case TYPE_SEX:
                sexLayout.setVisibility(View.VISIBLE);
                weightLayout.setVisibility(View.GONE);
                heightLayout.setVisibility(View.GONE);
                targetLayout.setVisibility(View.GONE);
                break;
            case TYPE_WEIGHT:
                sexLayout.setVisibility(View.GONE);
                weightLayout.setVisibility(View.VISIBLE);
                heightLayout.setVisibility(View.GONE);
                targetLayout.setVisibility(View.GONE);
                break;
            case TYPE_HEIGHT:
                sexLayout.setVisibility(View.GONE);
                weightLayout.setVisibility(View.GONE);
                heightLayout.setVisibility(View.VISIBLE);
                targetLayout.setVisibility(View.GONE);
                break;
            case TYPE_TARGET:
                sexLayout.setVisibility(View.GONE);
                weightLayout.setVisibility(View.GONE);
                heightLayout.setVisibility(View.GONE);
                targetLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setActionbarPrevNextColor() {
        // The button that cannot move further (prev on the first page, next on the last) is
        // greyed; the clamp in the click handler, not this colour, is what stops the step.
        if(mType == TYPE_SEX) {
            prevBt.setTextColor(mContext.getResources().getColor(R.color.text_gray_cccccc));
            nextBt.setTextColor(mContext.getResources().getColor(R.color.text_orange_ff8000));
        }else if(mType == TYPE_TARGET){
            prevBt.setTextColor(mContext.getResources().getColor(R.color.text_orange_ff8000));
            nextBt.setTextColor(mContext.getResources().getColor(R.color.text_gray_cccccc));
        }else {
            prevBt.setTextColor(mContext.getResources().getColor(R.color.text_orange_ff8000));
            nextBt.setTextColor(mContext.getResources().getColor(R.color.text_orange_ff8000));
        }
    }
}

/*
 * Parses replies from the watch, each given as a string of hex byte tokens separated by single
 * spaces. Every handler splits the string and reads tokens by fixed index, so a reply with too few
 * tokens throws ArrayIndexOutOfBoundsException before any listener is called. Most handlers treat
 * token 1 as the reply code and report through a WatchListener callback. The handshake instead
 * checks a checksum, and a few handlers just return a token. The reply constants 81 to 8e follow
 * the command numbers 01 to 0E in WatchCommand.
 */
package io.influx.sport.ble.watch;

import android.text.TextUtils;
import android.util.Log;

import io.influx.ble.tools.CheckOutUtils;
import io.influx.ble.tools.Tools;

//					此类用于解析返回命令，根据需求对数据进行适当处理
public class WatchDataHandling {
    /**
     * Reply codes are compared as exact strings, so a letter code must match in case.
     */
    public static final String RESPOND_HANDSHAKE = "81";
    public static final String RESPOND_DEVICEINFO = "82";//硬件版本信息
    public static final String RESPOND_UPDATETIME = "83";//设置时间
    public static final String RESPOND_DEVICETIME = "84";//获得设备时间
    public static final String RESPOND_NUMBEROFDATA = "85";//查询数据条数
    public static final String RESPOND_READDATA = "86";//读取数据
    public static final String RESPOND_CLEANDATA = "87";//清除数据
    public static final String RESPOND_SETSPORTPLAN = "88";//设置运动计划
    public static final String RESPOND_READSPORTPLAN = "89";//读取运动计划信息
    public static final String RESPOND_LOVE = "8a";//读取爱心数据
    public static final String RESPOND_DRINK = "8b";//喝水数据
    public static final String RESPOND_SETSLEEPTIME = "8c";//设置睡眠模式的时间
    public static final String RESPOND_SETDRINKTIME = "8d";//设置喝水提醒时间
    public static final String RESPOND_READVOLTAGE = "8e";//读取设备电压

    /**
     * 返回的握手信息
     */
    public static void reciveHandshake(String strData,
                                       WatchListener.CheckOutListener checkOutListener) {
        String[] result = strData.split(" ");
        // Logging reads tokens 0 to 3, so a shorter reply fails here.
        Log.i("reciveHandshake", result[0] + result[1] + result[2] + result[3]);
        // 计算校验和（0、1、2byte）与第3byte比较
        String str = String.format("%02X",
                CheckOutUtils.checkout(Tools.getBytesByString(result[0] + result[1] + result[2])));
        // TextUtils.equals is case-sensitive, so the device's checksum field must be two upper-case
        // hex digits to match.
        if (TextUtils.equals(str, result[3])) {
            checkOutListener.success();
        } else {
            checkOutListener.error();
        }
    }

    /**
     * 解析返回的设备硬件版本信息（79 82 05 01 01 06 07 08 09 0A 46 01 07
     * 录进设备名称的代码，03代表手表）
     */

    public static void reciveDeviceInfo(String strData,
                                        WatchListener.ReadInfoListener readInfoListener) {
        String[] result = strData.split(" ");
        Log.i("reciveDeviceInfo", result[0] + result[1] + result[2]);
        String strType = "";
        // Token 3 selects the device name, and an unknown code leaves it empty, so the text then
        // starts with :V. E.g. tokens 3 to 5 of 03 01 02 give watch手表:V1.2.
        if (TextUtils.equals(result[3], "01")) {
            strType = "酷奇";
        } else if (TextUtils.equals(result[3], "02")) {
            strType = "心率带";
        } else if (TextUtils.equals(result[3], "03")) {
            strType = "watch手表";
        }
        // Version fields are hex bytes, so 0A reads as 10.
        readInfoListener.respond(strType + ":V" + Integer.parseInt(result[4], 16) + "."
                + Integer.parseInt(result[5], 16));
    }

    /**
     * 设置时间
     */
    public static void reciveUpdateTime(String strData,
                                        WatchListener.CheckOutListener checkOutListener) {
        String[] result = strData.split(" ");
        // Logging reads tokens 0 to 10, so this reply must carry at least 11 tokens before the
        // code is checked.
        Log.i("reciveUpdateTime", result[0] + result[1] + result[2] + result[3]
                + result[4] + result[5] + result[6] + result[7] + result[8] + result[9] + result[10]);
        if (TextUtils.equals(RESPOND_UPDATETIME, result[1])) {
            checkOutListener.success();
        } else {
            checkOutListener.error();
        }
    }

    /**
     * 读取手环时间
     */
    public static void reciveDeviceTime(String strData,
                                        WatchListener.ReadInfoListener readInfoListener) {
        String[] result = strData.split(" ");
        // Tokens 3 to 8 are inserted as text, not parsed, so a token 0A appears as 0A; the year is
        // built by prefixing 20.
        String strDate = "20" + result[3] + "年" + result[4] + "月" + result[5]
                + "日" + result[6] + "时" + result[7] + "分" + result[8] + "秒";
        String strWeek = null;
        // Token 9 maps 00 to Monday through 06 to Sunday. Any other value leaves strWeek null, and
        // concatenation then appends the text null.
        if (TextUtils.equals(result[9], "00")) {
            strWeek = "星期一";
        } else if (TextUtils.equals(result[9], "01")) {
            strWeek = "星期二";
        } else if (TextUtils.equals(result[9], "02")) {
            strWeek = "星期三";
        } else if (TextUtils.equals(result[9], "03")) {
            strWeek = "星期四";
        } else if (TextUtils.equals(result[9], "04")) {
            strWeek = "星期五";
        } else if (TextUtils.equals(result[9], "05")) {
            strWeek = "星期六";
        } else if (TextUtils.equals(result[9], "06")) {
            strWeek = "星期日";
        }
        readInfoListener.respond(strDate + strWeek);
    }

    /**
     * 读取手环存储数据条数
     */
    public static void reciveNumberOfData(String strData,
                                          WatchListener.ReadInfoListener readInfoListener) {
        String[] result = strData.split(" ");

        // Tokens 3 and 4 form one big-endian hex number, e.g. 01 2C gives 300.
        int count = Integer.parseInt(result[3] + result[4], 16);

        readInfoListener.respond(count + "");

    }

    /**
     * 读取所有数据
     *
     */
    public static void reciveReadData(String strData,
                                      WatchListener.ReadInfoBeanListener readInfoBeanListener) {

        String[] result = strData.split(" ");
        // Only the second hex digit of token 4 is kept, e.g. 13 gives id 3. A one-character token
        // leaves an empty string, and parseInt then throws NumberFormatException.
        String str = result[4].substring(1);
        int id = Integer.parseInt(str, 16);
        // Ids above 4 are reported as null instead of building a bean, so listeners must accept
        // null.
        if (id > 4) {
            readInfoBeanListener.respond(null);
            return;
        }
        WatchDataBean mWatchDataBean = new WatchDataBean(result);

        readInfoBeanListener.respond(mWatchDataBean);
    }

    /**
     * 清除所有数据
     *
     */
    public static void reciveCleanData(String strData,
                                       WatchListener.CheckOutListener checkOutListener) {
        String[] result = strData.split(" ");

        // Success comes only when token 1 equals 87 exactly.
        if (TextUtils.equals(RESPOND_CLEANDATA, result[1])) {
            checkOutListener.success();
        } else {
            checkOutListener.error();
        }
    }

    /**
     * 设置健身目标
     */
    public static void reciveSetSportPlan(String strData,
                                          WatchListener.CheckOutListener checkOutListener) {
        String[] result = strData.split(" ");
        // This is the same check as reciveCleanData, made against 88.
        if (TextUtils.equals(RESPOND_SETSPORTPLAN, result[1])) {
            checkOutListener.success();
        } else {
            checkOutListener.error();
        }
    }

    /**
     * 读取运动计划信息
     */
    public static String reciveSportPlan(String strData) {
        String[] result = strData.split(" ");
        // Returns token 1, the position the check handlers read as the reply code, not any later
        // payload token.
        return result[1];
    }

    /**
     * 读取爱心数据
     */
    public static String reciveLove(String strData) {
        String[] result = strData.split(" ");
        return result[1];
    }

    /**
     * 读取喝水数据
     */
    public static String reciveDrinkMessage(String strData) {
        String[] result = strData.split(" ");
        return result[1];
    }

    /**
     * 设置睡眠模式的时间
     */
    public static void reciveSetSleepTime(String strData,
                                          WatchListener.CheckOutListener checkOutListener) {
        String[] result = strData.split(" ");
        // Compared with the reply code 8C, in upper case as replies arrive.
        if (TextUtils.equals("8C", result[1])) {
            checkOutListener.success();
        } else {
            checkOutListener.error();
        }
    }

    /**
     * 设置喝水提醒时间
     */
    public static String reciveDrinkTime(String strData) {
        String[] result = strData.split(" ");
        // Like the other read handlers, this hands back token 1 rather than parsing a value.
        return result[1];
    }

    /**
     * 读取设备电压
     */
    public static void reciveVoltage(String strData,
                                     WatchListener.ReadInfoListener readInfoListener) {
        String[] result = strData.split(" ");

        // Tokens 2 and 3 are joined as raw hex text without conversion, e.g. 01 2C yields 012C.
        readInfoListener.respond(result[2] + result[3]);
    }
}

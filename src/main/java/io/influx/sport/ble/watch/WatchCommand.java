/*
 * Holds the BLE service and characteristic short UUIDs and the command strings sent to the watch,
 * written as hex digits. Every command starts with HEAD, followed by a command number that rises
 * from 01 to 0E in declaration order, then one final byte.
 */
package io.influx.sport.ble.watch;

//手表蓝牙指令及UUID
public class WatchCommand{

    /**
     * These are four-hex-digit short forms, not full 128-bit UUID strings.
     */
    public static final String characteristicUUID = "2a80";
    public static final String serviceUUID ="1880";
    //指令序号从小到大
    public static final String HANDSHAKE="680100";//握手指令
    public static final String DEVICEINFO="680200";//设备信息
    public static final String UPDATETIME="680307";//更新手机时间
    public static final String DEVICETIME="680400";//读取设备时间
    public static final String NUMBEROFDATA="680500";//查询设备记录的数据个数
    public static final String READDATA="680602";//获取历史数据
    public static final String CLEANDATA="680700";//清除数据
    public static final String SETSPORTPLAN="680803";//设置健身目标
    public static final String READSPORTPLAN="680900";//获取运动计划信息
    public static final String LOVE="680A00";//获取爱心数据
    public static final String DRINK="680B00";//获取喝水数据
    public static final String SETSLEEPTIME="680C02";//设置睡眠模式的时间
    public static final String SETDRINKTIME="680D02";//设置喝水提醒时间
    public static final String READVOLTAGE="680E00";//读取设备电压
    public static final String HEAD="68";
}

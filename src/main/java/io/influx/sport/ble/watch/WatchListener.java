/*
 * Groups the three callbacks WatchDataHandling reports through: pass or fail, a text result, and a
 * parsed WatchDataBean or null.
 */
package io.influx.sport.ble.watch;

public class WatchListener {

    //检测校验和
    public static interface CheckOutListener{
        public void success();
        public void error();
    }
    //处理信息
    public static interface ReadInfoListener{
        public void respond(String info);
    }
    //处理数据包数据
    public static interface ReadInfoBeanListener{
        public void respond(WatchDataBean databean);
    }
}

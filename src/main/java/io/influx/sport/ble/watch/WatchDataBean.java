package io.influx.sport.ble.watch;

/**
 * One 0x86 reply (one record page) parsed from its hex fields:
 * 68 86 0A 00 0T YY MM DD HH mm VH VL CS.
 * T is the record kind (1 steps, 2 sleep); the date and time are BCD, so their hex text is kept
 * as the two-digit text ("26", "05"); VH VL is the value, a 16-bit number, given as decimal text.
 */
public class WatchDataBean {

    private int type;
    private String year;
    private String month;
    private String day;
    private String hour;
    private String min;
    private String run;

    /**
     * result needs at least 12 fields, or this throws ArrayIndexOutOfBoundsException. A field that
     * is not hex throws NumberFormatException.
     */
    public WatchDataBean(String[] result) {
        // Only the low hex digit of field 4 is the kind, as WatchDataHandling reads it.
        type = Integer.parseInt(result[4].substring(1), 16);
        // The date and time fields are kept as text, not parsed.
        year = result[5];
        month = result[6];
        day = result[7];
        hour = result[8];
        min = result[9];
        // Fields 10 and 11 are joined into four hex digits. For example, "01" and "2C" give
        // "012C", which is 300. The range is 0 to 65535.
        run = Integer.parseInt(result[10] + result[11], 16) + "";
    }

    public int getType() {
        return type;
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    public String getHour() {
        return hour;
    }

    public String getMin() {
        return min;
    }

    public String getRun() {
        return run;
    }
}

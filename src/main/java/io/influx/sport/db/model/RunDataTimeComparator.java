/*
 * Orders single RunData records by time at the precision given to the constructor. It parses the
 * same way as the list comparator but works on the two records directly. For the week type, the
 * start date before # in each week string is parsed; otherwise a pattern and a text are built from
 * year down to the chosen unit. The parsed times and the buffers are instance fields reused across
 * calls.
 */
package io.influx.sport.db.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class RunDataTimeComparator implements Comparator<RunData> {

	public SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");

	public static final int TYPE_YEAR = 0;
	public static final int TYPE_MONTH = 1;
	public static final int TYPE_WEEK = 2;
	public static final int TYPE_DAY = 3;
	public static final int TYPE_HOUR = 4;
	public static final int TYPE_MINUTE = 5;

	private int type = TYPE_DAY;
	
	private long time1 = -1;
	private long time2 = -1;

	private StringBuffer sdfStr = new StringBuffer(512);
	private StringBuffer timeStr1 = new StringBuffer(512);
	private StringBuffer timeStr2 = new StringBuffer(512);


	public RunDataTimeComparator(int type) {
		this.type = type;
	}

	@Override
	public int compare(RunData runData1, RunData runData2) {

		int result = 0;
		// Any failure here, such as a null week string, is printed. The times left by the previous
		// call, or -1 on the first call, are then compared.
		if (type == TYPE_WEEK) {
			try {
				sdf = new SimpleDateFormat("yy-MM-dd");
				String[] weeksStr1 = runData1.getWeek().split("#");
				time1 = sdf.parse(weeksStr1[0]).getTime();
				String[] weeksStr2 = runData2.getWeek().split("#");
				time2 = sdf.parse(weeksStr2[0]).getTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			sdfStr.setLength(0);
			timeStr1.setLength(0);
			timeStr2.setLength(0);

			// For HOUR with year 16, month 3, day 7 and hour 9, the pattern is yy-MM-dd-HH and the
			// text 16-3-7-9. Numeric fields parse without leading zeros.
			if (type > TYPE_YEAR - 1) {
				sdfStr.append("yy");
				timeStr1.append("" + runData1.getYear());
				timeStr2.append("" + runData2.getYear());
			}
			if (type > TYPE_YEAR) {
				sdfStr.append("-MM");
				timeStr1.append("-" + runData1.getMonth());
				timeStr2.append("-" + runData2.getMonth());
			}
			if (type > TYPE_WEEK) {
				sdfStr.append("-dd");
				timeStr1.append("-" + runData1.getDay());
				timeStr2.append("-" + runData2.getDay());
			}
			if (type > TYPE_DAY) {
				sdfStr.append("-HH");
				timeStr1.append("-" + runData1.getHour());
				timeStr2.append("-" + runData2.getHour());
			}
			if (type > TYPE_HOUR) {
				sdfStr.append("-mm");
				timeStr1.append("-" + runData1.getMinute());
				timeStr2.append("-" + runData2.getMinute());
			}
			sdf = new SimpleDateFormat(sdfStr.toString());
			try {
				time1 = sdf.parse(timeStr1.toString()).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			try {
				time2 = sdf.parse(timeStr2.toString()).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		result = Long.compare(time1, time2);
		return result;
	}

}

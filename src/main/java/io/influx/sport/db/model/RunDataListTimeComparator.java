/*
 * Orders lists of RunData records by the time of each list's first record, at a precision chosen
 * by the constructor's type. Lists that are null or empty sort before lists that have records. For
 * the week type, the first date of the record's week string is parsed. For the other types, a date
 * pattern and a matching text are built field by field, from year down to the chosen unit, and
 * then parsed. The pattern, the text buffers and the two parsed times are instance fields that
 * every compare call reuses.
 */
package io.influx.sport.db.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.List;

public class RunDataListTimeComparator implements Comparator<List<RunData>> {

	/**
	 * Replaced on every compare by a format for the pattern built in that call.
	 */
	public SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");

	public static final int TYPE_YEAR = 0;
	public static final int TYPE_MONTH = 1;
	public static final int TYPE_WEEK = 2;
	public static final int TYPE_DAY = 3;
	public static final int TYPE_HOUR = 4;
	public static final int TYPE_MINUTE = 5;

	/**
	 * Precision of the comparison, taken from the TYPE_ constants.
	 */
	private int type = TYPE_DAY;

	/**
	 * Millis parsed for the two first records; if a parse fails, the value left by the previous
	 * call is compared.
	 */
	private long time1 = -1;
	private long time2 = -1;

	private StringBuffer sdfStr = new StringBuffer(512);
	private StringBuffer timeStr1 = new StringBuffer(512);
	private StringBuffer timeStr2 = new StringBuffer(512);


	public RunDataListTimeComparator(int type) {
		this.type = type;
	}

	@Override
	public int compare(List<RunData> runDataList1, List<RunData> runDataList2) {

		// Decremented when the first list yields no element and incremented when the second does
		// not. Two empty lists therefore compare as 0, and an empty list sorts before a non-empty
		// one.
		int result = 0;
		RunData runData1 = null;
		RunData runData2 = null;
		// A null first list throws on get and is counted the same as an empty one.
		try {
			runData1 = runDataList1.get(0);
		} catch (Exception e) {
			result--;
		}
		if (runDataList2 != null) {
			try {
				runData2 = runDataList2.get(0);
			} catch (Exception e) {
				result++;
			}
		} else {
			result++;
		}

		// Also reached when a list holds null at index 0; then the count so far is returned, which
		// can be 0.
		if (runData1 == null || runData2 == null) {
			return result;
		}
		if (type == TYPE_WEEK) {
			try {
				sdf = new SimpleDateFormat("yy-MM-dd");
				// Only the text before the first # is parsed, the week's start date in yy-MM-dd.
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

			// Each step adds one field, so MONTH builds yy-MM, DAY yy-MM-dd, HOUR yy-MM-dd-HH and
			// MINUTE yy-MM-dd-HH-mm; WEEK never reaches this branch. For DAY with year 16, month 3
			// and day 7, the text is 16-3-7.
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

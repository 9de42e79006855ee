package io.influx.sport.db.model;

import java.util.Map;

/**
 * One stored watch record (a five-minute slot), or a sum of them built by RunDataService.
 * Date parts are two-digit text ("26", "03"); week is "monday#sunday" as yy-MM-dd dates.
 * subValue holds the two counts the sleep analysis keeps.
 */
public class RunData {

	private String key;
	private String device;
	private Map<String, String> params;
	private String year;
	private String month;
	/**
	 * Splitting on "#" gives the week's Monday and its Sunday.
	 */
	private String week;
	private String day;
	private String hour;
	private String minute;
	/**
	 * For a single record this is its own value. For a sum built by RunDataService, it is the
	 * total of the summed records.
	 */
	private long value;
	/**
	 * The array is stored as given, not copied, so later changes by the caller show here too.
	 */
	private long[] subValue;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getMinute() {
		return minute;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}

	public long[] getSubValue() {
		return subValue;
	}

	public void setSubValue(long[] subValue) {
		this.subValue = subValue;
	}
}

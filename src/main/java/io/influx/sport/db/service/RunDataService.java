/*
 * Stores and aggregates RunData records in SQLite through RunDataDao, taking the database from the
 * DBHelper singleton on each call. The two insertOrUpdateAll overloads merge incoming records with
 * stored rows inside one transaction. New rows get a random key and a Monday#Sunday week string
 * built by getMondayOfWeek and getNextSundayOfWeek. The groupBy, addAllBy and analysisSleepBy
 * methods bucket records in memory by a day, week or month key, and return null rather than an
 * empty list for empty input.
 */
package io.influx.sport.db.service;

import android.database.sqlite.SQLiteDatabase;

import io.influx.sport.ble.watch.WatchDataBean;
import io.influx.sport.db.DBHelper;
import io.influx.sport.db.dao.RunDataDao;
import io.influx.sport.db.model.RunData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RunDataService {

	public static SimpleDateFormat fullSdf = new SimpleDateFormat(
			"yy-MM-dd-HH-mm");
	/**
	 * Parses the yy-MM-dd text assembled from a record and formats both ends of the week string.
	 */
	public static SimpleDateFormat daySdf = new SimpleDateFormat("yy-MM-dd");

	private RunDataDao runDataDao = new RunDataDao();

	public void initTables(SQLiteDatabase sqliteDatabase) {
		runDataDao.createTable(sqliteDatabase);
	}

	/**
	 * 保存返回结果到数据库
	 * 
	 * @param runDataMap
	 * @return
	 */
	public boolean insertOrUpdateAll(Map<String, RunData> runDataMap) {
		// Stays false unless every record is processed without an exception; endTransaction then
		// rolls back this call's writes because setTransactionSuccessful was not reached.
		boolean result = false;
		SQLiteDatabase sqliteDatabase = DBHelper.getInstance()
				.getReadableDatabase();
		sqliteDatabase.beginTransaction();
		try {

			// A record that matches a stored row on device, params and every time field adds its
			// value to that row, for example 120 stored plus 30 incoming gives 150.
			for (RunData rd : runDataMap.values()) {
				List<RunData> ords = runDataDao.listByParams(sqliteDatabase,
						rd.getDevice(),
						rd.getParams(),
						rd.getYear(),
						rd.getMonth(),
						rd.getWeek(),
						rd.getDay(),
						rd.getHour(),
						rd.getMinute());
				if (ords != null && ords.size() > 0) {
					RunData ord = ords.get(0);
					ord.setValue(ord.getValue() + rd.getValue());
					runDataDao.update(sqliteDatabase, ord);
				} else {
					// Only new rows get a key and a week; a matched row keeps its own. If the date
					// does not parse, the row is still inserted without a week.
					rd.setKey(UUID.randomUUID().toString());
					try {
						Date date = daySdf.parse(rd.getYear().trim() + "-" + rd.getMonth().trim()
								+ "-" + rd.getDay().trim());
						Date md = getMondayOfWeek(date);
						Date nsd = getNextSundayOfWeek(date);

						// The week string is the Monday's yy-MM-dd, then #, then the following
						// Sunday's yy-MM-dd, so every day of one Monday-to-Sunday week gets the
						// same string.
						rd.setWeek(daySdf.format(md) + "#" + daySdf.format(nsd));

					} catch (ParseException e) {
						e.printStackTrace();
					}

					runDataDao.insert(sqliteDatabase, rd);
				}
			}
			sqliteDatabase.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		sqliteDatabase.endTransaction();
		return result;
	}


	/**
	 * 保存返回结果到数据库
	 *
	 * @param watchDataBeanList
	 * @return
	 */
	public boolean insertOrUpdateAll(List<WatchDataBean> watchDataBeanList) {
		boolean result = false;
		SQLiteDatabase sqliteDatabase = DBHelper.getInstance()
				.getReadableDatabase();
		sqliteDatabase.beginTransaction();
		try {
			for (WatchDataBean wdb : watchDataBeanList) {
				// Each watch record is keyed by the device WATCH and a single type param, and
				// looked up with a null week.
				Map<String, String> params = new HashMap<>();
				params.put("type", wdb.getType()+"");

				List<RunData> listOne = runDataDao.listByParams(sqliteDatabase,
						"WATCH",
						params,
						wdb.getYear(),
						wdb.getMonth(),
						null,
						wdb.getDay(),
						wdb.getHour(),
						wdb.getMin());
				if (listOne != null && listOne.size() > 0) {
					RunData rd = listOne.get(0);
					// Unlike the map overload, the stored value is replaced by the watch reading
					// rather than added to, so sending the same readings again leaves the row
					// unchanged.
					rd.setValue(Integer.valueOf(wdb.getRun()));
					runDataDao.update(sqliteDatabase, rd);
				} else {
					RunData rd = new RunData();
					rd.setKey(UUID.randomUUID().toString());
					rd.setDevice("WATCH");
					rd.setYear(wdb.getYear());
					rd.setMonth(wdb.getMonth());
					rd.setDay(wdb.getDay());
					rd.setHour(wdb.getHour());
					rd.setMinute(wdb.getMin());
					rd.setValue(Integer.valueOf(wdb.getRun()));

					try {
						Date date = daySdf.parse(rd.getYear().trim() + "-" + rd.getMonth().trim()
								+ "-" + rd.getDay().trim());
						Date md = getMondayOfWeek(date);
						Date nsd = getNextSundayOfWeek(date);

						rd.setWeek(daySdf.format(md) + "#" + daySdf.format(nsd));

					} catch (ParseException e) {
						e.printStackTrace();
					}

					rd.setParams(params);
					runDataDao.insert(sqliteDatabase, rd);
				}
			}
			sqliteDatabase.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		sqliteDatabase.endTransaction();
		return result;
	}


	/**
	 * 查询
	 * 
	 * @param device
	 * @param params
	 * @param year
	 * @param month
	 * @param week
	 * @param day
	 * @param hour
	 * @param minute
	 * @return
	 */
	public List<RunData> listByParam(String device,
			Map<String, String> params, String year, String month, String week,
			String day, String hour, String minute) {
		SQLiteDatabase sqliteDatabase = DBHelper.getInstance()
				.getReadableDatabase();
		return runDataDao.listByParams(sqliteDatabase, device, params, year, month,
				week, day, hour, minute);
	}

	/**
	 * Groups records under year, month and day joined without separators. Groups come out in
	 * HashMap order, so a caller needing time order has to sort them, for example with
	 * RunDataListTimeComparator.
	 */
	public List<List<RunData>> groupByDay(List<RunData> runDataList) {
		Map<String, List<RunData>> itemMap = new HashMap<String, List<RunData>>();
		for (RunData r : runDataList) {
			List<RunData> item = itemMap.get(r.getYear() + r.getMonth()
					+ r.getDay());
			if (item == null) {
				item = new ArrayList<>();
			}
			item.add(r);
			itemMap.put(r.getYear() + r.getMonth() + r.getDay(), item);
		}
		// itemMap is never null here; the size check is what turns an empty input into a null
		// result.
		if (itemMap != null && itemMap.size() > 0) {
			List<List<RunData>> list = new ArrayList<>();
			list.addAll(itemMap.values());
			return list;
		} else {
			return null;
		}
	}

	/**
	 * 月累计求和
	 * @param runDataList
	 * @return
	 */
	public List<RunData> addAllByMonth(List<RunData> runDataList) {
		// Each bucket is a new RunData carrying only year, month and the running sum, so the input
		// records are left unchanged. For example, values 10, 20 and 5 in one month give one
		// record with 35.
		Map<String, RunData> itemMap = new HashMap<String, RunData>();
		for (RunData r : runDataList) {
			RunData item = itemMap
					.get(r.getYear() + r.getMonth());
			try {
				if (item != null) {
					// 两值相加
					item.setValue(item.getValue() + r.getValue());
					itemMap.put(r.getYear() + r.getMonth(), item);
				} else {
					item = new RunData();
					item.setYear(r.getYear());
					item.setMonth(r.getMonth());
					item.setValue(r.getValue());
					itemMap.put(r.getYear() + r.getMonth(), item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (itemMap != null && itemMap.size() > 0) {
			List<RunData> list = new ArrayList<>();
			list.addAll(itemMap.values());
			return list;
		} else {
			return null;
		}
	}

	public List<RunData> addAllByWeek(List<RunData> runDataList) {
		// Keyed by the whole week string; year and month come from the first record seen for that
		// week, so for a week spanning two months they depend on input order.
		Map<String, RunData> itemMap = new HashMap<String, RunData>();
		for (RunData r : runDataList) {
			RunData item = itemMap
					.get(r.getWeek());
			try {
				if (item != null) {
					// 两值相加
					item.setValue(item.getValue() + r.getValue());
					itemMap.put(r.getWeek(), item);
				} else {
					item = new RunData();
					item.setYear(r.getYear());
					item.setMonth(r.getMonth());
					item.setWeek(r.getWeek());
					item.setValue(r.getValue());
					itemMap.put(r.getWeek(), item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (itemMap != null && itemMap.size() > 0) {
			List<RunData> list = new ArrayList<>();
			list.addAll(itemMap.values());
			return list;
		} else {
			return null;
		}
	}

	public List<RunData> addAllByDay(List<RunData> runDataList) {
		// Same summing keyed by year, month and day; the new record also copies week and day.
		Map<String, RunData> itemMap = new HashMap<String, RunData>();
		for (RunData r : runDataList) {
			RunData item = itemMap.get(r.getYear() + r.getMonth()
					+ r.getDay());
			try {
				if (item != null) {
					// 两值相加
					item.setValue(item.getValue() + r.getValue());
					itemMap.put(r.getYear() + r.getMonth() + r.getDay(),
							item);
				} else {
					item = new RunData();
					item.setYear(r.getYear());
					item.setMonth(r.getMonth());
					item.setWeek(r.getWeek());
					item.setDay(r.getDay());
					item.setValue(r.getValue());
					itemMap.put(r.getYear() + r.getMonth() + r.getDay(),
							item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (itemMap != null && itemMap.size() > 0) {
			List<RunData> list = new ArrayList<>();
			list.addAll(itemMap.values());
			return list;
		} else {
			return null;
		}
	}

	/**
	 * DAY_OF_WEEK runs Sunday=1 to Saturday=7; subtracting 1 and mapping 0 to 7 gives Monday=1 to
	 * Sunday=7, and stepping back w-1 days lands on Monday. A Wednesday gives w=3 and moves back 2
	 * days; a Sunday gives w=7 and moves back 6.
	 */
	public Date getMondayOfWeek(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w == 0) {
			w = 7;
		}
		// 根据星期进行天数调整
		cal.add(Calendar.DATE, -w + 1);
		// 周一日期
		return cal.getTime();
	}

	/**
	 * With the same Monday=1 to Sunday=7 numbering, it moves forward 7-w days. A Wednesday moves 4
	 * days, and a Sunday moves 0 and returns the same date.
	 */
	public Date getNextSundayOfWeek(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w == 0) {
			w = 7;
		}
		// 根据星期进行天数调整
		cal.add(Calendar.DATE, 7 - w);
		// 下周日日期
		return cal.getTime();
	}

	/**
	 * Static, so one threshold is shared by every instance. A record with a value below it is
	 * counted in subValue[0], any other in subValue[1].
	 */
	public static long wakeLevel = 5;
	/**
	 * Set to 288 by the daily and to 2016, seven times 288, by the weekly sleep analysis; the
	 * monthly one leaves it unchanged.
	 */
	private long total = 0;

	/**
	 * Each record adds 5 to its day's value and 1 to one of the two subValue counters. For values
	 * 2, 7 and 3 on one day with wakeLevel 5, the result has value 15 and subValue {2, 1}.
	 */
	public List<RunData> analysisSleepByDay(List<RunData> runDataList) {
		total = 288;
		Map<String, RunData> itemMap = new HashMap<String, RunData>();
		for (RunData r : runDataList) {
			RunData item = itemMap.get(r.getYear() + r.getMonth()
					+ r.getDay());
			try {
				if (item != null) {
					// The array from getSubValue is incremented in place and then set back on the
					// item.
					long[] vs = item.getSubValue();
					// Values below wakeLevel (deep sleep) go to slot 0, the rest to slot 1.
					if (r.getValue() < wakeLevel) {
						vs[0] += 1;
					} else {
						vs[1] += 1;
					}
					item.setSubValue(vs);
					item.setValue(item.getValue() + 5);
				} else {
					item = new RunData();
					item.setYear(r.getYear());
					item.setMonth(r.getMonth());
					item.setWeek(r.getWeek());
					item.setDay(r.getDay());
					item.setValue(5);
					long[] vs = new long[2];
					if (r.getValue() < wakeLevel) {
						vs[0] = 1;
						vs[1] = 0;
					} else {
						vs[0] = 0;
						vs[1] = 1;
					}
					item.setSubValue(vs);
				}
				itemMap.put(r.getYear() + r.getMonth() + r.getDay(),
						item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (itemMap != null && itemMap.size() > 0) {
			List<RunData> list = new ArrayList<>();
			list.addAll(itemMap.values());
			return list;
		} else {
			return null;
		}
	}


	/**
	 * Same counting as the daily version but bucketed by the week string, so each week yields one
	 * record even when it spans two months.
	 */
	public List<RunData> analysisSleepByWeek(List<RunData> runDataList) {
		total = 2016;
		Map<String, RunData> itemMap = new HashMap<String, RunData>();
		for (RunData r : runDataList) {
			RunData item = itemMap
					.get(r.getWeek());
			try {
				if (item != null) {
					long[] vs = item.getSubValue();
					if (r.getValue() < wakeLevel) {
						vs[0] += 1;
					} else {
						vs[1] += 1;
					}
					item.setSubValue(vs);
					item.setValue(item.getValue() + 5);
				} else {
					item = new RunData();
					item.setYear(r.getYear());
					item.setMonth(r.getMonth());
					item.setWeek(r.getWeek());
					item.setDay(r.getDay());
					item.setValue(5);
					long[] vs = new long[2];
					if (r.getValue() < wakeLevel) {
						vs[0] = 1;
						vs[1] = 0;
					} else {
						vs[0] = 0;
						vs[1] = 1;
					}
					item.setSubValue(vs);
				}
				itemMap.put(r.getWeek(), item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (itemMap != null && itemMap.size() > 0) {
			List<RunData> list = new ArrayList<>();
			list.addAll(itemMap.values());
			return list;
		} else {
			return null;
		}
	}


	/**
	 * Monthly buckets keyed by year and month; this method does not set total.
	 */
	public List<RunData> analysisSleepByMonth(List<RunData> runDataList) {
		Map<String, RunData> itemMap = new HashMap<String, RunData>();
		for (RunData r : runDataList) {
			RunData item = itemMap.get(r.getYear() + r.getMonth());
			try {
				if (item != null) {
					long[] vs = item.getSubValue();
					if (r.getValue() < wakeLevel) {
						vs[0] += 1;
					} else {
						vs[1] += 1;
					}
					item.setSubValue(vs);
					item.setValue(item.getValue() + 5);
				} else {
					item = new RunData();
					item.setYear(r.getYear());
					item.setMonth(r.getMonth());
					item.setWeek(r.getWeek());
					item.setDay(r.getDay());
					item.setValue(5);
					long[] vs = new long[2];
					if (r.getValue() < wakeLevel) {
						vs[0] = 1;
						vs[1] = 0;
					} else {
						vs[0] = 0;
						vs[1] = 1;
					}
					item.setSubValue(vs);
				}
				itemMap.put(r.getYear() + r.getMonth(), item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (itemMap != null && itemMap.size() > 0) {
			List<RunData> list = new ArrayList<>();
			list.addAll(itemMap.values());
			return list;
		} else {
			return null;
		}
	}

	/**
	 * 计算一个月的天数
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	public static int getDaysByYearMonth(int year, int month) {
		// month is 1-based here and is converted to Calendar's 0-based MONTH. Setting the date to
		// 1 and then rolling back one day wraps to the last day of that same month without
		// changing the month. A leap-year February gives 29 and April gives 30.
		Calendar a = Calendar.getInstance();
		a.set(Calendar.YEAR, year);
		a.set(Calendar.MONTH, month - 1);
		a.set(Calendar.DATE, 1);
		a.roll(Calendar.DATE, -1);
		int maxDate = a.get(Calendar.DATE);
		return maxDate;
	}
}

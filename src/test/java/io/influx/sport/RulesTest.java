/*
 * Pins down the watch data path without a device: reply frames turned into callbacks and beans,
 * the frame checksum, and the step, distance and calorie formulas with their clamps. It also
 * covers week bounds, storage of readings through RunDataService, day, week and month totals,
 * sleep summaries, and the comparators that order chart bars. Rec collects the parsers' callbacks
 * into one string, so a single assertion checks both their order and their results. rd() builds
 * rows whose week key comes from the service's own Monday and Sunday, so the grouping checks rest
 * on those bounds.
 */
package io.influx.sport;

import static org.junit.Assert.*;

import io.influx.ble.tools.CheckOutUtils;
import io.influx.ble.tools.Tools;
import io.influx.sport.ble.watch.*;
import io.influx.sport.custom.runrect.*;
import io.influx.sport.db.model.*;
import io.influx.sport.db.service.RunDataService;

import java.util.*;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the watch's data path rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppHost {

    /**
     * Service under test; its week helpers also build the week keys for the test rows.
     */
    private final RunDataService svc = new RunDataService();

    /**
     * Implements three listener interfaces so every parser reports into the same string; a null
     * bean is logged as "none".
     */
    static class Rec implements WatchListener.CheckOutListener, WatchListener.ReadInfoListener,
            WatchListener.ReadInfoBeanListener {
        String s = "";
        WatchDataBean bean;
        public void success() { s += "ok "; }
        public void error() { s += "err "; }
        public void respond(String info) { s += info + " "; }
        public void respond(WatchDataBean b) { bean = b; s += b == null ? "none " : "bean "; }
    }

    @Test
    public void replyParsers() {
        Rec rec = new Rec();
        // In order, the expected string lists: two successes, one failure (the 0x89 plan reply),
        // the data count 300, no bean and then a bean from the two read-data frames, two more
        // successes, and the device info text.
        WatchDataHandling.reciveUpdateTime("68 83 07 26 03 04 12 30 00 02 4D", rec);
        WatchDataHandling.reciveSetSportPlan("68 88 00 00", rec);
        WatchDataHandling.reciveSetSportPlan("68 89 00 00", rec);
        WatchDataHandling.reciveNumberOfData("68 85 02 01 2C 00", rec);
        WatchDataHandling.reciveReadData("68 86 0A 00 05 26 03 04 23 55 01 2C 00", rec);
        WatchDataHandling.reciveReadData("68 86 0A 00 02 26 03 04 23 55 01 2C 00", rec);
        WatchDataHandling.reciveSetSleepTime("68 8C 00 00", rec);
        WatchDataHandling.reciveHandshake("68 81 0A 0C", rec);
        WatchDataHandling.reciveDeviceInfo("68 82 05 03 01 0A 00", rec);
        assertEquals("ok ok err 300 none bean ok ok watch手表:V1.10 ", rec.s);
        // The bean from the second read-data frame carries type 2, date 26-03-04, time 23:55 and
        // run 300; the first frame, which differs only in its fifth byte, gave none.
        WatchDataBean b = rec.bean;
        assertEquals("2 26-03-04 23:55 300", b.getType() + " " + b.getYear() + "-" + b.getMonth() + "-"
                + b.getDay() + " " + b.getHour() + ":" + b.getMin() + " " + b.getRun());
    }

    @Test
    public void checksum() {
        // Each expected value equals 0xFF minus the low byte of the byte sum. For example,
        // 0x68+0x05+0x00 = 0x6D gives 0x92, and 0xFF+0xFF = 0x1FE keeps 0xFE and gives 0x01. No
        // bytes at all give 0xFF.
        assertEquals(0x92, CheckOutUtils.checkout(Tools.getBytesByString("680500")));
        assertEquals(0x75, CheckOutUtils.checkout(Tools.getBytesByString("680602001A")));
        assertEquals(0x79, CheckOutUtils.checkout(Tools.getBytesByString("86")));
        assertEquals(0x01, CheckOutUtils.checkout(Tools.getBytesByString("FFFF")));
        assertEquals(0xFF, CheckOutUtils.checkout(new byte[0]));
    }

    @Test
    public void formulasAndClamps() {
        // Step length is exact at 180, 165 and 150; inputs 50 and 300 land on 40 and 110, the
        // clamped ends.
        assertEquals(78.26f, DataProcessing.getStepLength(180), 0);
        assertEquals(67.03f, DataProcessing.getStepLength(165), 0);
        assertEquals(57.0f, DataProcessing.getStepLength(150), 0);
        assertEquals(40f, DataProcessing.getStepLength(50), 0);
        assertEquals(110f, DataProcessing.getStepLength(300), 0);
        // Totals scale the per-step value: 78.26 × 1000 steps = 78260 distance, and 5.63 × 1000 =
        // 5630 calories.
        assertEquals(78260f, DataProcessing.getSumDistance(180, 1000), 0);
        assertEquals(5.63f, DataProcessing.getCaloryRate(180, 70), 0);
        assertEquals(5630f, DataProcessing.getSumCalory(180, 70, 1000), 0);
        // 1800 comes back whole for 250 and is cut to 1440 and 1200 for 175 and 100.
        assertEquals(1440, DataProcessing.getSumStepTime(175, 1800));
        assertEquals(1200, DataProcessing.getSumStepTime(100, 1800));
        assertEquals(1800, DataProcessing.getSumStepTime(250, 1800));
        // Progress is a percentage, so 2500 of 10000 is 25. The daily place maps 0 to 12, 6000 to
        // 20 and 30000 to 95.
        assertEquals(25.0f, DataProcessing.getProgress(2500, 10000), 0);
        assertEquals(20.0f, DataProcessing.getDailyPlaceFromLocal(6000), 0);
        assertEquals(12.0f, DataProcessing.getDailyPlaceFromLocal(0), 0);
        assertEquals(95.0f, DataProcessing.getDailyPlaceFromLocal(30000), 0);
    }

    private String week(String ymd) throws Exception {
        // Dates are written as RunDataService.daySdf writes them, e.g. 26-03-04; the result joins
        // the Monday and the Sunday of that date's week with "#".
        Date d = RunDataService.daySdf.parse(ymd);
        return RunDataService.daySdf.format(svc.getMondayOfWeek(d)) + "#"
                + RunDataService.daySdf.format(svc.getNextSundayOfWeek(d));
    }

    @Test
    public void weekBoundsAndStorage() throws Exception {
        // Weeks run Monday to Sunday: a Wednesday, its Monday and its Sunday all map to 02#08, and
        // 25-12-31 crosses into the next year.
        assertEquals("26-03-02#26-03-08", week("26-03-04"));
        assertEquals("26-03-02#26-03-08", week("26-03-02"));
        assertEquals("26-03-02#26-03-08", week("26-03-08"));
        assertEquals("25-12-29#26-01-04", week("25-12-31"));

        // Rows are keyed by type and minute. Writing type 1 again at 12:30 leaves a single type-1
        // row holding the later value 450, and type 2 is untouched.
        assertTrue(svc.insertOrUpdateAll(Arrays.asList(
                new WatchDataBean("68 86 0A 00 01 26 03 04 12 30 01 2C 00".split(" ")),
                new WatchDataBean("68 86 0A 00 02 26 03 04 12 30 00 03 00".split(" ")))));
        assertTrue(svc.insertOrUpdateAll(Arrays.asList(
                new WatchDataBean("68 86 0A 00 01 26 03 04 12 30 01 C2 00".split(" ")))));
        assertEquals("[26-03-04 12:30 26-03-02#26-03-08 450]", stored("1"));
        assertEquals("[26-03-04 12:30 26-03-02#26-03-08 3]", stored("2"));
    }

    private String stored(String type) {
        List<String> out = new ArrayList<>();
        for (RunData r : svc.listByParam("WATCH", Collections.singletonMap("type", type),
                null, null, null, null, null, null)) {
            out.add(r.getYear() + "-" + r.getMonth() + "-" + r.getDay() + " " + r.getHour() + ":"
                    + r.getMinute() + " " + r.getWeek() + " " + r.getValue());
        }
        return out.toString();
    }

    /**
     * Builds a row shaped like the stored ones; the week key comes from week(), so it matches the
     * service's keys.
     */
    private RunData rd(String ymd, String hm, long value) throws Exception {
        RunData r = new RunData();
        String[] d = ymd.split("-");
        r.setYear(d[0]);
        r.setMonth(d[1]);
        r.setDay(d[2]);
        r.setHour(hm.substring(0, 2));
        r.setMinute(hm.substring(3));
        r.setWeek(week(ymd));
        r.setValue(value);
        return r;
    }

    /**
     * Sorted so the checks don't depend on the order in which the service returns groups;
     * sub-values print only when set.
     */
    private static List<String> show(List<RunData> list, Function<RunData, String> key) {
        List<String> out = new ArrayList<>();
        for (RunData r : list) {
            out.add(key.apply(r) + "=" + r.getValue()
                    + (r.getSubValue() == null ? "" : Arrays.toString(r.getSubValue())));
        }
        Collections.sort(out);
        return out;
    }

    @Test
    public void grouping() throws Exception {
        Function<RunData, String> day = r -> r.getYear() + r.getMonth() + r.getDay();
        Function<RunData, String> month = r -> r.getYear() + r.getMonth();
        List<RunData> steps = Arrays.asList(rd("26-03-02", "10:00", 100), rd("26-03-02", "10:05", 200),
                rd("26-03-04", "09:00", 40), rd("26-03-09", "08:00", 5), rd("26-04-01", "08:00", 1000));
        // Day totals: 100 + 200 on 26-03-02 makes 300.
        assertEquals(Arrays.asList("260302=300", "260304=40", "260309=5", "260401=1000"),
                show(svc.addAllByDay(steps), day));
        // Week and month totals: 300 + 40 = 340 for the week of 26-03-02, and 26-04-01 falls in
        // the week starting 26-03-30. March sums to 300 + 40 + 5 = 345.
        assertEquals(Arrays.asList("26-03-02#26-03-08=340", "26-03-09#26-03-15=5", "26-03-30#26-04-05=1000"),
                show(svc.addAllByWeek(steps), RunData::getWeek));
        assertEquals(Arrays.asList("2603=345", "2604=1000"), show(svc.addAllByMonth(steps), month));

        // a night: awake, deep, then past midnight light (the wake level itself), deep
        List<RunData> night = Arrays.asList(rd("26-03-02", "23:50", 9), rd("26-03-02", "23:55", 2),
                rd("26-03-03", "00:00", 5), rd("26-03-03", "00:05", 0));
        // Sleep is split at midnight: each day holds two of the four readings and comes out as 10
        // with sub-values [1, 1]. The week and month add both days to 20 [2, 2].
        assertEquals(Arrays.asList("260302=10[1, 1]", "260303=10[1, 1]"),
                show(svc.analysisSleepByDay(night), day));
        assertEquals(Arrays.asList("26-03-02#26-03-08=20[2, 2]"),
                show(svc.analysisSleepByWeek(night), RunData::getWeek));
        assertEquals(Arrays.asList("2603=20[2, 2]"), show(svc.analysisSleepByMonth(night), month));
        List<String> groups = new ArrayList<>();
        // groupByDay also cuts at midnight, giving two rows per day.
        for (List<RunData> g : svc.groupByDay(night)) {
            groups.add(day.apply(g.get(0)) + "x" + g.size());
        }
        Collections.sort(groups);
        assertEquals(Arrays.asList("260302x2", "260303x2"), groups);
    }

    private static RunRectItem item(long id, Long... values) {
        RunRectItem item = new RunRectItem();
        item.setId(id);
        item.setValues(values.length == 0 ? null : Arrays.asList(values));
        return item;
    }

    @Test
    public void maximumAndComparators() throws Exception {
        RunRectBean bean = new RunRectBean();
        bean.setItems(Arrays.asList(item(1, 3L, 4L), item(2, 10L, null), item(3)));
        // A null entry and an item with no values don't stop the maximum from being 10.
        assertEquals(10, bean.getMaxValue());
        RunRectBean none = new RunRectBean();
        none.setItems(new ArrayList<RunRectItem>()); // no bars yet: the maximum waits for them
        none.setItems(Arrays.asList(item(1, 5L)));
        assertEquals(5, none.getMaxValue());

        // month bars: ids a month apart in milliseconds
        long jan = RunDataService.daySdf.parse("26-01-01").getTime();
        long feb = RunDataService.daySdf.parse("26-02-01").getTime();
        List<RunRectItem> bars = new ArrayList<>(Arrays.asList(item(feb), item(jan)));
        // IdComparator orders bars by ascending id, so January comes first.
        Collections.sort(bars, new IdComparator());
        assertEquals(jan, bars.get(0).getId());

        List<RunData> days = new ArrayList<>(Arrays.asList(rd("26-03-10", "00:00", 1),
                rd("25-12-31", "00:00", 2), rd("26-02-28", "00:00", 3)));
        // TYPE_DAY orders by full date across the year change: 25-12-31, 26-02-28, then 26-03-10.
        Collections.sort(days, new RunDataTimeComparator(RunDataTimeComparator.TYPE_DAY));
        assertEquals(Arrays.asList(2L, 3L, 1L), values(days));
        List<RunData> night = new ArrayList<>(Arrays.asList(rd("26-03-03", "00:05", 1),
                rd("26-03-02", "23:55", 2), rd("26-03-02", "23:50", 3)));
        // TYPE_MINUTE keeps 23:50 and 23:55 on 26-03-02 ahead of 00:05 on the next day.
        Collections.sort(night, new RunDataTimeComparator(RunDataTimeComparator.TYPE_MINUTE));
        assertEquals(Arrays.asList(3L, 2L, 1L), values(night));

        List<List<RunData>> nights = new ArrayList<>(Arrays.asList(days.subList(2, 3),
                new ArrayList<RunData>(), days.subList(0, 1)));
        // Lists are ordered by their first row's date, with the empty list first: empty, then
        // 25-12-31, then 26-03-10. The sub-lists are views of days, which is already sorted.
        Collections.sort(nights, new RunDataListTimeComparator(RunDataListTimeComparator.TYPE_DAY));
        assertEquals(Arrays.asList(0, 2, 1), Arrays.asList(nights.get(0).size(),
                (int) nights.get(1).get(0).getValue(), (int) nights.get(2).get(0).getValue()));
    }
}

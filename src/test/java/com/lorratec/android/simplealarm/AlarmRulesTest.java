/*
 * Checks the rules behind alarms: how seven day flags pack into one int and back, and how a time
 * stored as hour times 100 plus minute splits. It also checks when an alarm rings next and which
 * stored alarm counts as the next one. The last test uses a real AlarmSettingDb on the Robolectric
 * application.
 */
package com.lorratec.android.simplealarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {
    private static final boolean[] NONE = new boolean[7];

    /**
     * Builds a seven-day array with just the given indexes set; index i maps to bit i, so only(1,
     * 5) packs to 0b0100010, 34.
     */
    private static boolean[] only(int... indexes) {
        boolean[] days = new boolean[7];
        for (int i : indexes) {
            days[i] = true;
        }
        return days;
    }

    @Test
    public void daysPackAsBitsSundayFirst() {
        assertEquals(1, AlarmSettingDb.getDayValue(only(0)));
        assertEquals(64, AlarmSettingDb.getDayValue(only(6)));
        assertEquals(0b0100010, AlarmSettingDb.getDayValue(only(1, 5)));
        assertArrayEquals(only(1, 5), AlarmSettingDb.getDayValue(0b0100010));
        assertArrayEquals(NONE, AlarmSettingDb.getDayValue(0));
    }

    @Test
    public void timeIsHourTimesHundredPlusMinute() {
        assertEquals(7, AlarmSettingDb.getHour(745));
        assertEquals(45, AlarmSettingDb.getMin(745));
        // 59 is minute 59 of hour 0, since integer division by 100 gives 0.
        assertEquals(0, AlarmSettingDb.getHour(59));
    }

    @Test
    public void nextRingIsTheFirstChosenDayAfterNow() {
        // Wednesday 2026-03-11 08:00
        Calendar now = new GregorianCalendar(2026, Calendar.MARCH, 11, 8, 0);
        // 09:30 is still ahead today. 07:00 has passed, so it moves a week on to the 18th. 08:00
        // equal to now also counts as passed, so of indexes 0 and 6 the next is Saturday the 14th.
        // No days gives null.
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 11, 9, 30),
                AlarmCommonDefs.getNextRingTime(930, only(3), now));
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 18, 7, 0),
                AlarmCommonDefs.getNextRingTime(700, only(3), now));
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 14, 8, 0),
                AlarmCommonDefs.getNextRingTime(800, only(0, 6), now));
        assertNull(AlarmCommonDefs.getNextRingTime(700, NONE, now));
    }

    @Test
    public void nextAlarmTimingIsTheSoonestEnabledAlarm() {
        AlarmSettingDb db = new AlarmSettingDb(RuntimeEnvironment.getApplication());
        assertNull(AlarmCommonDefs.getNextAlarmTiming(db));
        Calendar now = Calendar.getInstance();
        // Whole hours one and two ahead, wrapped past midnight by % 24; minute 0 of a later hour
        // is always after now, so the one-hour alarms would be sooner if they counted.
        int inTwoHours = (now.get(Calendar.HOUR_OF_DAY) + 2) % 24 * 100;
        int inOneHour = (now.get(Calendar.HOUR_OF_DAY) + 1) % 24 * 100;
        int everyDay = AlarmSettingDb.getDayValue(only(0, 1, 2, 3, 4, 5, 6));
        db.insert(true, inTwoHours, everyDay, "", 75, 1, true, true, 5);
        // The disabled alarm and the enabled one with no days are both sooner, yet the answer is
        // the two-hour alarm, so both are skipped.
        db.insert(false, inOneHour, everyDay, "", 75, 1, true, true, 5);
        db.insert(true, inOneHour, 0, "", 75, 1, true, true, 5);
        assertEquals(AlarmCommonDefs.getNextRingTime(inTwoHours, only(0, 1, 2, 3, 4, 5, 6), now),
                AlarmCommonDefs.getNextAlarmTiming(db));
    }
}

package com.lorratec.android.simplealarm;

import java.util.Comparator;

/**
 * スケジュールの比較用クラス
 *
 */
public class ScheduleComparator implements Comparator<Schedule> {
    /* Compare TimeInMillis */
    @Override
    public int compare(Schedule s1, Schedule s2) {
        // Sorts by dtStart ascending. Equal starts return 0.
        return Long.compare(s1.dtStart, s2.dtStart);
    }
}

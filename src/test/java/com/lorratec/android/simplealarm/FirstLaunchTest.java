package com.lorratec.android.simplealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {
    private final Host host = new Host();

    @Test
    public void welcomeOpensOverTheListAndItsButtonAddsTheSevenOClockAlarm() {
        Host.installStandIns();
        Activity welcome = host.launch();
        assertTrue(welcome instanceof WelcomeActivity);
        assertTrue(host.stack.get(0).get() instanceof AlarmListActivity);
        // The first launch also switches the list to time order, setting 1.
        assertEquals(1, AlarmPreference.getSortSetting(welcome));
        // The welcome screen's onKeyDown answers false for the back key.
        assertFalse(welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        welcome.findViewById(R.id.welcome_setting).performClick();
        host.follow();
        assertTrue(host.top() instanceof AlarmSetting);
        AlarmSettingDb db = new AlarmSettingDb(host.app);
        Cursor c = db.query(host.top().getIntent().getIntExtra("id", -1));
        // 07:00 on all seven days, 127, with exactly one row in my_map_info.
        assertEquals(700, c.getInt(2));
        assertEquals(127, c.getInt(3));
        c.close();
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "my_map_info"));
    }

    @Test
    public void leavingWelcomeWithoutAnAlarmAddsIt() {
        Host.installStandIns();
        // Finishing the welcome screen without its button still stores an alarm.
        host.launch().finish();
        host.follow();
        assertTrue(host.top() instanceof AlarmListActivity);
        assertTrue(new AlarmSettingDb(host.app).hasAlarm());
    }

    @Test
    public void withoutRingtoneTheNoticeFinishesTheApp() {
        ShadowSettings.setCanDrawOverlays(true);
        Activity list = host.launch();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.toast_no_ringtone), shadowOf(notice).getMessage().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.follow();
        // Confirming finishes every activity and leaves the initial boot flag set.
        assertNull(host.top());
        assertTrue(AlarmPreference.isInitialBoot(host.app));
    }
}

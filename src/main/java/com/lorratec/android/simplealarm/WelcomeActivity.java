/*
 * A first-run screen that sends the user on to alarm setup and adds a default alarm. The button
 * inserts a default alarm, opens AlarmSetting with its id and closes this screen. onDestroy adds
 * the default alarm only when the database reports none, which covers leaving by other routes.
 * While the screen is in front it may show a permission dialog, which onPause dismisses.
 */
package com.lorratec.android.simplealarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Welcomeアクティビティクラス
 *
 */

public class WelcomeActivity extends Activity {

    private static final float WELCOME_TEXT_SIZE_RATIO = 1.8f;

    private AlarmSettingDb mDb;

    private AlertDialog mNotificationPermissionDialog = null;

    /* アクティビティが生成された */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Set Content View */
        setContentView(R.layout.welcome);
        AlarmCommonDefs.setStatusBarColor(this, getWindow());

        /* 詳細設定を取得するDbHelper初期化 */
        mDb = new AlarmSettingDb(this.getApplicationContext());

        /* Setup UI */
        setupUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Asked on each resume while AlarmCommonDefs.isOverlayEnabled reports false. The returned
        // dialog is kept so that onPause can close it.
        if (!AlarmCommonDefs.isOverlayEnabled(this)) {
            mNotificationPermissionDialog = AlarmCommonDefs.requestNotificationPermission(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (null != mNotificationPermissionDialog) {
            // Dismissing here keeps the dialog from staying open after the activity leaves the
            // front, and the next resume may show a new one.
            mNotificationPermissionDialog.dismiss();
            mNotificationPermissionDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        /* If default alarm settings are not save yet, add to DB */
        if (!mDb.hasAlarm()) {
            // The button path has already inserted one, so this adds an alarm only when hasAlarm
            // still reports none, such as when the screen closes without the button being pressed.
            addDefaultAlarm();
        }
    }

    /* 戻るキーを押させない */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back returns without calling super, so the default back handling does not run
                // and the button is the only way on.
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /* ユーザイベントのセットをする */
    private void setupUI() {
        /* タイトル文字列のサイズを変更する */
        TextView title = findViewById(R.id.welcome_title_text);
        float font_size = title.getTextSize();
        // getTextSize is in pixels, so the scaled size is set in COMPLEX_UNIT_PX; the default sp
        // unit would apply the font scale a second time.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size * WELCOME_TEXT_SIZE_RATIO);

        /* ボタンイベントをセットする */
        Button btn_move_setting = findViewById(R.id.welcome_setting);
        btn_move_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 起動画面切り替え */
                startAlarmSettingActivity();
                // Finishing leads to onDestroy, where the alarm inserted just before already
                // exists.
                WelcomeActivity.this.finish();
            }
        });
    }

    /* アラーム設定画面に移動する */
    private void startAlarmSettingActivity() {
        /* デフォルトのALARMを追加する */
        int id = addDefaultAlarm();

        /* AlarmSettingへ画面遷移 */
        Intent intent = new Intent(this, AlarmSetting.class);
        // The id returned by the database insert is passed on, so AlarmSetting opens the row just
        // created.
        intent.putExtra("id", id);
        intent.putExtra("from", 2);
        startActivity(intent);
    }

    /* ALARM情報を追加する */
    private int addDefaultAlarm() {
        /* デフォルトではすべての曜日でONにする */
        boolean[] days = {true, true, true, true, true, true, true};

        /* 7:00 */
        int default_time = 700;

        /* スヌーズのデフォルト値 */
        int default_snooze_time = 5;

        /* スヌーズ時のアラームはデフォルトON */
        boolean default_snooze_alarm_enable = true;

        /* デフォルトのサウンドはシステム設定に従う */
        String default_sound_file = RingtoneManager.getValidRingtoneUri(this.getApplicationContext()).toString();

        /* デフォルトの音量は75% */
        int default_sound_level = 75;

        /* デフォルトのヴァイブレーションはON */
        boolean default_is_vibrate_enable = true;

        /* デフォルトの音量上昇時間 */
        int default_sound_up_time = 1;

        /* DBに追加 */
        return mDb.insert(false, default_time, AlarmSettingDb.getDayValue(days), default_sound_file, default_sound_level, default_sound_up_time, default_is_vibrate_enable, default_snooze_alarm_enable, default_snooze_time);
    }
}

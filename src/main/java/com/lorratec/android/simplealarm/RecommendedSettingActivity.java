/*
 * Shows a screen that prompts for the notification and overlay permissions the alarm still lacks.
 * onCreate only inflates the layout and colors the status bar. onResume calls setupUI each time,
 * so a row disappears as soon as the user returns from a system settings page with that permission
 * granted. Each visible row's button hands off to AlarmCommonDefs to open the matching settings
 * page.
 */
package com.lorratec.android.simplealarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class RecommendedSettingActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set here because setupUI, run from onResume after onCreate, looks up
        // these views by id.
        setContentView(R.layout.recommended_setting);
        AlarmCommonDefs.setStatusBarColor(this, getWindow());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 画面に戻ってきたときにUIを再チェックして状態を更新
        setupUI();
    }

    @Override
    public void onDestroy() {
	    super.onDestroy();
	}

    /**
     * Runs on every resume, so listeners are attached again each time; setOnClickListener replaces
     * the previous listener rather than adding another.
     */
    private void setupUI() {
        // 戻るボタン
        ImageButton backButton = (ImageButton) findViewById(R.id.recommen_setting_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // 通知権限の確認
        setupNotificationPermissionUI();

        // オーバーレイ権限の確認
        setupOverlayPermissionUI();
    }

    private void setupNotificationPermissionUI() {
        LinearLayout notificationLayout = (LinearLayout) findViewById(R.id.recommen_setting_notification);
        
        // The button listener is only bound while the row is visible, since a hidden row cannot be
        // tapped.
        if (AlarmCommonDefs.isNotificationEnabled(this)) {
            // 通知権限確認成功 - 表示しない
            notificationLayout.setVisibility(View.GONE);
        } else {
            // 通知権限確認失敗 - 表示する
            notificationLayout.setVisibility(View.VISIBLE);
            
            Button notifySettingButton = (Button) findViewById(R.id.recommen_setting_notify_setting_button);
            notifySettingButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openNotificationSettings();
                }
            });
        }
    }

    private void setupOverlayPermissionUI() {
        LinearLayout overlayLayout = (LinearLayout) findViewById(R.id.recommen_setting_overlay);
        
        if (AlarmCommonDefs.isOverlayEnabled(this)) {
            // オーバーレイ権限確認成功 - 表示しない
            overlayLayout.setVisibility(View.GONE);
        } else {
            // オーバーレイ権限確認失敗 - 表示する
            overlayLayout.setVisibility(View.VISIBLE);
            
            Button overlaySettingButton = (Button) findViewById(R.id.recommen_setting_overlay_setting_button);
            overlaySettingButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openOverlaySettings();
                }
            });
        }
    }


    /**
     * These wrappers keep the settings-page logic in AlarmCommonDefs, so the click handlers need
     * only this activity.
     */
    private void openNotificationSettings() {
        AlarmCommonDefs.openNotificationSettings(this);
    }

    private void openOverlaySettings() {
        AlarmCommonDefs.openOverlaySettings(this);
    }
    
    private void openBatteryOptimizationSettings() {
        AlarmCommonDefs.openBatteryOptimizationSettings(this);
    }

}

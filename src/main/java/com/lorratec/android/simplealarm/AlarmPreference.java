/*
 * Reads and writes the app's settings in one private SharedPreferences file named by
 * PREFERENCE_NAME, through static methods that each take a Context. It covers a first-boot flag,
 * sort mode, auto-close flag, current alarm id, an OS-release check, a cached news string with a
 * 120-minute window, and a day-based countdown that decides when to suggest an evaluation. Each
 * setter writes with commit(), so the value is saved before it returns. The evaluation countdown
 * spans several methods: an unset counter is first reset to a random start value, then decremented
 * at most once per calendar day until it reaches FIRED or is set to DISABLED.
 */
package com.lorratec.android.simplealarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.Random;

public class AlarmPreference {
	// バージョン文字列取得用の静的文字列
	public static final String BUILD_VERSION_RELEASE_INVALID = "";
	/**
	 * Holds the last seen Build.VERSION.RELEASE; the empty default means no release has been
	 * recorded yet.
	 */
	public static final String BUILD_VERSION_RELEASE_KEY_NAME = "build_version_release_key";

	// 環境設定を入れる箱
	public static final String PREFERENCE_NAME = "alarm_pref";

	// 初回起動フラグ初期値
	public static final int INITIAL_BOOT_VAL_FIRST_BOOT = -1;
	// 初回起動済み
	public static final int INITIAL_BOOT_VAL_BOOTED = 1;
	// 初回起動フラグ
	public static final String INITIAL_BOOT_KEY_NAME = "initial_boot_key";

	// ソート設定初期値
	public static final int SORT_SETTING_VAL_INVALID = -1;
	// ソートなし
	public static final int SORT_SETTING_VAL_NO_SORT = 0;
	// 時刻順
	public static final int SORT_SETTING_VAL_TIME_SORT = 1;
	// ソート設定
	public static final String SORT_SETTING_KEY_NAME = "sort_setting_key";

	// アプリの低電力化対策用の値
	public static final int LOW_POWER_APP_ALERT_INVALID = -100;
	// 無効化済み
	public static final int LOW_POWER_APP_ALERT_DISABLED = -1;
	// Kill済み
	public static final int LOW_POWER_APP_ALERT_KILLED = 1;

	public static final String LOW_POWER_APP_ALERT_KEY_NAME = "low_power_app_alart_key";
	
	// アラーム作動中の自動一定時間で止めるフラグ
	public static final int ALARMING_AUTO_CLOSE_FALSE = 0;
	public static final int ALARMING_AUTO_CLOSE_TRUE = 1;
	/**
	 * Read back as an int; when absent, getAlarmingAutoCloseFlag returns
	 * ALARMING_AUTO_CLOSE_FALSE.
	 */
	public static final String ALARMING_AUTO_CLOSE_KEY_NAME = "alarming_auto_close_key";
	// アラームIDを控えるハッシュ
	public static final int ALARMING_ID_INVALID = -1;
	public static final String ALARMING_ID_KEY_NAME = "alarming_id_key";

	/**
	 * MAX is an exclusive bound: nextInt(30 - 15) yields 0 to 14, so the reset counter starts
	 * between 15 and 29.
	 */
	private final static int SUGGEST_EVALUATION_COUNTER_DEFAULT_MAX = 30;
	private final static int SUGGEST_EVALUATION_COUNTER_DEFAULT_MIN = 15;
	/**
	 * INVALID is only a read default meaning the counter was never stored. DISABLED (-1) and FIRED
	 * (0) both stop the countdown, because decrementing returns early on any count at or below
	 * zero.
	 */
	public final static int SUGGEST_EVALUATION_COUNTER_INVALID = -100;
	public final static int SUGGEST_EVALUATION_COUNTER_DISABLED = -1;
	public final static int SUGGEST_EVALUATION_COUNTER_FIRED = 0;
	public final static String SUGGEST_EVALUATION_COUNTER_KEY_NAME = "suggest_evaluation_counter_key";
	/**
	 * Stores the year-month-day int from getDate() of the last reset or decrement, so that
	 * decrements happen at most once per day.
	 */
	public static final int SUGGEST_EVALUATION_DATE_INVALID = -1;
	public static final String SUGGEST_EVALUATION_DATE_KEY_NAME = "suggest_evaluation_date_key";
	public static final String NEWS_CACHE = "news_cache";

	public static final String NEWS_CACHE_INVALID = "";

	public static final int NEWS_CACHE_VALID_PERIOD_MIN_INVALID = -1;
	/**
	 * Despite the name, this key stores the minute count at save time; getNewsCache adds 120 to it
	 * to get the expiry.
	 */
	public final static String NEWS_CACHE_VALID_PERIOD_MIN = "news_cache_valid_period_min";

	/**
	 * Only this method writes the boot flag, so isInitialBoot keeps returning true until a caller
	 * invokes this.
	 */
	public static void setBootFlag(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();

		editor.putInt(AlarmPreference.INITIAL_BOOT_KEY_NAME, AlarmPreference.INITIAL_BOOT_VAL_BOOTED);
		editor.commit();
	}

	public static boolean isInitialBoot(Context context) {
		boolean retVal = false;

		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

		int preVal = pref.getInt(AlarmPreference.INITIAL_BOOT_KEY_NAME, AlarmPreference.INITIAL_BOOT_VAL_FIRST_BOOT);

		// Any stored value other than -1 counts as booted, because only the missing-key default
		// equals FIRST_BOOT.
		if (preVal == AlarmPreference.INITIAL_BOOT_VAL_FIRST_BOOT) {
			retVal = true;
		}

		return retVal;
	}

	public static void setAlarmingAutoCloseFlag(Context context, int val) {

		SharedPreferences pref = context.getSharedPreferences(AlarmPreference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = pref.edit();

		editor.putInt(AlarmPreference.ALARMING_AUTO_CLOSE_KEY_NAME, val);
		editor.commit();

		return;
	}

	public static int getAlarmingAutoCloseFlag(Context context) {
		SharedPreferences pref = context.getSharedPreferences(AlarmPreference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);

		return pref.getInt(AlarmPreference.ALARMING_AUTO_CLOSE_KEY_NAME,
				AlarmPreference.ALARMING_AUTO_CLOSE_FALSE);
	}

	public static int getSortSetting(Context context) {
		int retVal = 0;
		SharedPreferences pref = context.getSharedPreferences(AlarmPreference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		// A missing key is replaced by NO_SORT and written back, so later reads find a stored
		// value instead of the default.
		retVal = pref.getInt(AlarmPreference.SORT_SETTING_KEY_NAME, SORT_SETTING_VAL_INVALID);
		if (retVal == SORT_SETTING_VAL_INVALID) {
			setSortSetting(context, SORT_SETTING_VAL_NO_SORT);
			retVal = SORT_SETTING_VAL_NO_SORT;
		}
		return retVal;
	}

	public static void setSortSetting(Context context, int val) {
		SharedPreferences pref = context.getSharedPreferences(AlarmPreference.PREFERENCE_NAME,
				Context.MODE_PRIVATE);

		Editor editor = pref.edit();
		editor.putInt(AlarmPreference.SORT_SETTING_KEY_NAME,
				val);
		editor.commit();
	}

	/**
	 * @param context
	 *            :コンテキスト
	 */
	public static void decrementSuggestEvaluationCounter(Context context) {
		Log.d("lorratec", "decrementSuggestEvaluationCounter");

		// A never-initialized counter is reset rather than decremented; the reset also stamps
		// today's date, so the first real decrement can only happen on a later day.
		if( !isSuggestEvaluationCounterInitialized(context) ){
			resetSuggestEvaluationCounter(context);
			return;
		}

        int count = getSuggestedEvaluationCounter(context);
		// Stops at FIRED (0) and at DISABLED (-1), so the counter never goes below zero through
		// this path.
		if( count <= 0 ){
			return;
        }

		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        Editor editor = pref.edit();

		// 日付が変わっていなければ減算は行わない
		int dateToDecrement = pref.getInt(SUGGEST_EVALUATION_DATE_KEY_NAME, SUGGEST_EVALUATION_DATE_INVALID );
		// The same calendar day as the last reset or decrement means nothing is written, so
		// repeated calls in one day count once.
		if( dateToDecrement == getDate() ){
	        return;
        }

		// The new count and today's date are written in one commit, keeping the date stamp in step
		// with the count.
		count--;
        editor.putInt(SUGGEST_EVALUATION_COUNTER_KEY_NAME, count );
        Log.d("lorratec", "DECREMENT: counter = " + count +" in decrementSuggestEvaluationCounter.");
		editor.putInt(SUGGEST_EVALUATION_DATE_KEY_NAME,getDate());
		editor.commit();
    }

	/**
	 * @param context
	 *            :コンテキスト
	 */
	public static boolean isSuggestEvaluationFired(Context context) {
		boolean fired = false;

		// This log reads the counter before initialization, so it may show -100 on the first call.
		Log.d("lorratec", "[XXX] isSuggestEvaluationFired: counter=" + getSuggestedEvaluationCounter(context));

		if( !isSuggestEvaluationCounterInitialized(context) ){
			resetSuggestEvaluationCounter(context);
		}

		// This returns true only at exactly 0; DISABLED (-1) reports not fired, so a disabled
		// counter is never shown again.
		int count = getSuggestedEvaluationCounter(context);
		if( count == AlarmPreference.SUGGEST_EVALUATION_COUNTER_FIRED ){
			fired = true;
		}
		return fired;
	}

	/**
	 * カウンター(起動カウンター)をリセット
	 * 環境設定ファイルのカウンター項目を初期化して、次回の表示までの作動数を0より大きくします。
	 * @param context
	 *            :コンテキスト
	 */
	public static int resetSuggestEvaluationCounter(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
		// Random gives a start value from 15 to 29; the return value lets callers see how many
		// daily decrements remain before firing.
		int initialCounter = new Random().nextInt( SUGGEST_EVALUATION_COUNTER_DEFAULT_MAX - SUGGEST_EVALUATION_COUNTER_DEFAULT_MIN) + SUGGEST_EVALUATION_COUNTER_DEFAULT_MIN; 
		Editor editor = pref.edit();
        editor.putInt(SUGGEST_EVALUATION_COUNTER_KEY_NAME, initialCounter);
        Log.d("lorratec", "RESET: initialCounter=" + initialCounter);
		// リセットと同時に、日付を更新
		editor.putInt(SUGGEST_EVALUATION_DATE_KEY_NAME,getDate());
		editor.commit();
		return initialCounter;
    }

    /**
	 * カウンターを無効にします。環境設定ファイルのカウンター項目を、0より小さい値にします。
	 * @param context
	 *            :コンテキスト
	 */
	public static void disableSuggestEvaluationCounter(Context context ){
        Log.d("lorratec", "disableSuggestEvaluationCounter");
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
		Editor editor = pref.edit();
        // Setting -1 makes decrementSuggestEvaluationCounter return early and
        // isSuggestEvaluationFired return false from then on.
        editor.putInt(SUGGEST_EVALUATION_COUNTER_KEY_NAME, SUGGEST_EVALUATION_COUNTER_DISABLED);
		editor.commit();
    }

	/**
	 * @param context
	 *            :コンテキスト
	 */
	private static boolean isSuggestEvaluationCounterInitialized(Context context) {
		// Compares with -100, the missing-key default; a stored DISABLED or FIRED value still
		// counts as initialized.
		return getSuggestedEvaluationCounter(context) != SUGGEST_EVALUATION_COUNTER_INVALID;
    }

	/**
	 * @param context
	 *            :コンテキスト
	 */
	private static int getSuggestedEvaluationCounter( Context context ){
		int counter = SUGGEST_EVALUATION_COUNTER_INVALID;

		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
		counter = pref.getInt(AlarmPreference.SUGGEST_EVALUATION_COUNTER_KEY_NAME,
                SUGGEST_EVALUATION_COUNTER_INVALID);

		return counter;
    }

    /**
     * 年月日を8桁の数値に
     * @return 年月日8桁の数値
     */
    private static int getDate() {
        Calendar calendar = Calendar.getInstance();
        int date = calendar.get(Calendar.DATE);
        // Calendar.MONTH is zero-based, so 1 is added to make January 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);

        // Packs the parts into a yyyymmdd-shaped int, e.g. month 3 and day 5 add 305 to year times
        // 10000; the local time zone decides when the day changes.
        return date + month * 100 + year * 10000;
    }

    public static boolean isSystemUpdated(Context context) {
		boolean retVal = false;
		SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();

		String preVal = pref.getString(AlarmPreference.BUILD_VERSION_RELEASE_KEY_NAME,
				AlarmPreference.BUILD_VERSION_RELEASE_INVALID);

		// On the first call the current release is recorded and false is returned, so a fresh
		// install is not reported as an update.
		if (preVal.equals(AlarmPreference.BUILD_VERSION_RELEASE_INVALID)) {
			editor.putString(AlarmPreference.BUILD_VERSION_RELEASE_KEY_NAME, Build.VERSION.RELEASE);
			editor.commit();
		} else if (!preVal.equals(Build.VERSION.RELEASE)) {
			retVal = true;
			editor.putString(AlarmPreference.BUILD_VERSION_RELEASE_KEY_NAME, Build.VERSION.RELEASE);
			editor.commit();
		}

		return retVal;
	}

	public static void setAlarmingId(Context context, int alarmingId) {
		SharedPreferences pref = context.getSharedPreferences(
				AlarmPreference.PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();

		editor.putInt(AlarmPreference.ALARMING_ID_KEY_NAME,
				alarmingId);
		editor.commit();
	}

	public static int getAlarmingId(Context context) {
		// When no id is stored, the result is ALARMING_ID_INVALID (-1).
		int retVal = AlarmPreference.ALARMING_ID_INVALID;
		SharedPreferences pref = context.getSharedPreferences(
				AlarmPreference.PREFERENCE_NAME, Context.MODE_PRIVATE);
		retVal = pref.getInt(AlarmPreference.ALARMING_ID_KEY_NAME,
				AlarmPreference.ALARMING_ID_INVALID);
		return retVal;
	}

	public static void setNewsCache(Context context,String xml) {
		SharedPreferences pref = context.getSharedPreferences(
				AlarmPreference.PREFERENCE_NAME, Context.MODE_PRIVATE );
		Editor editor = pref.edit();

		editor.putString(AlarmPreference.NEWS_CACHE, xml );
		// The save time is stored with the content in one commit, so the expiry check in
		// getNewsCache measures from this call.
		editor.putInt(AlarmPreference.NEWS_CACHE_VALID_PERIOD_MIN, getCurrentTimeMinFrom2024() );
		editor.commit();
	}

	public static String getNewsCache(Context context) {
        // Returns the empty string unless the current minute lies within the saved minute through
        // saved plus 120, inclusive. For example, a save at 1000 stays valid through 1120. A save
        // time later than now, as after a clock change, also counts as expired.
        String ret = AlarmPreference.NEWS_CACHE_INVALID;
       	SharedPreferences pref = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        Log.d("lorratec","getCurrentTimeMinFrom2024()="+getCurrentTimeMinFrom2024() );
        // With no saved time, the default -1 makes the window run from -1 to 119.
        Log.d("lorratec","valid time="+(pref.getInt(NEWS_CACHE_VALID_PERIOD_MIN, NEWS_CACHE_VALID_PERIOD_MIN_INVALID)+120));

       	// キャッシュの有効期間は保存から120分
       	if(
       		// まだ有効期限内
       		(getCurrentTimeMinFrom2024() <= (pref.getInt(NEWS_CACHE_VALID_PERIOD_MIN, NEWS_CACHE_VALID_PERIOD_MIN_INVALID)+120))
       		// 過去の日時ではない
       		&&( getCurrentTimeMinFrom2024() >= (pref.getInt(NEWS_CACHE_VALID_PERIOD_MIN, NEWS_CACHE_VALID_PERIOD_MIN_INVALID)) )
       	  ){
       		// 有効期限内
            Log.d("lorratec","valid");
       		// An empty string is returned if the content key itself is missing, even within the
       		// window.
       		ret = pref.getString(AlarmPreference.NEWS_CACHE, AlarmPreference.NEWS_CACHE_INVALID);
       	}else{
       		// 期限切れ
            Log.d("lorratec","expired");
       	}
       	return ret;
	}

	/**
	 * 2024年1月1日(日本時間)を起点とした現在の日時(分単位)を取得する
	 */
	private static int getCurrentTimeMinFrom2024() {
        // epochからの日時をミリ秒単位で取得し、分単位に変換
		int currentTimeMin = (int) (System.currentTimeMillis() / (1000 * 60));
		// Integer division truncates to whole minutes, and the cast to int happens before the
		// fixed offset is subtracted.
		return currentTimeMin - 28400580;
	}
}

/*
 * Reads and writes the app's user settings as typed key/value pairs in one private
 * SharedPreferences file named by SETTINGS, mostly through static getter/setter pairs that take a
 * Context. Each getter supplies a default for a missing key. Most setters remove the key when
 * handed that same default, so for those keys the file holds only non-default values, and a
 * cleared key reads back exactly as if it had been stored. The two sound-detail settings pack a
 * type and a URI into one string as "type|uri" and parse it back. The ICONS_OTHER_INFO pair also
 * has variants that go through DaoDataAccess instead of the preferences file, and every setter
 * writes with commit except the ZIP_IMG_SIZE_20200512 one, which uses apply.
 */
package com.galberia.mycounter;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galberia.mycounter.dao.DaoDataAccess;

import tw.com.albert.publib.PubTool;

/**
 * The accessors hold no cached SharedPreferences; each call fetches the file again by name, so
 * callers need no setup or call order beyond having a Context.
 */
public class DataAccess {
	/**
	 * Name of the single preferences file every accessor below reads and writes; changing it would
	 * make all previously saved settings read as their defaults.
	 */
	private static final String SETTINGS="SETTINGS";

	private Context ctx;

	/**
	 * A sound choice as a numeric type plus a URI string; type -1 with an empty uri is the not-set
	 * state that the sound getters return when nothing usable is stored.
	 */
	public static class SoundSettingDetail {
		int type;
		String uri; 
		
		/**
		 * Matches the not-set state, so a default-constructed instance equals what the getters
		 * return for a missing key.
		 */
		public SoundSettingDetail(){
			this.type = -1;
			this.uri = "";
		}
		public SoundSettingDetail(int type, String uri){
			this.type = type;
			this.uri = uri; 
		}
	}
	
	public DataAccess(Context _ctx) {
		ctx = _ctx;
	}

	//#region SETTING_SCREEN_KEEP_ON
	// keep screen on?
	public static boolean getSettingScreenKeepOn(Context ctx) {
		// Boolean flags such as this one default to false, so a missing key reads as off.
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		return sd.getBoolean("SCREEN_ON", false); 
	}
	public static void setSettingScreenKeepOn(Context ctx, boolean val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		// Storing true and removing on false keeps the file free of default values; since the
		// getter's default is false, a removed key still reads back as false. Most boolean setters
		// below follow this pattern.
		if (!val)
			editor.remove("SCREEN_ON");
		else 
			editor.putBoolean("SCREEN_ON", val);
		
		// commit writes to disk before returning, so the new value is already persisted when the
		// setter returns.
		editor.commit(); 
	}
	//#endregion 
	
	//#region SETTING_SCREEN_KEEP_ORIENTATION
	// keep screen orientation?
	public static boolean getSettingScreenKeepOrientation(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		return sd.getBoolean("SCREEN_ORIENTATION", false); 
	}
	public static void setSettingScreenKeepOrientation(Context ctx, boolean val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		if (!val)
			editor.remove("SCREEN_ORIENTATION");
		else
			editor.putBoolean("SCREEN_ORIENTATION", val);
		
		editor.commit(); 
	}
	//#endregion 
	
	//#region SETTING_VIBRATION
	// keep vibration?
	public static boolean getSettingVibration(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		return sd.getBoolean("VIBRATION", false);  
	}
	public static void setSettingVibration(Context ctx, boolean val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		if (!val)
			editor.remove("VIBRATION");
		else
			editor.putBoolean("VIBRATION", val);
		
		editor.commit(); 
	}
	//#endregion 
	
	//#region SETTING_CLICK_SOUND
	public static boolean getSettingClickSound(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		return sd.getBoolean("SOUND", false); 
	}
	public static void setSettingClickSound(Context ctx, boolean val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		if (!val)
			editor.remove("SOUND");
		else 
			editor.putBoolean("SOUND", val);
		
		editor.commit(); 
	}
	//#endregion 
	
	//#region SOUND SETTING_DETAIL
	public static SoundSettingDetail getSettingSoundSettingDetail_click(Context ctx) {
		// Starting from -1 and "" means a missing key, an empty string or a parse failure all
		// yield the not-set state.
		SoundSettingDetail ss = new SoundSettingDetail(-1, "");
		try {
			SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
			String val = sd.getString("SOUNDSETTINGDETAIL_CLICK", "");
			
			// An empty string means the key is absent, which is what the setter leaves when given
			// type -1.
			if (val.equals(""))
				return ss;
			
			// split takes a regular expression, so the pipe must be escaped; trailing empty
			// strings are dropped, so "5|" splits to ["5"] and uri falls back to "".
			String[] vals = val.split("\\|");
			// For "3|abc" this gives type 3 and uri "abc"; a non-numeric first part throws here
			// and leaves type at -1.
			ss.type = Integer.parseInt(vals[0]);
			ss.uri = vals.length > 1 ? vals[1] : "";
		}
		catch (Exception e) {
			// Any exception is passed to PubTool.handleException, and ss is returned with whatever
			// fields were filled before the failure.
			PubTool.handleException(e);
		}
		
		return ss;
	}
	
	public static void setSettingSoundSettingDetail_click(Context ctx, int type, String uri) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		// Type -1 clears the setting; any other type is stored as "type|uri", e.g. type 2 with uri
		// "abc" becomes "2|abc", which the getter splits back apart.
		if (type == -1) {
			editor.remove("SOUNDSETTINGDETAIL_CLICK");
		}
		else {
			editor.putString("SOUNDSETTINGDETAIL_CLICK", Integer.toString(type) + "|" + uri);
		}
		
		editor.commit();
	}
	
	/**
	 * Same format and parsing as the click variant, kept under its own key so the two sounds are
	 * independent.
	 */
	public static SoundSettingDetail getSettingSoundSettingDetail_reminder(Context ctx) {
		SoundSettingDetail ss = new SoundSettingDetail(-1, "");
		try {
			SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
			String val = sd.getString("SOUNDSETTINGDETAIL_REMINDER", "");
			
			if (val.equals(""))
				return ss;
			
			String[] vals = val.split("\\|");
			ss.type = Integer.parseInt(vals[0]);
			ss.uri = vals.length > 1 ? vals[1] : "";
		}
		catch (Exception e) {
			PubTool.handleException(e);
		}
		
		return ss;
	}
	
	public static void setSettingSoundSettingDetail_reminder(Context ctx, int type, String uri) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		// As in the click setter, -1 removes the key and anything else is stored as "type|uri".
		if (type == -1) {
			editor.remove("SOUNDSETTINGDETAIL_REMINDER");
		}
		else {
			editor.putString("SOUNDSETTINGDETAIL_REMINDER", Integer.toString(type) + "|" + uri);
		}
		
		editor.commit();
	}
	//#endregion
	
	//#region USE_VOLUME_BUTTONS
	public static boolean getSettingUseVolumeButtons(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		return sd.getBoolean("USE_VOLUME_BUTTONS", false); 
	}
	public static void setSettingUseVolumeButtons(Context ctx, boolean val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		if (!val)
			editor.remove("USE_VOLUME_BUTTONS");
		else 
			editor.putBoolean("USE_VOLUME_BUTTONS", val);
		
		editor.commit(); 
	}
	//#endregion 
	
	//#region SHOW_NAME_ICON_IN_COUNT_BUTTON
	public static boolean getSettingShowNameIconInCountButton(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		return sd.getBoolean("SHOW_NAME_ICON_IN_COUNT_BUTTON", false); 
	}
	public static void setSettingShowNameIconInCountButton(Context ctx, boolean val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		if (!val)
			editor.remove("SHOW_NAME_ICON_IN_COUNT_BUTTON");
		else 
			editor.putBoolean("SHOW_NAME_ICON_IN_COUNT_BUTTON", val);
		
		editor.commit(); 
	}
	//#endregion SHOW_NAME_ICON_IN_COUNT_BUTTON
	//#region MAIN_COUNTER_FOCUS_ID
	public static long getSettingMainCounterFocusId(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		// -1 means no counter is focused; the setter removes the key for -1, so it never stores
		// that value.
		return sd.getLong("MAIN_COUNTER_FOCUS_ID", -1);
	}
	public static void setSettingMainCounterFocusId(Context ctx, long val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		if (val == -1)
			editor.remove("MAIN_COUNTER_FOCUS_ID");
		else 
			editor.putLong("MAIN_COUNTER_FOCUS_ID", val);
		
		editor.commit(); 
	}
	//#endregion MAIN_COUNTER_FOCUS_ID
	//#region COUNTER_DEFAULT_COLOR
	public static boolean getSettingCounterDefaultColorExist(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		// This is true only while a non-default color is stored. The setter removes the key for
		// Tool.default_color, so storing that makes this false.
		return sd.contains("COUNTER_DEFAULT_COLOR");
	}

	public static int getSettingCounterDefaultColor(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		// Falls back to Tool.default_color, the same value the setter treats as "clear the key".
		return sd.getInt("COUNTER_DEFAULT_COLOR", Tool.default_color); 
	}
	public static void setSettingCounterDefaultColor(Context ctx, int val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		// This must match the getter's default; otherwise a removed key would read back as a
		// different color.
		if (val == Tool.default_color)
			editor.remove("COUNTER_DEFAULT_COLOR");
		else 
			editor.putInt("COUNTER_DEFAULT_COLOR", val);
		
		editor.commit(); 
	}
	public static int getSettingCounterDefaultIcon(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		// Falls back to Tool.default_icon when nothing non-default has been stored.
		return sd.getInt("COUNTER_DEFAULT_ICON", Tool.default_icon); 
	}
	public static void setSettingCounterDefaultIcon(Context ctx, int val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		// Tool.default_icon is the getter's default, so it clears the key.
		if (val == Tool.default_icon)
			editor.remove("COUNTER_DEFAULT_ICON");
		else 
			editor.putInt("COUNTER_DEFAULT_ICON", val);
		
		editor.commit(); 
	}
	//#endregion COUNTER_DEFAULT_COLOR 
	//#region COUNTER_DEFAULT_REM_HIS
	public static boolean getSettingDefaultRemHis(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		
		// With no stored value, the default depends on whether the first-install time reported by
		// PubTool exceeds this fixed constant.
		final long autoEnablePerPostPurchaseDate = 1634450400000L;
		long firstInstallAppTime = PubTool.getFirstInstallAppTime(ctx, 0);
		// A stored value always wins; only when the key is absent does the install-time comparison
		// decide the result.
		return sd.getBoolean("COUNTER_DEFAULT_REM_HIS", firstInstallAppTime > autoEnablePerPostPurchaseDate);
	}
	public static void setSettingDefaultRemHis(Context ctx, boolean val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		// Both true and false are stored, because removing the key would fall back to the
		// install-time default rather than to false.
		editor.putBoolean("COUNTER_DEFAULT_REM_HIS", val); 

		editor.commit();
	} 
	//#endregion COUNTER_DEFAULT_REM_HIS

	//#region SPEECH 
	public static int getSettingSpeech(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		// Default 0; the setter removes the key for 0, so 0 is never stored.
		int default_val = 0;
		return sd.getInt("SPEECH", default_val);
	}
	public static void setSettingSpeech(Context ctx, int val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		if (val == 0) {
			editor.remove("SPEECH");
		}
		else {
			editor.putInt("SPEECH", val);
		}

		editor.commit();
	}

	//#endregion SPEECH

	//#region SHOW_FEEDBACK_BEFORE_EXIT 
	public static boolean getSettingShowFeedBackBeforeExit(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		// Defaults to true, and the setter stores both values, so an explicit false persists.
		return sd.getBoolean("SHOW_FEEDBACK_BEFORE_EXIT", true); 
	}
	public static void setSettingShowFeedBackBeforeExit(Context ctx, boolean val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		editor.putBoolean("SHOW_FEEDBACK_BEFORE_EXIT", val); 

		editor.commit();
	} 
	//#endregion SHOW_FEEDBACK_BEFORE_EXIT
	//#region BACK_PRESSED_COUNT 
	public static int getSettingBackPressedCount(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		// Count defaults to 0; the setter stores every value, including 0.
		return sd.getInt("BACK_PRESSED_COUNT", 0); 
	}
	public static void setSettingBackPressedCount(Context ctx, int val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		editor.putInt("BACK_PRESSED_COUNT", val); 

		editor.commit();
	} 
	//#endregion BACK_PRESSED_COUNT
	
	@Deprecated
	public static String getConfig_ICONS_OTHER_INFO(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		return sd.getString("ICONS_OTHER_INFO", ""); 
	}
	@Deprecated
	public static void putConfig_ICONS_OTHER_INFO(Context ctx, String val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		// An empty string clears the key, which the getter then reads back as "".
		if (val.equals("")) {
			editor.remove("ICONS_OTHER_INFO");
		}
		else {
			editor.putString("ICONS_OTHER_INFO", val);
		}

		editor.commit();
	}
	// 使用 DaoDataAccess 取代 DataAccess.getConfig_ICONS_OTHER_INFO
	public static String getDbConfig_ICONS_OTHER_INFO() {
		// Goes through DaoDataAccess rather than SharedPreferences, so it needs no Context.
		return DaoDataAccess.selectDaoMyConfigValue("ICONS_OTHER_INFO");
	}
	// 使用 DaoDataAccess 取代 DataAccess.putConfig_ICONS_OTHER_INFO
	public static void putDbConfig_ICONS_OTHER_INFO(String val) {
		// Inserts the row or updates an existing one with the same key through DaoDataAccess.
		DaoDataAccess.insertOrUpdateDaoMyConfig("ICONS_OTHER_INFO", val);
	}

	//#region GOOGLE DRIVE AUTO BACKUP
	public static boolean getConfig_GDRIVE_AUTO_BACKUP(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		return sd.getBoolean("GDRIVE_AUTO_BACKUP", false); 
	}
	public static void setConfig_GDRIVE_AUTO_BACKUP(Context ctx, boolean val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		if (!val)
			editor.remove("GDRIVE_AUTO_BACKUP");
		else 
			editor.putBoolean("GDRIVE_AUTO_BACKUP", val);
		
		editor.commit(); 
	}
	public static String getConfig_GDRIVE_AUTO_BACKUP_CODE(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		// Returns "" when absent; the setter stores whatever it is given, including "", instead of
		// removing the key.
		return sd.getString("GDRIVE_AUTO_BACKUP_CODE", ""); 
	}
	public static void setConfig_GDRIVE_AUTO_BACKUP_CODE(Context ctx, String val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		editor.putString("GDRIVE_AUTO_BACKUP_CODE", val); 
		
		editor.commit(); 
	}
	//#endregion GOOGLE DRIVE AUTO BACKUP
	//#region VERSION_NEWS
	public static String getConfig_VERSION_NEWS(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		return sd.getString("VERSION_NEWS", ""); 
	}
	public static void setConfig_VERSION_NEWS(Context ctx, String val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		editor.putString("VERSION_NEWS", val); 
		
		editor.commit();
	}
	//#endregion VERSION_NEWS

	//#region NO_AD_DEADLINE 
	private static long getDefVal_NO_AD_DEADLINE(Context ctx) {
		// Default deadline is 0, so getNoAdDeadline returns 0 until a value has been stored.
		long defVal = 0;

		return defVal;
	}
	
	public static long getNoAdDeadline(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		return sd.getLong("NO_AD_DEADLINE", getDefVal_NO_AD_DEADLINE(ctx)); 
	}
	public static void setNoAdDeadline(Context ctx, long val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		// The deadline is stored as given, with no removal for the default.
		editor.putLong("NO_AD_DEADLINE", val); 
		
		editor.commit();
	}
	//#endregion NO_AD_DEADLINE

	//#region AUTO_SYNC_WITH_GDRIVE_VIP 
	public static boolean getAutoSyncWithGDriveVIP(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		return sd.getBoolean("AUTO_SYNC_WITH_GDRIVE_VIP", false); 
	}
	public static void setAutoSyncWithGDriveVIP(Context ctx, boolean val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		if (!val)
			editor.remove("AUTO_SYNC_WITH_GDRIVE_VIP");
		else 
			editor.putBoolean("AUTO_SYNC_WITH_GDRIVE_VIP", val);
		
		editor.commit(); 
	}
	//#endregion AUTO_SYNC_WITH_GDRIVE_VIP
	//#region BACKUP_CHOOSE_DIR
	@Deprecated
	public static String getConfig_BACKUP_CHOOSE_DIR(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		return sd.getString("BACKUP_CHOOSE_DIR", ""); 
	}
	@Deprecated
	public static void setConfig_BACKUP_CHOOSE_DIR(Context ctx, String val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		if (val.equals(""))
			editor.remove("BACKUP_CHOOSE_DIR");
		else 
			editor.putString("BACKUP_CHOOSE_DIR", val); 
		
		editor.commit();
	}
	//#endregion BACKUP_CHOOSE_DIR

	//#region AUTO_CREATE_NODUPLICATE_FILE_NAME
	public static boolean getConfig_AUTO_CREATE_NODUPLICATE_FILE_NAME(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		// Unlike most flags here, this one defaults to true.
		return sd.getBoolean("AUTO_CREATE_NODUPLICATE_FILE_NAME", true); 
	}
	public static void setConfig_AUTO_CREATE_NODUPLICATE_FILE_NAME(Context ctx, boolean val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		// Inverted pattern: true equals the getter's default and so removes the key, while false
		// is stored explicitly.
		if (val)
			editor.remove("AUTO_CREATE_NODUPLICATE_FILE_NAME");
		else 
			editor.putBoolean("AUTO_CREATE_NODUPLICATE_FILE_NAME", val); 
		
		editor.commit();
	}
	//#endregion AUTO_CREATE_NODUPLICATE_FILE_NAME

	//#region CUST_ICON_QUALITY
	public static int getConfig_CUST_ICON_QUALITY(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		// Defaults to 0; the setter removes the key for 0.
		return sd.getInt("CUST_ICON_QUALITY", 0); 
	}
	public static void setConfig_CUST_ICON_QUALITY(Context ctx, int val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		if (val == 0)
			editor.remove("CUST_ICON_QUALITY");
		else 
			editor.putInt("CUST_ICON_QUALITY", val); 
		
		editor.commit();
	}
	//#endregion CUST_ICON_QUALITY

	//#region SF_DEADLINE
	public static long getConfig_SF_DEADLINE(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		// Defaults to 0; the setter always stores the value, even 0.
		return sd.getLong("SF_DEADLINE", 0l);
	}
	public static void setConfig_SF_DEADLINE(Context ctx, long val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		editor.putLong("SF_DEADLINE", val);
		editor.commit();
	}
	//#endregion SF_DEADLINE

	//#region SHOW_OLD_EXTERNAL_FILE_BACKUP
	@Deprecated
	public static boolean getConfig_SHOW_OLD_EXTERNAL_FILE_BACKUP(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		// Defaults to true, so its setter removes the key on true and stores only false.
		return sd.getBoolean("SHOW_OLD_EXTERNAL_FILE_BACKUP", true);
	}
	@Deprecated
	public static void setConfig_SHOW_OLD_EXTERNAL_FILE_BACKUP(Context ctx, boolean val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		if (val)
			editor.remove("SHOW_OLD_EXTERNAL_FILE_BACKUP");
		else 
			editor.putBoolean("SHOW_OLD_EXTERNAL_FILE_BACKUP", val); 
		
		editor.commit();
	}
	//#endregion SHOW_OLD_EXTERNAL_FILE_BACKUP
 
	//#region COUNTERS_SORT_MODE
	public static int getSettingCountersSortMode(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		// Sort mode 0 is the default and is never stored.
		return sd.getInt("COUNTERS_SORT_MODE", 0);
	}
	public static void setSettingCountersSortMode(Context ctx, int val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		if (val == 0) {
			editor.remove("COUNTERS_SORT_MODE");
		}
		else {
			editor.putInt("COUNTERS_SORT_MODE", val);
		}

		editor.commit();
	}
	//#endregion COUNTERS_SORT_MODE 
	
	//#region SHOW_CUST_SORT_BUTTONS
	public static boolean getSettingShowCustSortButtons(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		return sd.getBoolean("SHOW_CUST_SORT_BUTTONS", false); 
	}
	public static void setSettingShowCustSortButtons(Context ctx, boolean val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		if (!val)
			editor.remove("SHOW_CUST_SORT_BUTTONS");
		else 
			editor.putBoolean("SHOW_CUST_SORT_BUTTONS", val);
		
		editor.commit(); 
	}
	//#endregion SHOW_CUST_SORT_BUTTONS 
	
	//#region DEFAULT_COUNTER_PREFIX_NAME
	public static String getConfig_DEFAULT_COUNTER_PREFIX_NAME(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		String val = sd.getString("DEFAULT_COUNTER_PREFIX_NAME", ""); 
		// Trimming means a whitespace-only value counts as empty; a stored non-empty value is
		// returned trimmed.
		if (val.trim().length() > 0)
			return val.trim();
		else 
			return ctx.getString(R.string.my_counter_counter); // 如果沒有指定預設的計數器前綴名稱，回傳預設名稱 (R.string.my_counter_counter)
	}
	public static void setConfig_DEFAULT_COUNTER_PREFIX_NAME(Context ctx, String val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		// The input is passed through PubTool.GetEmptyStrIfNullOrOri and then trimmed, so "  Tally
		// " is stored as "Tally".
		val = PubTool.GetEmptyStrIfNullOrOri(val).trim();
		// A value equal to the resource string is removed as well, so the getter falls back to
		// R.string.my_counter_counter, which is resolved for the current locale at read time.
		if (val.length() == 0 || val.equals(ctx.getString(R.string.my_counter_counter))) 
			editor.remove("DEFAULT_COUNTER_PREFIX_NAME");
		else 
			editor.putString("DEFAULT_COUNTER_PREFIX_NAME", val);
		
		editor.commit(); 
	}
	//#endregion DEFAULT_COUNTER_PREFIX_NAME 
	
	//#region DEFAULT_COUNTER_SUB_NAME_MODE
	public static int getConfig_DEFAULT_COUNTER_SUB_NAME_MODE(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		// Mode 0 is the default; the setter removes the key for 0.
		return sd.getInt("DEFAULT_COUNTER_SUB_NAME_MODE", 0);
	}
	public static void setConfig_DEFAULT_COUNTER_SUB_NAME_MODE(Context ctx, int val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		if (val == 0)
			editor.remove("DEFAULT_COUNTER_SUB_NAME_MODE");
		else 
			editor.putInt("DEFAULT_COUNTER_SUB_NAME_MODE", val);
		
		editor.commit(); 
	}
	//#endregion DEFAULT_COUNTER_SUB_NAME_MODE

	//#region ZIP_IMG_SIZE_20200512
	public static long getConfig_ZIP_IMG_SIZE_20200512(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		// -1 is the not-set value; the setter removes the key for -1.
		return sd.getLong("ZIP_IMG_SIZE_20200512", -1);
	}
	public static void setConfig_ZIP_IMG_SIZE_20200512(Context ctx, long val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		if (val == -1)
			editor.remove("ZIP_IMG_SIZE_20200512");
		else 
			editor.putLong("ZIP_IMG_SIZE_20200512", val);
		
		// apply updates the in-memory value at once but writes to disk asynchronously, unlike the
		// commit used by the other setters.
		editor.apply(); 
	}
	//#endregion ZIP_IMG_SIZE_20200512

	//#region COUNTER_DEFAULT_COLOR_USE_RANDOM
	public static boolean getConfig_COUNTER_DEFAULT_COLOR_USE_RANDOM(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		return sd.getBoolean("COUNTER_DEFAULT_COLOR_USE_RANDOM", false); 
	}
	public static void setConfig_COUNTER_DEFAULT_COLOR_USE_RANDOM(Context ctx, boolean val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		if (!val)
			editor.remove("COUNTER_DEFAULT_COLOR_USE_RANDOM");
		else 
			editor.putBoolean("COUNTER_DEFAULT_COLOR_USE_RANDOM", val); 
		
		editor.commit();
	}
	//#endregion COUNTER_DEFAULT_COLOR_USE_RANDOM

	//#region USE_TIME_FROM_LAST_PAD
	@Deprecated
	public static long getConfig_USE_TIME_FROM_LAST_PAD(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		// Defaults to 0; the setter removes the key for 0.
		return sd.getLong("USE_TIME_FROM_LAST_PAD", 0l);
	}
	@Deprecated
	public static void setConfig_USE_TIME_FROM_LAST_PAD(Context ctx, long val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		if (val == 0)
			editor.remove("USE_TIME_FROM_LAST_PAD");
		else 
			editor.putLong("USE_TIME_FROM_LAST_PAD", val);
		
		editor.commit();
	}
	//#endregion USE_TIME_FROM_LAST_PAD


	//#region APP_THEME
	public static void setConfig_APP_THEME(Context ctx, int val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		// Theme 0 is the getter's default, so it is removed rather than stored.
		if (val == 0) {
			editor.remove("APP_THEME");
		} else {
			editor.putInt("APP_THEME", val);
		}

		editor.commit();
	} 
	public static int getConfig_APP_THEME(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		return sd.getInt("APP_THEME", 0);
	}
	//#endregion APP_THEME


	//#region GDRIVE_AUTO_BACKUP_ONLY_IN_BG
	public static boolean getConfig_GDRIVE_AUTO_BACKUP_ONLY_IN_BG(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		// Defaults to false; the setter stores only true and removes the key on false.
		return sd.getBoolean("GDRIVE_AUTO_BACKUP_ONLY_IN_BG", false);
	}

	public static void setConfig_GDRIVE_AUTO_BACKUP_ONLY_IN_BG(Context ctx, boolean val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		if (!val)
			editor.remove("GDRIVE_AUTO_BACKUP_ONLY_IN_BG");
		else
			editor.putBoolean("GDRIVE_AUTO_BACKUP_ONLY_IN_BG", val);

		editor.commit();
	}
	//#endregion GDRIVE_AUTO_BACKUP_ONLY_IN_BG
	//#region INTERVAL_REMINDER_TYPE
	public static int getSettingIntervalReminderType(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		// Unlike the other int settings, the default here is 1, not 0.
		return sd.getInt("INTERVAL_REMINDER_TYPE", 1);
	}
	public static void setSettingIntervalReminderType(Context ctx, int val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		// Removes on 1 to match the getter's default; storing 0 keeps an explicit 0.
		if (val == 1) {
			editor.remove("INTERVAL_REMINDER_TYPE");
		}
		else {
			editor.putInt("INTERVAL_REMINDER_TYPE", val);
		}

		editor.commit();
	}
	//#endregion INTERVAL_REMINDER_TYPE 

	//#region MAIN_PAGE_SHOW_MODE
	public static int getConfig_MAIN_PAGE_SHOW_MODE(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		// Mode 0 is the default; the setter removes the key for 0.
		return sd.getInt("MAIN_PAGE_SHOW_MODE", 0);
	}
	public static void setConfig_MAIN_PAGE_SHOW_MODE(Context ctx, int val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		if (val == 0) {
			editor.remove("MAIN_PAGE_SHOW_MODE");
		} else {
			editor.putInt("MAIN_PAGE_SHOW_MODE", val);
		}
		editor.commit();
	}
	//#endregion MAIN_PAGE_SHOW_MODE

	//#region SHARE_COUNTER_CONTENT_FMT
	public static int getConfig_SHARE_COUNTER_CONTENT_FMT(Context ctx) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		// Format 0 is the default; the setter removes the key for 0.
		return sd.getInt("SHARE_COUNTER_CONTENT_FMT", 0);
	}
	public static void setConfig_SHARE_COUNTER_CONTENT_FMT(Context ctx, int val) {
		SharedPreferences sd = ctx.getSharedPreferences(SETTINGS, MODE_PRIVATE);
		Editor editor = sd.edit();
		if (val == 0)
			editor.remove("SHARE_COUNTER_CONTENT_FMT");
		else
			editor.putInt("SHARE_COUNTER_CONTENT_FMT", val);

		editor.commit();
	}
	//#endregion SHARE_COUNTER_CONTENT_FMT
}

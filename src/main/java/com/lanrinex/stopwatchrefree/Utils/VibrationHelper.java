/*
 * Gives a short vibration for an effect type, but only while the prefVibrate preference, on by
 * default, is set.
 */
package com.lanrinex.stopwatchrefree.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;

public class VibrationHelper {
	private Context context;
    private SharedPreferences preferences;
	private Vibrator vibrator;

	public VibrationHelper(Context context){
		this.context = context;
	}
	
	public void vibrate(int effect_type) {
        // The preferences and the vibrator are fetched again on each call, so a changed setting
        // takes effect at the next vibration.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (preferences.getBoolean("prefVibrate", true)) {
			// Types 0, 1 and 4 give 50 ms, type 2 gives 100 ms and type 3 gives 200 ms; any other
			// type does nothing.
			switch (effect_type) {
			case 0:
			case 1:
			case 4:
				// 振动一次, 持续50毫秒
				vibrator.vibrate(50);
				break;
			case 2:
				// 振动一次, 持续100毫秒
				vibrator.vibrate(100);
				break;
			case 3:
				// 振动一次, 持续200毫秒
				vibrator.vibrate(200);
				break;
			}
		}
	}

}

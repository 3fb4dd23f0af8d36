/*
 * Robolectric tests for the options: the settings screen and its eight checkboxes with their
 * defaults, and how options written through Ui.option change the stopwatch. Options written before
 * setupActivity shape the launch (theme, interval timer). Those written after launch take effect
 * at the next touch or tick, as the sound, vibration and tick tests show.
 */
package com.lanrinex.stopwatchrefree;

import static com.lanrinex.stopwatchrefree.Ui.option;
import static com.lanrinex.stopwatchrefree.Ui.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The shadow of the SoundPool inside the activity's soundPlayer records each playback by
     * resource along with its volumes.
     */
    private static ShadowSoundPool sounds(StopwatchActivity activity) {
        return shadowOf(activity.soundPlayer.soundPool);
    }

    /**
     * The vibrator's shadow keeps the duration of the last vibration.
     */
    private static ShadowVibrator vibrator(StopwatchActivity activity) {
        return shadowOf(activity.getSystemService(Vibrator.class));
    }

    @Test
    public void settingsButtonOpensTheEightOptions() {
        StopwatchActivity activity = Robolectric.setupActivity(StopwatchActivity.class);
        Ui.click(activity, R.id.btn_settings);
        // The intent the settings button fired is reused below to launch SettingsActivity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        String[] keys = {"prefDarkTheme", "prefVolumeKeyControl", "prefIntervalTimer",
                "prefAddLapOnPause", "prefFullscreenControl", "prefTickSound", "prefSound", "prefVibrate"};
        // Defaults line up with keys by index, so prefIntervalTimer at index 2 starts checked and
        // prefDarkTheme at index 0 does not.
        boolean[] defaults = {false, false, true, false, false, true, true, true};
        // An exact count of eight also fails if an extra preference shows up.
        assertEquals(keys.length, screen.getPreferenceCount());
        for (int k = 0; k < keys.length; k++) {
            CheckBoxPreference preference = (CheckBoxPreference) screen.findPreference(keys[k]);
            // The key serves as the assertion message, naming the option whose default is wrong.
            assertEquals(keys[k], defaults[k], preference.isChecked());
        }
    }

    @Test
    public void darkThemeAndHiddenIntervalTimerTakeEffectAtLaunch() {
        option("prefDarkTheme", true);
        option("prefIntervalTimer", false);
        StopwatchActivity activity = Robolectric.setupActivity(StopwatchActivity.class);

        assertEquals(R.style.Theme_Main_Dark, activity.getThemeResId());
        assertEquals(View.GONE, activity.findViewById(R.id.interval_timer).getVisibility());
    }

    @Test
    public void soundsAndVibrationFollowTheirOptions() {
        // Music muted at launch and raised later: the sounds play at the whole stream volume.
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        StopwatchActivity activity = Robolectric.setupActivity(StopwatchActivity.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        touch(activity, R.id.btn_start_lap);
        // leftVolume is exactly 1, the full volume, even though the music stream was at 0 when the
        // activity started.
        assertEquals(1f, sounds(activity).getResourcePlaybacks(R.raw.start).get(0).leftVolume, 0f);
        // Start vibrates for 50 ms.
        assertEquals(50, vibrator(activity).getMilliseconds());

        option("prefSound", false);
        option("prefVibrate", false);
        touch(activity, R.id.btn_pause);
        // Sound turned off after launch is already honoured at the pause touch.
        assertFalse(sounds(activity).wasResourcePlayed(R.raw.pause));
        // The last recorded vibration is still the 50 ms one from start.
        assertEquals(50, vibrator(activity).getMilliseconds());
    }

    @Test
    public void tickSoundsOncePerElapsedSecondAndNotWhenOff() {
        StopwatchActivity activity = Robolectric.setupActivity(StopwatchActivity.class);
        touch(activity, R.id.btn_start_lap);
        // Half a second of looper time is under one elapsed second, so no tick has played yet.
        Ui.idle(500);
        assertFalse(sounds(activity).wasResourcePlayed(R.raw.tick));

        activity.startTime -= 1000;
        Ui.idle(500);
        // Backdating the start by 1000 ms crosses one second, and the next refresh plays exactly
        // one tick.
        assertEquals(1, sounds(activity).getResourcePlaybacks(R.raw.tick).size());

        option("prefTickSound", false);
        activity.startTime -= 1000;
        Ui.idle(500);
        // With ticks off, another second passes with no new tick, so the count stays at 1.
        assertEquals(1, sounds(activity).getResourcePlaybacks(R.raw.tick).size());
    }
}

/*
 * Runs a stopwatch screen with three states, idle (0), running (1) and paused (2), driven by
 * on-screen buttons, volume keys, shake events and, in fullscreen mode, whole-screen touches.
 * Every control leads into startOrLap or pauseOrReset. These read the state, call startTimer,
 * addLap, pauseTimer or resetTimer to change the timing fields and the lap list, and send
 * StopwatchService a matching action stamped with the same time. Elapsed time is kept as accumTime
 * plus the span since startTime, so the count stays right whether or not anything ticks. onPause
 * saves the timing fields and lap split times to SharedPreferences, and onResume reloads them
 * before rebuilding the layout and the button states.
 */
package com.lanrinex.stopwatchrefree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanrinex.stopwatchrefree.Utils.CustomRelativeLayout;
import com.lanrinex.stopwatchrefree.Utils.RecordSharer;
import com.lanrinex.stopwatchrefree.Utils.ShakeDetector;
import com.lanrinex.stopwatchrefree.Utils.SoundPlayer;
import com.lanrinex.stopwatchrefree.Utils.VibrationHelper;

import java.util.ArrayList;

/**
 * Start/lap and pause arrive through onTouch, the other controls through onClick, and fullscreen
 * gestures through the activity's own onTouchEvent.
 */
public class StopwatchActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    // state == 0: initial state
    // state == 1: timing state
    // state == 2: pause state
    int state;
    /**
     * Timestamp from TimeFormatter.currentTime of the latest start or resume; it counts toward
     * elapsed time only while state is 1.
     */
    long startTime;
    /**
     * Elapsed time banked from earlier running spans; it grows only in pauseTimer and is zeroed by
     * resetTimer. Example: run from 10000 to 15000 and pause, and accumTime becomes 5000.
     */
    long accumTime;
    /**
     * Split time of the most recent lap; the interval display shows accumTime minus this value.
     */
    long lastLapTime;
    boolean intervalTimerEnabled;

    private boolean addLapOnPause;
    private boolean fullscreenControl;
    /**
     * True while the first finger of a fullscreen press rests during a run, so that a second
     * finger can turn the press into a pause.
     */
    boolean touchHeld = false;
    /**
     * Set after a two-finger pause so that more fingers in the same gesture do not restart the
     * timer; cleared on the final ACTION_UP while paused.
     */
    boolean lapHandled = false;
    /**
     * lastLapTime as it was before the first finger added a lap, restored if a second finger
     * lands.
     */
    long savedLapTime = 0;
    /**
     * Place number of the latest lap since the last reset; addLap pre-increments it, so the first
     * lap is 1.
     */
    private int timeRecordPlace;
    private boolean promotionVisible;
    private boolean darkTheme;

    /**
     * Counter used with the resetLongPress runnable; zeroed whenever the paused long press is
     * cancelled.
     */
    int longPressCount = 0;
    int lastTickSecond = 0;
    /**
     * Created with the activity on the UI thread, so the tick and long-press runnables run there
     * and can update views.
     */
    Handler handler = new Handler();
    Runnable resetLongPress = new ResetLongPress(this);
    private Runnable tickRunnable = new TickRunnable(this);

    DisplayMetrics displayMetrics;
    private AdView adView;
    private ArrayList<LapRecord> records;
    RecordAdapter recordAdapter;

    TextView intervalTimerText, timerText, timerMsText, tvAdsNoNetwork;
    private TextView tvStart, tvPause, tvPlusLap, startDesText, lapText, lapDesText;
    private TextView resetText, resetDesText, switchModeText, switchModeDesText;
    private ListView recordList;
    private LinearLayout buttonBar;
    private RelativeLayout listTitlebar, adLayout, introLayout;
    private Button btnStartLap, btnPause, btnReset, btnPromotion;
    private ImageButton btnClear, btnShare, btnSettings;
    CustomRelativeLayout mainLayout;

    VibrationHelper vibrationHelper;
    SoundPlayer soundPlayer;
    private ShakeDetector shakeDetector;
    SharedPreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        darkTheme = preferences.getBoolean("prefDarkTheme", false);
        // The theme is applied before setContentView so that the inflated views use it.
        if (darkTheme)
            setTheme(R.style.Theme_Main_Dark);
        setContentView(R.layout.activity_main);

        // Initialize some fields, they will be later set by Preference
        startTime = 0;
        accumTime = 0;
        lastLapTime = 0;
        timeRecordPlace = 0;
        promotionVisible = true;


        tvAdsNoNetwork = (TextView) findViewById(R.id.tv_ads_no_network);
        tvAdsNoNetwork.setOnClickListener(this);
        applyRegularFont(tvAdsNoNetwork);

        // One banner request is made here; AdStateListener receives its outcome.
        adView = (AdView) this.findViewById(R.id.ad_view);
        adView.setAdListener(new AdStateListener(this));
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);


        mainLayout = (CustomRelativeLayout) findViewById(R.id.main_layout);

        intervalTimerText = (TextView) findViewById(R.id.interval_timer);
        timerText = (TextView) findViewById(R.id.timer);
        timerMsText = (TextView) findViewById(R.id.timer_ms);
        applyBrandFont(intervalTimerText, timerText, timerMsText);

        buttonBar = (LinearLayout) findViewById(R.id.buttonbar);
        adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
        listTitlebar = (RelativeLayout) findViewById(R.id.list_titlebar);
        introLayout = (RelativeLayout) findViewById(R.id.intro_layout);

        btnStartLap = (Button) findViewById(R.id.btn_start_lap);
        btnPause = (Button) findViewById(R.id.btn_pause);
        btnReset = (Button) findViewById(R.id.btn_reset);
        btnPromotion = (Button) findViewById(R.id.btn_promotion);
        btnClear = (ImageButton) findViewById(R.id.btn_clear);
        btnShare = (ImageButton) findViewById(R.id.btnhare);
        btnSettings = (ImageButton) findViewById(R.id.btn_settings);
        // Start/lap and pause act on touch-down through onTouch; the remaining controls use
        // ordinary clicks.
        setTouchListeners(btnStartLap, btnPause);
        setClickListeners(btnReset, btnPromotion, btnClear, btnShare, btnSettings);
        applySemiBoldFont(btnStartLap, btnPause, btnReset, btnPromotion);

        recordList = (ListView) findViewById(R.id.lv_record_list);
        records = new ArrayList<>();
        // The adapter wraps this same list object, so adding to records and then calling
        // notifyDataSetChanged refreshes the view.
        recordAdapter = new RecordAdapter(this, R.layout.time_record_entry, records);
        recordList.setAdapter(recordAdapter);

        displayMetrics = getResources().getDisplayMetrics();

        tvStart = (TextView) findViewById(R.id.tv_start);
        tvPause = (TextView) findViewById(R.id.tv_pause);
        tvPlusLap = (TextView) findViewById(R.id.tv_plus_lap);
        startDesText = (TextView) findViewById(R.id.tv_start_des);
        lapText = (TextView) findViewById(R.id.tv_lap);
        lapDesText = (TextView) findViewById(R.id.tv_lap_des);
        resetText = (TextView) findViewById(R.id.tv_reset);
        resetDesText = (TextView) findViewById(R.id.tv_reset_des);
        switchModeText = (TextView) findViewById(R.id.tv_switch_mode);
        switchModeDesText = (TextView) findViewById(R.id.tv_switch_mode_des);
        applySemiBoldFont(tvStart, tvPause, tvPlusLap, lapText, resetText, switchModeText);
        applyRegularFont(startDesText, lapDesText, resetDesText, switchModeDesText);

        soundPlayer = new SoundPlayer(this);
        // Points the hardware volume keys at the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        vibrationHelper = new VibrationHelper(this);

        // Initialize Shake Detector
        shakeDetector = new ShakeDetector(this);
        shakeDetector.setListener(new SensorListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Preferences load first because the layout and the buttons depend on fullscreenControl,
        // intervalTimerEnabled and state.
        loadPreferences(preferences);
        updateLayoutMode(fullscreenControl);
        updateTimerLayout(intervalTimerEnabled);

        // Shows the banked time; while running, the tick runnable replaces it once posted.
        timerText.setText(TimeFormatter.format(accumTime).substring(0, 8));
        timerMsText.setText(TimeFormatter.format(accumTime).substring(8, 11));

        if (state == 1) {
            // Removing before posting keeps a single tick chain alive in case the runnable is
            // already queued.
            handler.removeCallbacks(tickRunnable);
            handler.post(tickRunnable);
        }

        updateButtons(state);
        shakeDetector.register();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // While running, only the ticking stops and the service is left alone; in any other state
        // the service is stopped.
        if (state == 1) {
            handler.removeCallbacks(tickRunnable);
        } else {
            Intent serviceIntent = new Intent(this, StopwatchService.class);
            stopService(serviceIntent);
        }

        savePreferences(PreferenceManager.getDefaultSharedPreferences(this));
        shakeDetector.unregister();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Read on every key press, so a change in settings takes effect at once. When the option
        // is on, the volume keys return true, which consumes them, so they pause, reset, start or
        // lap instead of changing the volume.
        boolean enableVolumeControl = preferences.getBoolean("prefVolumeKeyControl", false);
        if (enableVolumeControl) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                pauseOrReset();
                updateButtons(state);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                startOrLap();
                updateButtons(state);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK)
                return super.onKeyDown(keyCode, event);

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts on touch-down, so the recorded time is the moment the finger lands; the button
        // states are refreshed only on release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.btn_start_lap:
                    startOrLap();
                    break;
                case R.id.btn_pause:
                    pauseOrReset();
                    break;
                default:
                    break;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
                case R.id.btn_start_lap:
                    updateButtons(state);
                    break;
                case R.id.btn_pause:
                    updateButtons(state);
                    break;
                default:
                    break;
            }
        }

        // Returning false lets the button still process the event in the usual way.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Whole-screen gestures apply only in fullscreen mode; the event is passed to the
        // superclass in every case.
        if (fullscreenControl) {
            switch (event.getActionMasked()) {
                // Lifting the last finger restores the dimmed row when running, or cancels the
                // pending long-press reset when paused.
                case MotionEvent.ACTION_UP:
                    if (state == 1) {
                        if (touchHeld) {
                            setRecordListAlpha(1.0f);
                            touchHeld = false;
                        }
                    } else if (state == 2) {
                        handler.removeCallbacks(resetLongPress);
                        longPressCount = 0;
                        lapHandled = false;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    // While running, a touch records a lap at once and dims the newest row; while
                    // paused, holding for 1000 ms lets resetLongPress fire.
                    if (state == 1) {
                        savedLapTime = lastLapTime;
                        startOrLap();
                        touchHeld = true;
                        setRecordListAlpha(0.3f);
                    } else if (state == 2) {
                        handler.postDelayed(resetLongPress, 1000);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Handle secondary finger
                    if (state == 2 || state == 0) {
                        if (!lapHandled) {
                            startOrLap();
                            updateButtons(state);
                            handler.removeCallbacks(resetLongPress);
                            longPressCount = 0;
                        }
                    } else if (state == 1) {
                        // While running with the first finger down, the lap that finger added is
                        // undone: lastLapTime goes back, the newest record is removed and the
                        // place number drops by one, then the timer pauses. Example: with laps at
                        // 4000 and 9000, a touch at 12000 adds lap 3; the second finger removes it
                        // and restores lastLapTime to 9000.
                        if (touchHeld) {
                            // Undo the lap added by the first finger, then pause
                            lastLapTime = savedLapTime;
                            if (intervalTimerEnabled) {
                                intervalTimerText.setText(TimeFormatter.format(accumTime - lastLapTime)
                                        .substring(3, 11));
                            }

                            Log.d("pointerdown", String.valueOf(accumTime));
                            records.remove(0);
                            recordAdapter.notifyDataSetChanged();
                            timeRecordPlace--;
                            pauseOrReset();
                            updateButtons(state);
                            lapHandled = true;
                            setRecordListAlpha(1.0f);
                        }
                        touchHeld = false;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture drops the pending reset, as a release does.
                    if (state == 2) {
                        handler.removeCallbacks(resetLongPress);
                        longPressCount = 0;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                showDeleteDialog();
                break;
            case R.id.btn_reset:
                pauseOrReset();
                updateButtons(state);
                break;
            case R.id.btn_promotion:
                // The first press destroys the banner, collapses its container to zero height and
                // relabels the button; later presses open the store listing.
                if (promotionVisible) {
                    adView.destroy();
                    ViewGroup.LayoutParams params = adLayout.getLayoutParams();
                    params.height = 0;
                    adLayout.setLayoutParams(params);
                    promotionVisible = false;
                    btnPromotion.setText(R.string.get_pro);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id="
                            + "com.example.stopwatchre"));
                    startActivity(intent);
                }
                break;
            case R.id.tv_ads_no_network:
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("market://details?id="
                        + "com.example.stopwatchre"));
                startActivity(marketIntent);
                break;
            case R.id.btnhare:
                RecordSharer.share(this, records);
                break;
            case R.id.btn_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }


    // Start new timer or log a new lap
    private void startOrLap() {
        // One timestamp is taken first and used by both the local update and the service intent,
        // so both agree on the same instant.
        long messageTime = TimeFormatter.currentTime();

        Intent serviceIntent = new Intent(this, StopwatchService.class);
        serviceIntent.putExtra("message_time", messageTime);
        // A lap in state 1 sends nothing to the service; only start and resume send an action.
        switch (state) {
            case 1:
                // Add new lap
                addLap(messageTime);
                break;
            case 0:
            case 2:
                // Continuing the timer
                startTimer(messageTime);
                serviceIntent.setAction("start_stopwatch");
                startService(serviceIntent);
                break;
            default:
                break;
        }
    }


    // Pause currently running timer or reset timer
    void pauseOrReset() {
        // In state 0 neither branch runs and no intent is sent.
        long messageTime = TimeFormatter.currentTime();
        Intent serviceIntent = new Intent(this, StopwatchService.class);
        serviceIntent.putExtra("message_time", messageTime);

        switch (state) {
            case 1:
                // The optional lap uses the same messageTime as the pause, so its split time
                // equals the accumTime that results.
                if (addLapOnPause) {
                    addLap(messageTime);
                }
                // Stop timer
                pauseTimer(messageTime);
                serviceIntent.setAction("pause_stopwatch");
                startService(serviceIntent);
                break;
            case 2:
                // Reset timer
                resetTimer();
                serviceIntent.setAction("reset_stopwatch");
                startService(serviceIntent);
                break;
            default:
                break;
        }
    }

    // Start or resume the timer
    public void startTimer(long messageTime) {
        // Only startTime changes here; accumTime keeps the banked time, so a resume carries on
        // from where the pause stopped.
        startTime = messageTime;
        handler.removeCallbacks(tickRunnable);
        handler.post(tickRunnable);

        // Start, lap, pause and reset pass their own vibration and sound indexes, so each action
        // gets its own feedback.
        vibrationHelper.vibrate(0);
        soundPlayer.playSound(1);

        state = 1;
        // Keep screen On
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // Pause timer
    public void pauseTimer(long messageTime) {
        // accumulate time
        handler.removeCallbacks(tickRunnable);
        // Banks the span just run. Example: accumTime 5000, startTime 20000 and a pause at 26000
        // give 11000.
        accumTime += messageTime - startTime;
        timerText.setText(TimeFormatter.format(accumTime).substring(0, 8));
        timerMsText.setText(TimeFormatter.format(accumTime).substring(8, 11));

        if (intervalTimerEnabled) {
            intervalTimerText
                    .setText(TimeFormatter.format(accumTime - lastLapTime).substring(3, 11));
        }

        vibrationHelper.vibrate(2);
        // Any sound still playing is paused before the pause sound starts.
        soundPlayer.pause();
        soundPlayer.playSound(3);

        state = 2;
        // Cancel keep screen On
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // Reset timer
    public void resetTimer() {
        if (intervalTimerEnabled) {
            intervalTimerText.setText(R.string.interval_timer_zero);
        }
        timerText.setText(R.string.timer_zero);
        timerMsText.setText(R.string.timer_ms_zero);

        // Insert a reset node in records.
        if (timeRecordPlace > 0) {
            LapRecord resetLap = new LapRecord();
            resetLap.setPlace(-1);
            resetLap.setLapTime(-1L);
            resetLap.setSplitTime(-1L);
            records.add(0, resetLap);
            recordAdapter.notifyDataSetChanged();
        }
        // Laps stay in the list; only the counters and the banked time return to zero.
        timeRecordPlace = 0;
        lastLapTime = 0;
        accumTime = 0;

        // Removes the saved timing and split-time keys; the lap list still held by the adapter is
        // written again by the next savePreferences.
        clearPreferences(preferences);

        vibrationHelper.vibrate(3);
        soundPlayer.playSound(4);

        state = 0;
    }


    // add a new lap and log the time to a lap record
    public void addLap(long messageTime) {
        // The split time of this lap is the live elapsed time. Example: accumTime 5000, startTime
        // 20000 and a lap at 23000 give 8000; with lastLapTime 6000 the lap time is 2000.
        long thisLapTime = messageTime - startTime + accumTime;
        // Generate time record when counting laps
        LapRecord thisLap = new LapRecord();
        thisLap.setPlace(++timeRecordPlace);
        thisLap.setLapTime(thisLapTime - lastLapTime);
        thisLap.setSplitTime(thisLapTime);
        lastLapTime = thisLapTime;
        // The newest lap goes to index 0, so records runs newest first.
        records.add(0, thisLap);
        recordAdapter.notifyDataSetChanged();

        if (intervalTimerEnabled) {
            intervalTimerText.setText(R.string.interval_timer_zero);
        }

        vibrationHelper.vibrate(1);
        soundPlayer.playSound(2);
    }

    /**
     * The parameter hides the field; callers pass the field itself.
     */
    void updateButtons(int state) {
        // In button mode, pause is disabled while idle, and clear is enabled only when idle with
        // records. Share is enabled whenever records exist and the timer is not running. In state
        // 2, reset takes the place of pause.
        if (!fullscreenControl) {
            switch (state) {
                case 0:
                    btnReset.setVisibility(View.GONE);
                    btnPause.setVisibility(View.VISIBLE);
                    btnStartLap.setText(R.string.start);
                    setButtonEnabled(btnPause, false);
                    if (recordAdapter.getCount() == 0) {
                        setControlsEnabled(false, false);
                    } else {
                        setControlsEnabled(true, true);
                    }
                    break;
                case 1:
                    btnReset.setVisibility(View.GONE);
                    btnPause.setVisibility(View.VISIBLE);
                    btnStartLap.setText(R.string.lap);
                    setButtonEnabled(btnPause, true);
                    setControlsEnabled(false, false);
                    break;
                case 2:
                    btnReset.setVisibility(View.VISIBLE);
                    btnPause.setVisibility(View.GONE);
                    btnStartLap.setText(R.string.start);
                    if (recordAdapter.getCount() == 0) {
                        setControlsEnabled(false, false);
                    } else {
                        setControlsEnabled(false, true);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Fullscreen has no buttons; the hint labels for gestures that do nothing in the
            // current state are greyed.
            switch (state) {
                case 0:
                    applyTextColors(tvPause, tvPlusLap, lapText, lapDesText,
                            resetText, resetDesText);
                    break;
                case 1:
                    applyTextColors(tvStart, resetText, resetDesText);
                    break;
                case 2:
                    applyTextColors(lapText, lapDesText, tvPause, tvPlusLap);
                    break;
                default:
                    break;
            }
        }
    }

    private void savePreferences(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("start_time", startTime);
        editor.putLong("accum_time", accumTime);
        editor.putLong("last_lap_time", lastLapTime);
        editor.putInt("state", state);
        editor.putInt("time_record_place", timeRecordPlace);
        editor.putBoolean("prefIntervalTimer", intervalTimerEnabled);
        editor.putBoolean("prefFullscreenControl", fullscreenControl);

        // Split times from the adapter are stored under split_time1 to split_timeN in reverse
        // array order, so times[0] gets the highest key. Example: three times are written to keys
        // 3, 2 and 1 for k = 0, 1 and 2.
        if (recordAdapter != null) {
            long[] times = recordAdapter.getTimes();
            if (times != null) {
                editor.putInt("time_records_num", times.length);
                for (int k = 0; k < times.length; k++) {
                    editor.putLong("split_time" + String.valueOf(times.length - k),
                            times[k]);
                }
            }
        }

        editor.apply();
    }

    private void loadPreferences(SharedPreferences preferences) {
        // Each timing field defaults to its current value, so on first run the values set in
        // onCreate are kept.
        startTime = preferences.getLong("start_time", startTime);
        accumTime = preferences.getLong("accum_time", accumTime);
        lastLapTime = preferences.getLong("last_lap_time", lastLapTime);
        state = preferences.getInt("state", state);
        timeRecordPlace = preferences.getInt("time_record_place", timeRecordPlace);
        // Unlike the others, the interval timer defaults to on.
        intervalTimerEnabled = preferences.getBoolean("prefIntervalTimer", true);
        addLapOnPause = preferences.getBoolean("prefAddLapOnPause", false);
        fullscreenControl = preferences.getBoolean("prefFullscreenControl", false);

        int num = preferences.getInt("time_records_num", 0);
        if (recordAdapter != null) {
            long[] times = recordAdapter.getTimes();
            // Saved splits replace the adapter's only when it holds fewer than were saved;
            // otherwise the list in memory is kept and timeRecordPlace stays as loaded.
            if (times == null || times.length < num) {
                times = new long[num];
                int placeOfThisLap = 0;
                for (int k = 0; k < num; k++) {
                    long temp = preferences.getLong("split_time" + String.valueOf(k + 1),
                            0);
                    times[k] = temp;
                    // placeOfThisLap counts the splits after the last -1 marker in key order.
                    // Example: keys 1 to 4 holding 1000, -1, 2000 and 3500 give 2.
                    if (temp == -1) {
                        placeOfThisLap = 0;
                    } else {
                        placeOfThisLap++;
                    }

                }
                // Set timeRecordPlace in case there is a reset node. Else, after
                // resuming "timeRecordPlace" will equal to the number of all the
                // records saved in preference.
                timeRecordPlace = placeOfThisLap;
                recordAdapter.setTimes(times);
            }
        }
    }

    /**
     * Removes the timing keys and every split key; time_record_place and the option flags are left
     * in place.
     */
    private void clearPreferences(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("start_time");
        editor.remove("accum_time");
        editor.remove("last_lap_time");
        editor.remove("state");
        int num = preferences.getInt("time_records_num", 0);
        for (int k = 0; k < num; k++) {
            editor.remove("split_time" + String.valueOf(k + 1));
        }
        editor.remove("time_records_num");
        editor.apply();
    }

    void clearRecordKeys(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        // Reads the count before removing it, so the split keys to delete are known; the timing
        // keys are left in place.
        int num = preferences.getInt("time_records_num", 0);
        for (int k = 0; k < num; k++) {
            editor.remove("split_time" + String.valueOf(k + 1));
        }
        editor.remove("time_records_num");
        editor.apply();
    }

    private void setClickListeners(View... vs) {
        for (View v : vs) {
            v.setOnClickListener(this);
        }
    }

    private void setTouchListeners(View... vs) {
        for (View v : vs) {
            v.setOnTouchListener(this);
        }
    }

    private void setButtonEnabled(Button b, boolean isEnabled) {
        b.setEnabled(isEnabled);
    }

    private void setImageButtonEnabled(ImageButton v, boolean isEnabled) {
        v.setEnabled(isEnabled);
    }

    private void setControlsEnabled(boolean clearIsEnabled, boolean shareIsEnabled) {
        setImageButtonEnabled(btnClear, clearIsEnabled);
        setImageButtonEnabled(btnShare, shareIsEnabled);
    }


    /**
     * Flips the mode, rebuilds the layout and button states for it, and saves it at once instead
     * of waiting for onPause.
     */
    final void toggleFullscreen() {
        fullscreenControl = !fullscreenControl;
        updateLayoutMode(fullscreenControl);
        updateButtons(state);
        soundPlayer.playSound(5);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean("prefFullscreenControl", fullscreenControl);
        preferencesEditor.apply();
    }

    private void updateTimerLayout(Boolean intervalTimer) {
        int padding = 32;
        // Widths come from the screen width less 32 dp. Example: 1080 px at density 3 gives 984;
        // with the interval timer, the main, interval and millisecond views get 688, 295 and 137
        // px, and without it the main and millisecond views get 806 and 177 px, since the cast
        // truncates.
        float tempTimerTextWidth = displayMetrics.widthPixels - padding * displayMetrics.density;
        if (intervalTimer) {
            intervalTimerText.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams timerTextParams = new RelativeLayout.LayoutParams(
                    (int) (tempTimerTextWidth * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT);
            timerText.setLayoutParams(timerTextParams);
            RelativeLayout.LayoutParams intervalTimerTextParams = new RelativeLayout.LayoutParams(
                    (int) (tempTimerTextWidth * 0.3), ViewGroup.LayoutParams.WRAP_CONTENT);
            intervalTimerTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.timer);
            intervalTimerTextParams.addRule(RelativeLayout.ALIGN_BASELINE, R.id.timer);
            intervalTimerText.setLayoutParams(intervalTimerTextParams);


            RelativeLayout.LayoutParams timerMsTextParams = new RelativeLayout.LayoutParams(
                    (int) (tempTimerTextWidth * 0.14), ViewGroup.LayoutParams.WRAP_CONTENT);
            timerMsTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.timer);
            timerMsTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            timerMsText.setLayoutParams(timerMsTextParams);

            // The interval text is refreshed at once, because it was hidden and may hold an old
            // value.
            intervalTimerText
                    .setText(TimeFormatter.format(accumTime - lastLapTime).substring(3, 11));
        } else {
            intervalTimerText.setVisibility(View.GONE);

            RelativeLayout.LayoutParams timerTextParams = new RelativeLayout.LayoutParams(
                    (int) (tempTimerTextWidth * 0.82), ViewGroup.LayoutParams.WRAP_CONTENT);
            timerText.setLayoutParams(timerTextParams);

            RelativeLayout.LayoutParams timerMsTextParams = new RelativeLayout.LayoutParams(
                    (int) (tempTimerTextWidth * 0.18), ViewGroup.LayoutParams.WRAP_CONTENT);
            timerMsTextParams.addRule(RelativeLayout.RIGHT_OF, R.id.timer);
            timerMsText.setLayoutParams(timerMsTextParams);
        }
    }

    private void updateLayoutMode(Boolean fullscreenControl) {
        RelativeLayout.LayoutParams recordListParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // dp values are converted to pixels; at density 3, 12 dp is 36 px and 100 dp is 300 px.
        final int paddingBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, displayMetrics);
        final int paddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, displayMetrics);
        final int fadingEdgeFullscreen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, displayMetrics);
        final int fadingEdgeNormal = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics);
        if (fullscreenControl) {
            listTitlebar.setVisibility(View.INVISIBLE);
            adLayout.setVisibility(View.INVISIBLE);
            buttonBar.setVisibility(View.GONE);
            introLayout.setVisibility(View.VISIBLE);
            // The list sits above the gesture help in fullscreen and above the button bar
            // otherwise; in both cases it stays below the ad area.
            recordListParams.addRule(RelativeLayout.ABOVE, R.id.intro_layout);
            recordList.setFadingEdgeLength(fadingEdgeFullscreen);
            recordList.smoothScrollToPosition(0);
        } else {
            listTitlebar.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.VISIBLE);
            buttonBar.setVisibility(View.VISIBLE);
            introLayout.setVisibility(View.GONE);
            recordListParams.addRule(RelativeLayout.ABOVE, R.id.buttonbar);
            recordList.setFadingEdgeLength(fadingEdgeNormal);
        }
        // mainLayout is given the current mode through setIntercept.
        mainLayout.setIntercept(fullscreenControl);

        recordListParams.addRule(RelativeLayout.BELOW, R.id.ad_layout);
        recordListParams.setMargins(paddingLeftRight, 0, paddingLeftRight, paddingBottom);
        recordList.setLayoutParams(recordListParams);
        recordList.setScrollbarFadingEnabled(fullscreenControl);

        // The plus-lap hint and label follow the option, both ways.
        if (addLapOnPause) {
            tvPlusLap.setVisibility(View.VISIBLE);
            btnPause.setText(R.string.pause_plus);
        } else {
            tvPlusLap.setVisibility(View.GONE);
            btnPause.setText(R.string.pause);
        }
    }


    private void setRecordListAlpha(float alpha) {
        // getChildAt(0) is the first visible row, or null when the list shows none; with the list
        // at the top, this is the newest lap.
        View recordListFirstItem = recordList.getChildAt(0);
        if (recordListFirstItem != null)
            recordListFirstItem.setAlpha(alpha);
        if (intervalTimerEnabled)
            intervalTimerText.setAlpha(alpha);
    }

    private void applyTextColors(TextView... v) {
        // Every label is first set to its base colour and only then are the given ones greyed, so
        // each call fully replaces the previous scheme.
        tvStart.setTextColor(getResources().getColor(R.color.green));
        tvPause.setTextColor(getResources().getColor(R.color.yellow));
        tvPlusLap.setTextColor(getResources().getColor(R.color.yellow));
        lapText.setTextColor(getResources().getColor(R.color.green));
        lapDesText.setTextColor(getResources().getColor(R.color.main_blue));
        resetText.setTextColor(getResources().getColor(R.color.red));
        resetDesText.setTextColor(getResources().getColor(R.color.main_blue));
        for (TextView view : v) {
            view.setTextColor(getResources().getColor(R.color.grey));
        }
    }

    private void applyRegularFont(TextView... v) {
        for (TextView view : v) {
            // A new Typeface is built from the asset for each view passed in.
            view.setTypeface(Typeface.createFromAsset(getAssets(),
                    "JosefinSans-Regular.ttf"));
        }
    }

    private void applySemiBoldFont(TextView... v) {
        for (TextView view : v) {
            view.setTypeface(Typeface.createFromAsset(getAssets(),
                    "JosefinSans-SemiBold.ttf"));
        }
    }

    private void applyBrandFont(TextView... v) {
        for (TextView view : v) {
            view.setTypeface(Typeface.createFromAsset(getAssets(), "2BR_SANS.ttf"));
        }
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The delete and cancel choices are handled by DeleteListener and CancelListener, each
        // given this activity.
        builder.setMessage(getResources().getString(R.string.delete_confirm))
                .setPositiveButton(R.string.delete, new DeleteListener(this))
                .setNegativeButton(R.string.cancel, new CancelListener(this)).show();
    }
}

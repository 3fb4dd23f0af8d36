package com.lanrinex.stopwatchrefree.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.ArrayMap;

import com.lanrinex.stopwatchrefree.R;

public class SoundPlayer {
	public ArrayMap<Integer, Integer> soundIds;
	public SoundPool soundPool;
	private SharedPreferences preferences;
	private float volume;
	public Context context;

	public SoundPlayer(Context context) {
		this.context = context;
		// 创建SoundPool和SoundPool声音池 和 soundIds
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		soundIds = new ArrayMap<>();
		soundIds.put(1, soundPool.load(this.context, R.raw.start, 1)); // 添加声音
		soundIds.put(2, soundPool.load(this.context, R.raw.split, 1));
		soundIds.put(3, soundPool.load(this.context, R.raw.pause, 1));
		soundIds.put(4, soundPool.load(this.context, R.raw.reset, 1));
		soundIds.put(5, soundPool.load(this.context, R.raw.tick, 1));
		// Reuses key 5, so the tick sound's ID is replaced in the map and playSound(5) plays the
		// switch-mode sound.
		soundIds.put(5, soundPool.load(this.context, R.raw.switch_mode, 1));
		// 初始化 preferences 音量
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// play() takes 0.0 to 1.0 of the music stream's own volume, which the system applies as the
		// user sets it, so the sounds play at the whole of it.
		volume = 1f;
	}

	public void playTickSound() {
		if (preferences.getBoolean("prefTickSound", true)) {
			soundPool.play(
					// （1）SoundID 是事先加载音频流的ID，也就是从load函数里获得ID值
					// （2）leftVolumn 左音量 (rightVolumn 右音量)，取值0.0 - 1.0
					// （3）priority 优先级，低优先级的会被高的打断。
					// （4）loop 调用play方法后，是否循环及循环次数。0不循环，-1永远循环，N次数循环。
					// （5）rate 播放速度。播放速率范围0.5 - 2.0(0.5一半速率，1.0正常，2.0两倍速率)
					5, volume, volume, 1, 0, 1);
		}
	}

	public void playSound(int effect_type) {
		if (preferences.getBoolean("prefSound", true)) {
			// A type with no entry in soundIds gives null, and unboxing it throws.
			soundPool.play(soundIds.get(effect_type), volume, volume, 1, 0, 1);
		}
	}
	
	public void pause(){
		soundPool.autoPause();
	}
}

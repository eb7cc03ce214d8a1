/*
 * Plays digits aloud from short raw clips. One shared instance, built lazily by with(), loads a
 * clip for each of '0' to '9' into a SoundPool and keys the sample ids by character.
 * playSound(String) posts one playSound(char) per character onto a Handler, and playSound(char)
 * plays the matching clip at the current music volume. createSounds and createSound build a
 * separate MediaPlayer or SoundPool per call, apart from the shared pool. release() frees the
 * shared pool and clears the instance, so the next with() loads everything again.
 */
package com.pelralin.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.widget.Toast;

import com.pelralin.ui.R;

import java.util.HashMap;
import java.util.Map;

public class VoiceUtils {

    /**
     * Created with the instance, so it is bound to the Looper of the thread that first calls
     * with(); that thread must have a Looper, and the delayed clips run on it.
     */
    private Handler mHandler = new Handler();

    private Context mContext;
	private MediaPlayer mediaPlayer = null;
	public  boolean isPlaying;
    // SoundPool对象
    private SoundPool sp = null;
    // 创建一个HashMap，用于存放声音
    private Map<Character, Integer> sounddata = null;

    private static VoiceUtils singleton;

    public VoiceUtils(Context context) {
        // Keeping the application context lets the long-lived shared instance avoid holding an
        // Activity; only the context from the first with() is used.
        mContext = context.getApplicationContext();
        initSound();
    }

    public static VoiceUtils with(Context context) {
        if (singleton == null) {
            synchronized (VoiceUtils.class) {
                if (singleton == null) {
                    singleton = new VoiceUtils(context);
                }
            }
        }
        return singleton;
    }

    /**
     * Schedules one clip per character, 500 ms apart; e.g. "305" plays at 0, 500 and 1000 ms. Only
     * '0' to '9' have a loaded clip; other characters stay silent.
     */
    public void playSound(String text){
        isPlaying = true;
        for(int i=0;i<text.length();i++){
            final int index = i;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The character is read when the Runnable runs, which is why index is copied
                    // into a final local.
                    playSound(text.charAt(index));
                }
            },500*i);
        }
    }
    /**
     * Returns a new MediaPlayer for the character at index, with '0' and '拾' using the same clip;
     * the caller owns the player and must release it.
     */
    public MediaPlayer createSounds(final String text, int index) {
		MediaPlayer player = null;
		switch (text.charAt(index)) {
		case '0':
			player = MediaPlayer.create(mContext, R.raw.sound10);
			break;
		case '1':
			player = MediaPlayer.create(mContext, R.raw.sound1);
			break;
		case '2':
			player = MediaPlayer.create(mContext, R.raw.sound2);
			break;
		case '3':
			player = MediaPlayer.create(mContext, R.raw.sound3);
			break;
		case '4':
			player = MediaPlayer.create(mContext, R.raw.sound4);
			break;
		case '5':
			player = MediaPlayer.create(mContext, R.raw.sound5);
			break;
		case '6':
			player = MediaPlayer.create(mContext, R.raw.sound6);
			break;
		case '7':
			player = MediaPlayer.create(mContext, R.raw.sound7);
			break;
		case '8':
			player = MediaPlayer.create(mContext, R.raw.sound8);
			break;
		case '9':
			player = MediaPlayer.create(mContext, R.raw.sound9);
			break;
		case '拾':
			player = MediaPlayer.create(mContext, R.raw.sound10);
			break;
		default:
			break;
		}
		
		// The player is returned already stopped, or null for a character without a clip.
		if (player != null) {
			// After stop(), a MediaPlayer must be prepared again before start() will play it.
			player.stop();
		}
		return player;
	}
	
	/**
	 * Each call builds a new SoundPool of up to two streams and plays the chosen clip once it
	 * loads, at rate 1.5; any character other than '1' to '9' uses the sound10 clip, and the
	 * caller owns the returned pool and its release.
	 */
	public SoundPool createSound(String text, int index) {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        final float volume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		final SoundPool soundPool;
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC , 100);
		final int soundId;
		switch (text.charAt(index)) {
		case '0':
			soundId = soundPool.load(mContext, R.raw.sound10, 1);
			break;
		case '1':
			soundId = soundPool.load(mContext, R.raw.sound1, 1);
			break;
		case '2':
			soundId = soundPool.load(mContext, R.raw.sound2, 1);
			break;
		case '3':
			soundId = soundPool.load(mContext, R.raw.sound3, 1);
			break;
		case '4':
			soundId = soundPool.load(mContext, R.raw.sound4, 1);
			break;
		case '5':
			soundId = soundPool.load(mContext, R.raw.sound5, 1);
			break;
		case '6':
			soundId = soundPool.load(mContext, R.raw.sound6, 1);
			break;
		case '7':
			soundId = soundPool.load(mContext, R.raw.sound7, 1);
			break;
		case '8':
			soundId = soundPool.load(mContext, R.raw.sound8, 1);
			break;
		case '9':
			soundId = soundPool.load(mContext, R.raw.sound9, 1);
			break;
		default:
			soundId = soundPool.load(mContext, R.raw.sound10, 1);
			break;
		}
  
		
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener(){

			@Override
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				// Plays soundId without checking status; each pool holds only one load, so the
				// listener fires for that clip.
				soundPool.play(soundId, volume, volume, 1, 0, 1.5f);
			}
			
		});
		return soundPool;
	}


	/**
	 * 初始化音效
	 */
	public  void initSound() {
		// 创建，并且把声音数据加入到HashMap中
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC,0);
		// Keys are the digit characters and values are the sample ids load returns;
		// playSound(char) looks clips up here, and loading is asynchronous.
		sounddata = new HashMap<Character, Integer>();
		sounddata.put('1', sp.load(mContext, R.raw.sound1, 1));
		sounddata.put('2', sp.load(mContext, R.raw.sound2, 1));
		sounddata.put('3', sp.load(mContext, R.raw.sound3, 1));
		sounddata.put('4', sp.load(mContext, R.raw.sound4, 1));
		sounddata.put('5', sp.load(mContext, R.raw.sound5, 1));
		sounddata.put('6', sp.load(mContext, R.raw.sound6, 1));
		sounddata.put('7', sp.load(mContext, R.raw.sound7, 1));
		sounddata.put('8', sp.load(mContext, R.raw.sound8, 1));
		sounddata.put('9', sp.load(mContext, R.raw.sound9, 1));
		sounddata.put('0', sp.load(mContext, R.raw.sound10, 1));
		// 创建、并设置OnLoadCompleteListener
		sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				Toast.makeText(mContext, "音效加载完成！", Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * 播放声音、
	 * 
	 * @param sound
	 * 
	 *            声音资源、sounddata中的key
	 */
	public  void playSound(char sound) {
        AudioManager mgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Uses the current music volume as a fraction of its maximum; for example, 6 of 15 gives
        // 0.4.
        float volume = streamVolume / streamVolumeMax;
        Integer soundId = sounddata.get(sound);
        if (soundId == null) {
            return;
        }
        sp.play(soundId,volume,
		       	volume,
		        1,// 优先级、底
		        0,    // 如果设置为－1，将会进行无限次播放
		        1.05f);   // 播放率为 1的话速度不变，大于1加快播放，例如1.5，加快50%	

	}
	
	/**
	 * 释放资源
	 */
	public  void release() {
		// A released pool cannot play again; clearing singleton makes the next with() build a new
		// instance and reload all clips.
		sp.release();
		singleton = null;
	}

    /**
     * Returns null before the first with() or after release(); unlike with(), it never creates the
     * instance.
     */
    public static VoiceUtils getSingleton(){
        return singleton;
    }
}

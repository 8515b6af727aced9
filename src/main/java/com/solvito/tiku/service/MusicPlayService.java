/*
 * Plays one audio source at a time with a MediaPlayer, controlled by broadcasts and reporting back
 * by broadcasts. PLAY either resumes a pause or loads a new path: remote http or https sources are
 * prepared asynchronously, local ones synchronously and started at once. PAUSE, STOP and SEEKTO
 * act on the same player, and PLAY_STOP_SERVICE ends the service. A worker thread broadcasts the
 * position each second while the player plays, then waits until play, seekTo, onPrepared or
 * onDestroy notify it. In analysis mode a clip starts at startMills and uses a duration supplied
 * by the sender.
 */
package com.solvito.tiku.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.solvito.tiku.util.Utils;

public class MusicPlayService extends Service {

	private InnerReceiver receiver;

	private MediaPlayer player;

	/**
	 * True only after pause() paused a playing player; it makes play(false) resume instead of
	 * reloading.
	 */
	private boolean isPause;

	/**
	 * Keeps the worker thread's outer loop alive; onDestroy clears it so the thread can end.
	 */
	private boolean isLooper;

	private Thread workThread;
	/**
	 * While false, the worker thread stops sending progress broadcasts even if the player is
	 * playing.
	 */
	private boolean needUpdate;
	/**
	 * 缓冲进度
	 */
	private int currentPrecent=0;
	/**
	 * 当前播放path
	 */
	private String currentPath="";
	/**
	 * 当前音频时长
	 */
	private int totalDuration = 0;
	/**
	 * 是否来自一次解析
	 */
	private boolean isFromAnaly = false;
	/**
	 * 解析音频起始毫秒数
	 */
	private int startMills = 0;

	/**
	 * 播放方法
	 */
	public void play(boolean newMedia) {
		if (isPause && !newMedia) {
			player.start();
		} else {
			try {
				// reset returns the player to the idle state, the only state that accepts
				// setDataSource. An empty path returns after the reset, before isPause and the
				// worker thread are touched.
				player.reset();
				if(currentPath.equals("")){
					return;
				}
					currentPrecent=0;
					player.setDataSource(currentPath);
					player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					// Any path containing "http:" or "https:" counts as remote and is prepared
					// without blocking; onPrepared then starts it and broadcasts the state.
					if(currentPath.contains("http:") || currentPath.contains("https:"))
					{
						player.prepareAsync();
					}
					else
					{
						player.prepare();
						player.start();
					}
					

				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		isPause = false;
		// The worker thread waits on its own monitor, so notifying workThread wakes it to resume
		// progress broadcasts.
		synchronized (workThread) {
			try {
				workThread.notify();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 暂停方法
	 */
	public void pause() {
		if (player.isPlaying()) {
			player.pause();
			isPause = true;
		}
	}

	/**
	 * 停止方法
	 */
	public void stop() {
		player.stop();
		isPause = false;
	}

	public void seekTo(int time) {
		// Seeks are limited to the buffered part. For example, a 200000 ms track buffered to 50%
		// gives tt = 100000, so a seek to 150000 is ignored. In analysis mode startMills is added
		// to the duration before taking the percentage. Paths without "http" may seek anywhere
		// before the end. The accepted range is 0 <= time < tt, with time also below tt1.
		int tt=totalDuration*(currentPrecent)/100;
		int tt1=totalDuration;
		if(isFromAnaly)
		{
			tt=(totalDuration + startMills)*(currentPrecent)/100;
			tt1=totalDuration + startMills;
		}
		if(!currentPath.contains("http"))
		{
			tt=tt1;
		}
		if((time<tt)&&(time>=0)&&(time<tt1))
		{
			player.seekTo(time);

			// Seeking while paused also restarts playback and wakes the worker thread.
			if (isPause) {
				player.start();
				isPause = false;
				synchronized (workThread) {
					try {
						workThread.notify();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isPause = false;
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				Intent intent = new Intent("com.solvito.tiku.action.PLAY_STATE");
				// playState 4 marks the end of playback.
				intent.putExtra("playState", 4);
				sendBroadcast(intent);
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				switch (what) {
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:

					break;
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:

					break;
				default:
					break;
				}
				// Returning false means the error is not handled, so MediaPlayer then calls the
				// completion listener and a playState 4 broadcast follows.
				return false;
			}
		});
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// In analysis mode playback jumps to startMills and keeps the sender's duration;
				// otherwise the duration is read from the player and sent with the playState 1
				// broadcast.
				if (isFromAnaly)
					player.seekTo(startMills); 
				else
					totalDuration = player.getDuration();
				player.start();
				synchronized (workThread) {
					try {
						workThread.notify();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent("com.solvito.tiku.action.PLAY_STATE");
				intent.putExtra("playState", 1);
				if(!isFromAnaly)
				intent.putExtra("playduration", totalDuration);
				  
				sendBroadcast(intent);

			}
		});
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// Kept for seekTo, which uses it to limit seeks to the buffered range.
				currentPrecent=percent;
				Intent intent=new Intent("com.solvito.tiku.action.CURRENT_MUSIC_CHANGED");
				intent.putExtra("secondaryProgress",percent);
				sendBroadcast(intent); 
			}
		});
		needUpdate = true;
		isLooper = true;
		workThread = new Thread() {

			@Override
			public void run() {
				while (isLooper) {
					// Sends the position in milliseconds once a second, until playback stops or
					// updates are turned off.
					while (needUpdate && player.isPlaying()) {
						Intent intent = new Intent(
								"com.solvito.tiku.action.PLAY_UPDATE_PROGRESS");
						intent.putExtra("currentProgress",
								player.getCurrentPosition());
						sendBroadcast(intent);
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Here this is the thread object itself, the same monitor the other methods
					// lock as workThread before calling notify.
					synchronized (this) {
						try {
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		workThread.start();
		receiver = new InnerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solvito.tiku.action.PAUSE");
		filter.addAction("com.solvito.tiku.action.STOP");
		filter.addAction("com.solvito.tiku.action.PLAY");
		filter.addAction("com.solvito.tiku.action.SEEKTO");
		filter.addAction("com.solvito.tiku.action.PLAY_STOP_SERVICE");
		filter.addAction("com.solvito.tiku.action.ACTIVITY_STARTED");
		filter.addAction("com.solvito.tiku.action.ACTIVITY_STOP");
		Utils.registerOwnReceiver(this, receiver, filter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isLooper = false;
		needUpdate = false;
		isPause = false;
		// The flags are cleared first, so the woken thread leaves both loops and ends.
		synchronized (workThread) {
			try {
				workThread.notify();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		player.release();
		unregisterReceiver(receiver);
	}

	private class InnerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.solvito.tiku.action.PLAY".equals(action)) {

				// newmedia defaults to true, so a PLAY broadcast without it loads the path given
				// in newmediapath.
				boolean b = intent.getBooleanExtra("newmedia", true);
				if (b) 
					player.reset();
				if (b) {
					// 设置是否解析
					currentPath = intent.getStringExtra("newmediapath");
					isFromAnaly = intent.getBooleanExtra("fromanaly", false);
					// Only in analysis mode are the duration and start offset taken from the
					// broadcast; otherwise onPrepared reads the duration from the player.
					if (isFromAnaly) {
						 
						// 设置path
						currentPath = intent.getStringExtra("newmediapath");

						// 设置时长
						totalDuration = intent.getIntExtra("playduration", 0);
						
						// 设置解析起始时间
						startMills = intent.getIntExtra("playstartmills", 0);
						
					} 
				}
				play(b);
				
				
			} else if ("com.solvito.tiku.action.PAUSE".equals(action)) {
				pause();
			} else if ("com.solvito.tiku.action.STOP".equals(action)) {
				stop();
			} else if ("com.solvito.tiku.action.SEEKTO".equals(action)) {
				int progress = intent.getIntExtra("currentProgress", 0);
				seekTo(progress);
			} else if ("com.solvito.tiku.action.PLAY_STOP_SERVICE".equals(action)) {
				// Progress updates are turned off before stopSelf so the worker thread stops
				// broadcasting while the service shuts down.
				needUpdate = false;
				stopSelf();
			}
		}
	}

}

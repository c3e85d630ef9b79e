/*
 * Plays a list of itemClass audio entries through one MediaPlayer and reports progress to the UI.
 * Clients bind through LocalBinder, hand over the list with setAl or SelectAbyat, and then call
 * getPosition to play an entry. While a player exists, the handler tick broadcasts position,
 * duration, formatted times, title and play state every second as BROADCAST_ACTION. A second
 * handler replays the Start to End span for an A-B loop, which is set by calling getStart, getEnd
 * and then getRepeatD. Seek requests arrive as HRNumber.BROADCAST_SEEKBAR broadcasts, and start
 * commands carry pause, next, previous and stop actions.
 */
package com.ixnovia.alpaqraaarpaa;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class broadcastService extends Service {
	private static final String TAG = "BroadcastService";
	public static final String BROADCAST_ACTION = "com.websmithing.broadcasttest.displayevent";
	/**
	 * Created without a looper argument, so it posts to the looper of the thread that builds the
	 * service; callers remove sendUpdatesToUI before posting it, so one tick chain is pending at a
	 * time.
	 */
	private final Handler handler = new Handler();
	/**
	 * One intent is reused for every progress broadcast, and each tick overwrites its extras.
	 */
	Intent intent;
	/**
	 * Both are in milliseconds: counter is refreshed each tick, and total is read once per entry
	 * in getPosition.
	 */
	int counter ;
	int total;

	private final String ACTION_STOP ="com.example.el_wattaneya.shafee2.STOP" ;
	private final String  ACTION_NEXT= "com.example.challenge.shafee2.NEXT";
	private final String  ACTION_PREVIOUS="com.example.challenge.shafee2.PREVIOUS";
	private final String  ACTION_PAUSE="com.example.challenge.shafee2.PAUSE";
	/**
	 * position indexes al for the entry being played; titleNumber is only stored and returned
	 * here.
	 */
	int position,titleNumber;
	boolean playpause,loopTotal,shafelS;
	boolean audioFocus;
	ArrayList<Integer>audio;
	Handler repeatHandler;
	boolean selectAbyat;
	private AudioManager am;

	MediaPlayer mp;
	/**
	 * A-B marks in milliseconds of the current entry, set by getStart and getEnd.
	 */
	int Start,End;
	/**
	 * repeat is set once the loop is armed; select is set once End is marked, which enables
	 * backTAudio.
	 */
	boolean repeat,select;
	ArrayList<itemClass> al;
	/**
	 * Remembers in audioFocus whether playback was running at a transient loss, so a regain resumes
	 * only what this listener paused.
	 */
	private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener=new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int i) {
			if (i == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || i == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK){
				if(mp.isPlaying()){
					audioFocus = true;
					mp.pause();
					mp.seekTo(mp.getCurrentPosition());
				}
				else audioFocus = false;
			}
			else if(i==AudioManager.AUDIOFOCUS_GAIN){
				// On regain, playback resumes only if it was running when the transient loss
				// paused it.
				if(audioFocus)mp.start();
				else if (!audioFocus)mp.pause();}
			else if(i==AudioManager.AUDIOFOCUS_LOSS)mp.pause();
		}
	};

	/**
	 * Stops any A-B repeat and the UI tick, releases the old player, then plays entry position
	 * from the start; repeat and select are cleared so old marks are not reused.
	 */
	public void getPosition(int position) {
		repeatHandler.removeCallbacks(repeatRunnable);//refresh the handler
		this.position = position;
		repeat = false;
		select = false;
		OnRelease();
		handler.removeCallbacks(sendUpdatesToUI);
		am = (AudioManager)getSystemService(AUDIO_SERVICE);
		int audiofocus = am.requestAudioFocus(audioFocusChangeListener,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
		// Without granted focus no player is created, so mp stays null after OnRelease.
		if(audiofocus==AudioManager.AUDIOFOCUS_REQUEST_GRANTED){//in case of gaining audio focus
			mp = MediaPlayer.create(getApplicationContext(), al.get(this.position).getAudio());
			mp.start();
			// Cached here so each tick only has to query the current position.
			total = mp.getDuration();
			//when the mp complete to run
			mp.setOnCompletionListener(completionListener);
			// The first tick comes after one second, and sendUpdatesToUI reposts itself from then
			// on.
			handler.postDelayed(sendUpdatesToUI, 1000);
		}
	}

	/**
	 * Stops the A-B loop, which needs the player. Safe to call repeatedly: the rest runs only while
	 * mp is non-null, and mp is nulled so later calls do nothing more.
	 */
	public void OnRelease() {
		repeatHandler.removeCallbacks(repeatRunnable);
		if(mp!=null){
			mp.release();
			mp=null;
			// mp is non-null only after a granted focus request, so focus is given up once per
			// grant.
			am.abandonAudioFocus(audioFocusChangeListener);
			handler.removeCallbacks(sendUpdatesToUI);

		}
	}

	/**
	 * Sets the A mark to the current position when b is true, or to 0 (the entry's start) when b
	 * is false.
	 */
	public void getStart( boolean b) {
		handler.removeCallbacks(sendUpdatesToUI);
		if (b)Start = mp.getCurrentPosition();
		else Start = 0;
		handler.postDelayed(sendUpdatesToUI, 1000);
	}

	/**
	 * Pauses and stops the UI tick without restarting it; getRepeatD, backTAudio or pauseReplay
	 * restart it.
	 */
	public void getEnd() {
		handler.removeCallbacks(sendUpdatesToUI);
		mp.pause();
		End =  mp.getCurrentPosition();
		select = true;
	}

	public void getRepeatD() {
		repeat = true;
		handler.removeCallbacks(sendUpdatesToUI);
		// The first loop pass waits 3 s; later passes are timed by repeatRunnable itself.
		repeatHandler.postDelayed(repeatRunnable, 3000);
		handler.postDelayed(sendUpdatesToUI, 1000);
	}

	/**
	 * Once End is marked, this cancels the loop and continues playback from End.
	 */
	public void backTAudio() {
		if(select){
			repeatHandler.removeCallbacks(repeatRunnable);
			handler.removeCallbacks(sendUpdatesToUI);
			mp.seekTo(End);
			mp.start();
			handler.postDelayed(sendUpdatesToUI, 1000);
		}
	}

	/**
	 * Toggles play and pause; with no player, it starts entry 0 instead.
	 */
	public void pauseReplay() {
		repeatHandler.removeCallbacks(repeatRunnable);
		handler.removeCallbacks(sendUpdatesToUI);
		if(mp==null){
			getPosition(0);
			playpause = true;
		}else{
			if (mp.isPlaying()) {
				mp.pause();
				playpause=false;
			} else {
				if(repeat){
					// Resuming with the loop armed restarts it two seconds later rather than after
					// a full span.
					repeatHandler.postDelayed(repeatRunnable, 2000);
				}
				mp.start();
				playpause=true;}
			handler.postDelayed(sendUpdatesToUI, 1000);
		}
	}

	public void RepeatSura(boolean b) {
		loopTotal = b;
	}

	public void shafelSura(boolean b) {
		shafelS = b;
	}

	public class LocalBinder extends Binder {
		broadcastService getService() {
			// Return this instance so clients can call public methods
			return broadcastService.this;
		}
	}

	public void NextSura(int i) {
		getPosition(i);
	}

	/**
	 * Each pass jumps back to Start and reposts itself after End-Start ms, so the next pass lands
	 * as playback reaches End; for example, Start 10000 and End 25000 repeat every 15000 ms.
	 */
	Runnable repeatRunnable=new Runnable() {
		@Override
		public void run() {
			mp.pause();
			mp.seekTo(Start);
			mp.start();
			repeatHandler.postDelayed(this,End-Start);
		}
	};

	//setting all the required action for the mediaplayer
	private MediaPlayer.OnCompletionListener completionListener=new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			if(!loopTotal&&!shafelS){//default case
				// Default mode advances by one and wraps from the last entry to 0; with 10
				// entries, position 9 goes to 0.
				if(position==al.size()-1){
					position=0;
					getPosition(position);
				}
				else if(position<=al.size()-2){
					position++;
					getPosition(position);
				}
			}
			else if(loopTotal){//in case of repeat
				// Whole-entry repeat reuses the same player from 0 and drops any A-B loop.
				mediaPlayer.seekTo(0);
				mediaPlayer.start();
				repeatHandler.removeCallbacks(repeatRunnable);
			}
			else if(shafelS){//shafel case
				// Traced with 10 entries: position 2 becomes 7 and then 8; position 4 becomes 9,
				// which equals the last index, so it goes to 0; position 6 becomes 11, which is
				// past the end, so it goes to 5.
				position+=5;
				if(position==al.size()-1){
					position=0;
					getPosition(position);
				}
				else if(position<=al.size()-2){
					position++;
					getPosition(position);
				}
				else if(position>al.size()-1){
					position=5;
					getPosition(position);
				}
			}
			else OnRelease();
		}
	};

	//broadcasting the playback progress every second
	private Runnable sendUpdatesToUI = new Runnable() {
		public void run() {
			// This reads mp, so the chain has to be cancelled before mp is nulled, as OnRelease
			// does.
			DisplayLoggingInfo();
			handler.postDelayed(this, 1000);
		}
	};

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			updateSeekPos(intent);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	private final IBinder mBinder = new LocalBinder();

	public void updateSeekPos(Intent intent) {
		// A missing extra gives 0; the seek is applied only while audio is playing, and otherwise
		// the request is dropped.
		int seekPos = intent.getIntExtra("seekpos", 0);
		if (mp != null && mp.isPlaying()) {
			handler.removeCallbacks(sendUpdatesToUI);
			mp.seekTo(seekPos);
			mp.start();
			handler.postDelayed(sendUpdatesToUI, 1000);
		}
	}

	public void setAl(ArrayList<itemClass> al) {
		this.al = al;
	}

	public ArrayList<itemClass> getAl() {
		return al;
	}

	public int getTitleNumber() {
		return titleNumber;
	}

	public void setTitleNumber(int titleNumber) {
		this.titleNumber = titleNumber;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		intent = new Intent(BROADCAST_ACTION);
		repeatHandler =new Handler();
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(broadcastReceiver, new IntentFilter(HRNumber.BROADCAST_SEEKBAR));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null) {
			final String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (action.equals(ACTION_PAUSE)) {
					// This restarts the current entry from its beginning through getPosition
					// rather than toggling playback.
					getPosition(position);
				} else if (action.equals(ACTION_NEXT)) {
					// Wraps at both ends: with 10 entries, next from 9 gives 0 and previous from 0
					// gives 9.
					getPosition(position < al.size() - 1 ? position + 1 : 0);
				} else if (action.equals(ACTION_PREVIOUS)) {
					getPosition(position > 0 ? position - 1 : al.size() - 1);
				} else if (action.equals(ACTION_STOP)) {
					OnRelease();
				}
			}
		}
		return START_STICKY;
	}

	private void setupHandler() {
		handler.removeCallbacks(sendUpdatesToUI);
		handler.postDelayed(sendUpdatesToUI, 1000); // 1 second
	}

	private void DisplayLoggingInfo() {
		Log.d(TAG, "entered DisplayLoggingInfo");
		counter = mp.getCurrentPosition();
		String txSt = milliSecondsToTimer(counter);
		String TotalD = milliSecondsToTimer(total);

		// Duration and position are sent as decimal strings of milliseconds, next to their
		// formatted forms.
		intent.putExtra("time",String.valueOf(total));
		intent.putExtra("counter", String.valueOf(counter));
		intent.putExtra("txtSt", txSt);
		intent.putExtra("TotalD", TotalD);
		intent.putExtra("suraName",al.get(position).getTitle());
		intent.putExtra("playPause",playpause);
		sendBroadcast(intent);
	}

	public void SelectAbyat(boolean b, ArrayList<itemClass> al) {
		// Replaces the list used by every later getPosition call; the flag is only stored.
		this.selectAbyat=b;
		this.al=al;
	}

	/**
	 * Formats as [h:]m:ss with minutes unpadded; for example, 3725000 ms gives 1 hour, remainder
	 * 125000, 2 minutes and 5 seconds, so "1:2:05", and 65000 ms gives "1:05".
	 */
	public String milliSecondsToTimer(long milliseconds) {
		String h = "";
		int hours = (int) (milliseconds / 3600000);
		long remainder = milliseconds % 3600000;
		// The remainder is below 3600000, so the int cast cannot overflow.
		int minutes = (int) remainder / 60000;
		int seconds = (int) (remainder % 60000 / 1000);
		// Add hours if there
		if(hours > 0){h = hours + ":";}

		String secondsString = "";
		// Prepending 0 to seconds if it is one digit
		if(seconds < 10){ secondsString = "0" + seconds;}
		else {secondsString = "" + seconds;}
		return h + minutes + ":" + secondsString;
	}

	@Override
	public void onDestroy() {
		// The tick is cancelled before the player is released so it cannot read a released player.
		handler.removeCallbacks(sendUpdatesToUI);
		OnRelease();
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

}

/*
 * Lists up to four activity entries for the current episode and plays their audio. Each entry is
 * read from activityNN.txt, with a matching mp3, under the episode storage path. On create it
 * auto-plays from entry 0, and each completion waits a second and moves to the next entry until
 * playShot fails, which ends auto-play. Taps on entries are ignored while auto-play runs or a clip
 * is playing; after that, a tap plays that one entry. setGlow marks the playing entry's
 * background, and the navigation buttons open another screen and finish this one.
 */
package com.pelsaRex.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelsaRex.ep22.R;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class ActivityPageActivity extends Activity implements OnClickListener, OnCompletionListener {

	// Constants
	private static final String TAG = "ACT";
	/**
	 * Matches the four tvActivity views; raising it also needs new views and new cases in initView
	 * and setGlow.
	 */
	private static final int MAX_ACTIVITIES = 4;
	
	// Data members
	private Vector<ActivityInfo> activities;
	/**
	 * A new player is made for each clip; onCompletion and onPause release it.
	 */
	private MediaPlayer mp;
	/**
	 * True while the automatic sequence is running; once false, it is never set true again during
	 * this activity.
	 */
	private boolean playAll;
	private boolean playing;
	/**
	 * Zero-based index into activities, or -1 once auto-play has run past its last playable entry.
	 */
	private int currentActivity;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before any layout is set when restartIfNoEpisode reports true.
        if (MollyActivity.restartIfNoEpisode(this)) return;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
       		         WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activitypage);
        
        // Auto-play starts at index 0. Taps are ignored until the sequence ends, which is at once
        // when the first clip cannot play.
        playAll = true;
        currentActivity = 0;
        initView();
        playing = false;
        if(playAll) {
        	playAll = playShot(currentActivity);
        }
	}
	
	private void initView() {
		activities = new Vector<ActivityInfo>();
		TextView title = (TextView) findViewById(R.id.tStoryTitle);
		title.setText(MollyActivity.episode.title);
		// Load the activity information
		int i = 1;
		boolean done = false;
		// Loading stops at the first missing text file, so with files 01 and 03 present but not
		// 02, only entry 1 is shown.
		while((!done) && (i <= MAX_ACTIVITIES)) {
			String newPathBase = MollyActivity.episode.getStoragePath()+"/activity/activity0"+i;
			if((new File(newPathBase+".txt")).exists()) {
				ActivityInfo act = new ActivityInfo();
				act.audioFile = newPathBase + ".mp3";
				act.textFile = newPathBase + ".txt";
				act.text = Utilities.readTxtFile(act.textFile);
				switch(i) {
				case 1: act.view = (TextView) findViewById(R.id.tvActivity1); break;
				case 2: act.view = (TextView) findViewById(R.id.tvActivity2); break;
				case 3: act.view = (TextView) findViewById(R.id.tvActivity3); break;
				case 4: act.view = (TextView) findViewById(R.id.tvActivity4); break;
				}
				// The zero-based index is kept on the view so onClick can pass it straight to
				// playShot.
				act.view.setTag(new Integer(i-1));
				act.view.setText(act.text);
				act.view.setVisibility(View.VISIBLE);
				act.view.setOnClickListener(this);
				activities.add(act);
				i++;
			} else {
				done = true;
			}
		}
		// Hide the empty activities
		while(i <= MAX_ACTIVITIES) {
			// i continues from where loading stopped, so if two files are found, i is 3 and views
			// 3 and 4 are hidden.
			switch(i) {
		    case 1: findViewById(R.id.tvActivity1).setVisibility(View.GONE); break;
		    case 2: findViewById(R.id.tvActivity2).setVisibility(View.GONE); break;
		    case 3: findViewById(R.id.tvActivity3).setVisibility(View.GONE); break;
		    case 4: findViewById(R.id.tvActivity4).setVisibility(View.GONE); break;
			}
			i++;
		}
		// Set the click listeners
		findViewById(R.id.bHomeButton).setOnClickListener(this);
		findViewById(R.id.ibmail).setOnClickListener(this);
		findViewById(R.id.ibplay).setOnClickListener(this);
		findViewById(R.id.ibstorygames).setOnClickListener(this);
		findViewById(R.id.ibhelp).setOnClickListener(this);
	}
	
	/**
	 * Rebuilding the layout creates fresh views with no highlight and reloads the text files, so
	 * the highlight is reapplied if a clip is still playing.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.activitypage);
		initView();
		if(playing) {
			setGlow(currentActivity, true);
		}
	}

	public void onClick(View v) {
		if(v.getId() == R.id.bHomeButton) {
			finish();
		} else if(v.getId() == R.id.ibplay) {
			Intent i = new Intent(this, StoryPlayerActivity.class);
			startActivity(i);
			finish();
		} else if(v.getId() == R.id.ibmail) {
			Intent i = new Intent(this, MailActivity.class);
			startActivity(i);
			finish();
		} else if(v.getId() == R.id.ibstorygames) {
			Intent i = new Intent(this, StoryGamesActivity.class);
			i.putExtra("episode", "Episode");
			startActivity(i);
			finish();
		} else if(v.getId() == R.id.ibhelp) {
			Intent i = new Intent(this, HelpActivity.class);
			startActivity(i);
			finish();
		} else if((v.getId() == R.id.tvActivity1) ||
				  (v.getId() == R.id.tvActivity2) ||
				  (v.getId() == R.id.tvActivity3) ||
				  (v.getId() == R.id.tvActivity4)) {
			// A tap only plays when the automatic sequence has ended and nothing is playing.
			if(!playAll) { 
				if(!playing) {
					// Get the selected activity tag
					Integer i = (Integer) v.getTag();
					playShot(i);
				}
			}
		}
	}

	/**
	 * The parameter shadows the mp field; it is the player that just finished.
	 */
	public void onCompletion(MediaPlayer mp) {
		if(mp!=null) {
			mp.release();
		}
		playing = false;
		// The finished entry's highlight is cleared before moving on.
		setGlow(currentActivity, false);
		if(playAll) {
			try {
				// Gives a one-second gap between clips, blocking the calling thread while it
				// waits.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			currentActivity++;
			// Fails past the last entry or on a missing or unreadable mp3. Either ends auto-play,
			// and -1 marks no current entry.
			if(!playShot(currentActivity)) {
				playAll = false;
				currentActivity = -1;
			}
		}
	}
	
	@Override
	protected void onPause() {
		if(mp!=null) {
			mp.release();
		}
		// The released player sends no completion, so auto-play ends and taps work on return.
		playing = false;
		playAll = false;
		// After auto-play has ended, currentActivity is -1, and setGlow ignores that index.
		setGlow(currentActivity, false);
		super.onPause();
	}

	/**
	 * Returns true only when a clip has started. Clearing playing first means every failed attempt
	 * leaves nothing marked as playing. With three entries, index 3 returns false at the size
	 * check.
	 */
	private boolean playShot(int shotIndex) {
		playing = false;
		if(shotIndex < 0) {
			return false;
		}
		if(shotIndex >= activities.size()) {
			return false;
		}
		if(!(new File(activities.get(shotIndex).audioFile).exists()) ) {
			return false;
		}
		
		mp = new MediaPlayer();
		mp.setOnCompletionListener(this);
		try {
			// A failure here is only logged; prepare then throws, and the method returns false.
			mp.setDataSource(activities.get(shotIndex).audioFile);
		} catch (IllegalArgumentException e) {
			Debug.out(TAG, e.toString());
			e.printStackTrace();
		} catch (IllegalStateException e) {
			Debug.out(TAG, e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Debug.out(TAG, e.toString());
			e.printStackTrace();
		}
		// An unprepared player cannot start, so a clip that fails to load or prepare is not played.
		try {
			mp.prepare();
		} catch (IllegalStateException e) {
			Debug.out(TAG, e.toString());
			e.printStackTrace();
			mp.release();
			return false;
		} catch (IOException e) {
			Debug.out(TAG, e.toString());
			e.printStackTrace();
			mp.release();
			return false;
		}
		mp.start();
		playing = true;
		// currentActivity is updated only on success, so a tapped entry becomes the one that
		// onCompletion un-highlights.
		currentActivity = shotIndex;
		setGlow(shotIndex, true);
		
		return true;
	}
	
	/**
	 * Only indices 0 to 3 map to a view; any other value, such as -1, changes nothing.
	 */
	private void setGlow(int _index, boolean _value) {
		switch(_index) {
		case 0:
			TextView act1 = (TextView) findViewById(R.id.tvActivity1);
			// The highlight is an opaque colour, and the view goes back to transparent when the
			// highlight is turned off.
			act1.setBackgroundColor(!_value ? Color.TRANSPARENT : 0xfff791c1);
			break;
		case 1:
			TextView act2 = (TextView) findViewById(R.id.tvActivity2);
			act2.setBackgroundColor(!_value ? Color.TRANSPARENT : 0xfff791c1);
			break;
		case 2:
			TextView act3 = (TextView) findViewById(R.id.tvActivity3);
			act3.setBackgroundColor(!_value ? Color.TRANSPARENT : 0xfff791c1);
			break;
		case 3:
			TextView act4 = (TextView) findViewById(R.id.tvActivity4);
			act4.setBackgroundColor(!_value ? Color.TRANSPARENT : 0xfff791c1);
			break;
		}
	}
	
	/**
	 * Holds the file paths, the loaded text and the bound view for one listed entry.
	 */
	private class ActivityInfo {
		String textFile;
		String audioFile;
		String text;
		TextView view;
	}
}

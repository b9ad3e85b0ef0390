/*
 * Plays an episode's video full screen in landscape, with captions that follow the current scene
 * and controls to jump between scenes. The activity owns a StoryVideoPlayer: playerStart, run from
 * onResume, creates its MediaPlayer when none exists, attaches the svVideo surface and plays
 * either scene 0 or the scene saved by onPause, while playerStop, run from onPause and onDestroy,
 * closes it. Scenes come from MollyActivity.episode.scenes, and getCurrentScene maps the player
 * position to a scene index by their videoPosition. While captions are on, a Handler loop calls
 * updateCaptions every 10 ms. Swipes, D-pad keys and buttons drive scene jumps, pause, volume,
 * highlighting and moves to other activities.
 */
package com.pelsaRex.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StoryPlayerActivity extends Activity implements
	MediaPlayer.OnCompletionListener,
	View.OnClickListener,
	MediaPlayer.OnSeekCompleteListener
{
	/**
	 * Receives every touch from onTouchEvent; its listener turns horizontal flings into scene
	 * jumps.
	 */
	private GestureDetector gestureDetector;
	/**
	 * Fling limits in pixels and pixels per second: a swipe counts only if it moves more than 120
	 * horizontally, strays at most 250 vertically and is faster than 200 horizontally.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private static final String TAG="PLAYER";

	private StoryVideoPlayer videoPlayer;
	private SurfaceView surfaceView;
	private CaptionTextView txtPlayerCaptions;
	/**
	 * setCaptionsOn replaces this Handler and setCaptionsOff sets it to null, so it is null
	 * between playerStop and the next playerStart.
	 */
	private Handler handlerCaptions = new Handler();
	/**
	 * Last scene index that updateCaptions or a scene jump recorded, or -1; it keeps a caption on
	 * screen while playback is paused.
	 */
	private int lastCaptionScene;
	/**
	 * Scene index saved by onPause for playerStart to resume from, then reset to -1; -1 also means
	 * start at scene 0, and it stays -1 when the player was not playing at pause time, because
	 * getCurrentScene then returns -1.
	 */
	int pausedOnScene;

	public StoryPlayerActivity() {
		super();
		lastCaptionScene=-1;
		pausedOnScene=-1;
		Debug.out(TAG, "StoryPlayerActivity()");
	}

	/**
	 * Reposts itself on whatever Handler handlerCaptions holds when it runs, so the loop repeats
	 * every 10 ms until setCaptionsOff removes it.
	 */
	private Runnable handlerUpdateTimeTask = new Runnable() {
		public void run() {
			updateCaptions();
			handlerCaptions.postDelayed(this, 10);
		}
	};
	
	/**
	 * Only logs display size and requested orientation around lifecycle steps; it changes no
	 * state.
	 */
	private void logOrientation() {
		Debug.out("width -- " + getWindowManager().getDefaultDisplay().getWidth());
		Debug.out("height -- " + getWindowManager().getDefaultDisplay().getHeight());
		Debug.out("orientation -- " + getRequestedOrientation());
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Debug.out(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        //Hide the top bar, go fullscreen and keep the screen on
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	Window win = getWindow();
    	win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
    			WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	logOrientation();
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        setContentView(R.layout.storyplayer);
    	logOrientation();

        View v = this.findViewById(R.id.txtPlayerCaptions);
		// The caption field is set only when the view really is a CaptionTextView; highlighting
		// starts on, so the first bHighlight tap turns it off.
		if (v instanceof CaptionTextView) {
			txtPlayerCaptions = (CaptionTextView)v;
			txtPlayerCaptions.setHighlightEnabled(true);
		}
        
        // All seven buttons route to onClick, which tells them apart by id; bSound, ibplay and
        // bHighlight toggle, and the other four leave this activity.
        this.findViewById(R.id.bHomeButton).setOnClickListener(this);
        this.findViewById(R.id.bSound).setOnClickListener(this);
        this.findViewById(R.id.ibmail).setOnClickListener(this);
        this.findViewById(R.id.ibplay).setOnClickListener(this);
        this.findViewById(R.id.ibstorygames).setOnClickListener(this);
        this.findViewById(R.id.ibhelp).setOnClickListener(this);
        this.findViewById(R.id.bHighlight).setOnClickListener(this);
        //set up gesture detector
        gestureDetector = new GestureDetector(new StoryPlayerGestureListener());
        
        // Only the wrapper is made here; playerStart creates its MediaPlayer later, in onResume.
        videoPlayer = new StoryVideoPlayer(this);
        // Last, so that onDestroy finds the views and the player it stops.
        MollyActivity.restartIfNoEpisode(this);
    }
 
    @Override
    protected void onStop() {
    	Debug.out(TAG, "onStop");
    	super.onStop();
    	logOrientation();
    }

    @Override
    protected void onStart() {
    	Debug.out(TAG, "onStart");
    	super.onStart();
    	logOrientation();
    }
    
    @Override
    protected void onResume() {
    	Debug.out(TAG, "onResume");
        super.onResume();
        logOrientation();
        
        View v = this.findViewById(R.id.txtPlayerCaptions);
		if (v instanceof CaptionTextView) {
			txtPlayerCaptions = (CaptionTextView)v;
		}
        // Starts playback each time the activity comes to the foreground, including the first time
        // after onCreate.
        playerStart();
    }
    
    @Override
    protected void onPause() {
    	Debug.out(TAG, "onPause");
    	super.onPause();
    	// The scene is read before playerStop, because closing the player makes getCurrentScene
    	// return -1.
    	pausedOnScene = getCurrentScene();
    	Debug.out(TAG, "paused on scene #"+pausedOnScene);
    	playerStop();
    }
    
    @Override
    protected void onDestroy() {
    	Debug.out(TAG, "onDestroy");
    	super.onDestroy();
    	// Usually follows onPause, which already stopped the player; close releases only a
    	// non-null player, so this repeat just clears the captions and flags again.
    	playerStop();
    }

    @Override
    protected void onRestart() {
    	Debug.out(TAG, "onRestart");
        super.onRestart();
        logOrientation();
        View v = this.findViewById(R.id.txtPlayerCaptions);
		if (v instanceof CaptionTextView) {
			txtPlayerCaptions = (CaptionTextView)v;
		}
    }

	/**
	 * The media player is made here, with its listeners, before a new surface is attached: on the
	 * first start, and again after close() left it null.
	 */
	private void playerStart() {
		Debug.out(TAG, "playerStart-1");
		// Listeners are attached to each new instance, since every new MediaPlayer starts without
		// them.
		if ( videoPlayer.getMediaPlayer() == null ) {
			Debug.out(TAG, "playerStart-2");
			videoPlayer.init();
			videoPlayer.getMediaPlayer().setOnSeekCompleteListener(this);
			videoPlayer.getMediaPlayer().setOnCompletionListener(this);
			Debug.out(TAG, "playerStart-3");
		}
		//Find display view and init video player surface.

		surfaceView = (SurfaceView)findViewById(R.id.svVideo);
		// setSurface registers the callback whose surfaceCreated loads and prepares the video,
		// which the background path of playScene waits for.
		videoPlayer.setSurface(surfaceView);

		Debug.out(TAG, "playerStart-4");
		
    	// Example: onPause during scene 3 stores 3, so playback resumes at scene 3's videoPosition
    	// and the field goes back to -1 for the next start.
    	if ( pausedOnScene == -1 ) {
    		Debug.out(TAG, "Starting from the first scene");
    		playScene(0);
    		Debug.out(TAG, "playerStart-5");
    	}
    	else {
    		Debug.out(TAG, "Starting from paused scene #"+pausedOnScene);
    		playScene(pausedOnScene);
    		Debug.out(TAG, "playerStart-6");
    		pausedOnScene=-1;
    	}
    	
    	// Caption polling begins 300 ms after playback starts.
    	setCaptionsOn();
    }
	
	private void playerStop() {
		// Reset so the caption of a stale scene is not shown after a restart.
		lastCaptionScene=-1;
    	setCaptionsOff();
    	Debug.out(TAG, "closing video player");
    	videoPlayer.close();
		Debug.out(TAG, "video player closed");
	}

    /**
     * Starts playback at the scene's videoPosition, which seekTo reads as milliseconds. There are
     * three paths. When already prepared, it seeks directly. When a surface exists, playVideo
     * prepares synchronously before the seek. Otherwise a background thread blocks until
     * startVideoPlayback notifies videoReadyNotifier, unless the player was prepared already.
     */
    private void playScene(int _sceneIndex) {
    	Debug.out(TAG, "playScene-1");
    	// _sceneIndex must be a valid index; playerStart passes 0, which needs at least one scene.
    	Scene s = MollyActivity.episode.scenes.get(_sceneIndex);
    	Debug.out(TAG, "playScene-2");
    	// The icons are reset to show sound on and a pause button, because a scene always begins
    	// playing.
    	findViewById(R.id.bSound).setBackgroundResource(R.drawable.soundon);
    	findViewById(R.id.ibplay).setBackgroundResource(R.drawable.bpause);
    	if (!videoPlayer.isReady()) {
    		// hasSurface is set by surfaceCreated; when the surface exists but the player is not
    		// ready, prepare runs here on the calling thread.
    		if ( videoPlayer.hasSurface ) {
    			videoPlayer.playVideo();
    	    	videoPlayer.getMediaPlayer().seekTo(s.videoPosition);
    	    	videoPlayer.getMediaPlayer().start();
    		}
    		else {
    			Debug.out(TAG, "playScene-3");
    			// Wait for the player to become ready before seeking and starting
    			Runnable r = new Runnable() {
        		    public void run() {
        		    	// isPrepared is rechecked under the lock, so a notify sent before the wait
        		    	// is not lost and a spurious wakeup simply waits again.
        		    	synchronized(videoPlayer.videoReadyNotifier) {
        		    		try {
        		    			while (!videoPlayer.isPrepared())
        		    				videoPlayer.videoReadyNotifier.wait();
        						videoPlayer.getMediaPlayer().seekTo(s.videoPosition);
    			    	    	videoPlayer.getMediaPlayer().start();
    			    	    } catch (InterruptedException e) {
    							e.printStackTrace();
    						}
        		    	}
        		    }
    		    };
    		    // A separate thread keeps the caller from blocking while the surface is created
    		    // and the video prepared.
    		    new Thread(r).start();
    		}
    	}
    	else {
    		videoPlayer.getMediaPlayer().seekTo(s.videoPosition);
        	videoPlayer.getMediaPlayer().start();
    	}
    }
    
    /**
     * Only logs; nothing follows a finished seek.
     */
    public void onSeekComplete(MediaPlayer mp) {
    	Debug.out(TAG, "onSeekComplete, current mp pos = "+mp.getCurrentPosition());
    }

	/**
	 * When the video ends, the games screen opens and this activity finishes, which runs onPause
	 * and so playerStop.
	 */
	public void onCompletion(MediaPlayer mp) {
		Intent games = new Intent(this, StoryGamesActivity.class);
    	games.putExtra("episode", "Episode");
    	startActivity(games);
    	finish();
	}

    /**
     * A new Handler replaces the one setCaptionsOff set to null; the first poll runs 300 ms later.
     */
    private void setCaptionsOn() {
    	handlerCaptions = new Handler();
    	handlerCaptions.removeCallbacks(handlerUpdateTimeTask);
		handlerCaptions.postDelayed(handlerUpdateTimeTask, 300);
    }
    
    private void setCaptionsOff() {
    	if ( handlerCaptions != null ) {
    		handlerCaptions.removeCallbacks(handlerUpdateTimeTask);
    		handlerCaptions = null;
    	}
    	// txtPlayerCaptions must be non-null here, and it is set only when the layout view is a
    	// CaptionTextView.
    	txtPlayerCaptions.setText("");
		txtPlayerCaptions.setVisibility(View.GONE);
    }

    /**
     * Runs on every poll tick. Example: while playing inside scene 2 it shows scene 2 and records
     * it; once paused, getCurrentScene returns -1 and scene 2's caption stays; when neither
     * applies, the caption hides.
     */
    private void updateCaptions() {
    	int currentScene = getCurrentScene();
    	if ( currentScene != -1 ) {
    		txtPlayerCaptions.setScene(MollyActivity.episode.scenes.get(currentScene));
    		showCaption(currentScene);
    		lastCaptionScene = currentScene;
    	}
    	else {
    		// getMediaPlayer is non-null while the loop runs, because playerStop removes the loop
    		// before it closes the player.
    		if ( lastCaptionScene != -1 && !videoPlayer.getMediaPlayer().isPlaying() )
    			showCaption(lastCaptionScene);
    		else
    			showCaption(-1);
    	}
    }

    /**
     * Linear scan for the scene whose range holds the position, where a scene runs from its
     * videoPosition up to the next scene's and the last has no end. Example: starts of 0, 5000 and
     * 9000 ms with position 7000 give 1, 12000 gives 2, and a position before the first start
     * gives -1. It also returns -1 whenever there is no player or it is not playing.
     */
    private int getCurrentScene() {
    	int retVal = -1;
    	MediaPlayer mp = videoPlayer.getMediaPlayer();
    	if ( mp!= null && mp.isPlaying() ) {
    		int playerPos = mp.getCurrentPosition();
    		for ( int i=0; i<MollyActivity.episode.scenes.size(); i++ ) {
    			Scene scene = MollyActivity.episode.scenes.get(i);
    			int sceneBegin = scene.videoPosition;
    			
    			if ( i+1 == MollyActivity.episode.scenes.size() ) {
    				if ( playerPos >= sceneBegin ) {
    					retVal = i;
    					break;
    				}
    			}
    			else {
    				Scene nextScene = MollyActivity.episode.scenes.get(i+1);
        			int sceneEnd = nextScene.videoPosition;
        			if ( playerPos >= sceneBegin &&
        					playerPos < sceneEnd ) {
        				retVal = i;
        				break;
        			}
    			}
    		}
    		
    		// The caption view gets the position on every call, even when no scene matches.
    		txtPlayerCaptions.setCurrentPosition(playerPos);
    		
    		String log;
    		if ( retVal > -1 ) {
    			Scene scene = MollyActivity.episode.scenes.get(retVal); 
    			log = String.format("getCurrentScene: playerPos=%d, sceneIndex=%d %s",
    					playerPos, retVal, scene.isSubScene ? "(subscene)" : ""); 
    		}
    		else {
    			log = String.format("getCurrentScene: playerPos=%d, sceneIndex=-1",
    					playerPos);
    		}
    		Debug.out(TAG, log);

    	}
    	return retVal;
    }
    
    /**
     * Skips sub-scenes, so a jump lands on the next main scene; when none is left, the games
     * screen opens as at the end of the video. Example: from scene 1, with scene 2 a sub-scene and
     * scene 3 not, scene 3 plays. Does nothing while not playing, since the scene is then -1.
     */
    private void playNextScene() {
    	int currentScene = getCurrentScene();
    	if ( currentScene != -1 ) {
        	lastCaptionScene = currentScene;
        	// The caption hides at once; the poll loop shows the new scene's caption once the
        	// position reaches it.
        	showCaption(-1);

			while ( true ) {
				if ( currentScene+1 >= MollyActivity.episode.scenes.size() ) {
	        		Intent games = new Intent(this, StoryGamesActivity.class);
	            	games.putExtra("episode", "Episode");
	            	startActivity(games);
	            	finish();
	            	break;
	        	} else {
	        		currentScene++;
	        		Scene s = MollyActivity.episode.scenes.get(currentScene);
	        		if ( s.isSubScene ) continue;
	        		else {
	        			playScene(currentScene);
	        			break;
	        		}
	        	}
			}
    	}
    }
    
    /**
     * Mirrors playNextScene but stops at scene 0: nothing happens from scene 0, and if every
     * earlier scene is a sub-scene the loop reaches 0 and plays nothing.
     */
    private void playPrevScene() {
    	int currentScene = getCurrentScene();
        if ( currentScene != -1 && currentScene > 0 ) {
        	lastCaptionScene = currentScene;
        	showCaption(-1);

			while ( true ) {
        		if ( currentScene <= 0 ) {
            		break;
            	} else {
            		currentScene--;
            		Scene s = MollyActivity.episode.scenes.get(currentScene);
            		if ( s.isSubScene ) continue;
            		else {
            			playScene(currentScene);
            			break;
            		}
            	}
			}
    	}
    }
    
    /**
     * -1, or a scene with blank text, hides the caption view; otherwise setScene hands the scene
     * to the view and shows it.
     */
    private void showCaption(int _sceneIndex) {
    	Debug.out("showCaption("+_sceneIndex+")");
    	if ( _sceneIndex == -1 ) {
    		txtPlayerCaptions.setCaption("");
    		txtPlayerCaptions.setVisibility(View.GONE);
    	} else {
	    	Scene s = MollyActivity.episode.scenes.get(_sceneIndex);
			String caption = s.text.trim();
			if(caption.length()>0) {
				txtPlayerCaptions.setScene(s);
				txtPlayerCaptions.setVisibility(View.VISIBLE);
			}
			else {
				txtPlayerCaptions.setCaption("");
				txtPlayerCaptions.setVisibility(View.GONE);
			}
    	}
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's result is returned, and onFling always yields false.
		return gestureDetector.onTouchEvent(event);
	}
	
	private class StoryPlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// Example: a move from x=400 to x=250 at 300 px/s, drifting little vertically, is
				// a right-to-left swipe of 150 and plays the next scene.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) return false;

				// right to left swipe
				if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					StoryPlayerActivity.this.playNextScene();
				}  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					StoryPlayerActivity.this.playPrevScene();
				}
			} catch (Exception e) {
				// Exceptions from scene changes are logged here rather than passed back to the
				// gesture handling.
				Debug.out(TAG, e.toString());
				e.printStackTrace();
			}
			return false;
		}
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// D-pad left and right act like swipes and are consumed; other keys get the default
		// handling.
		boolean cancel = false;
		if ( keyCode == android.view.KeyEvent.KEYCODE_DPAD_LEFT ) {
			playPrevScene();
			cancel = true;
		}
		else if ( keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT ) {
			playNextScene();
			cancel = true;
		}
		if ( cancel )
			return true;
		else
			return super.onKeyUp(keyCode, event);
	}

	/**
	 * The four navigation buttons each finish this activity, which stops the player through
	 * onPause; the help screen is told it came from the player.
	 */
	public void onClick(View v) {
		if ( v.getId() == R.id.bHomeButton ) {
			finish();

		}
		else if ( v.getId() == R.id.bSound ) {
			toggleVolumeOnOff();
		}
		else if ( v.getId() == R.id.ibplay ) {
			togglePauseOnOff();
		}
		else if ( v.getId() == R.id.bHighlight ){
			toggleHighlightOnOff();
		}
		else if ( v.getId() == R.id.ibmail ) {
			startActivity(new Intent(this, MailActivity.class));
			finish();
		}
		else if ( v.getId() == R.id.ibstorygames ) {
			Intent games = new Intent(this, StoryGamesActivity.class);
        	games.putExtra("episode", "Episode");
        	startActivity(games);
        	finish();
		}
		else if ( v.getId() == R.id.ibhelp ) {
			Intent inHelp = new Intent(this, HelpActivity.class);
			inHelp.putExtra("prevactivity", "storyplayer");
			startActivity(inHelp);
			finish();
		}
	
	}
	
	private void toggleVolumeOnOff() {
		// Any volume other than VOLUME_ON counts as off, so the next tap turns sound on.
		if (videoPlayer.volume == StoryVideoPlayer.VOLUME_ON ) {
			findViewById(R.id.bSound).setBackgroundResource(R.drawable.soundoff);
			videoPlayer.setVolume(StoryVideoPlayer.VOLUME_OFF);
		}
		else {
			findViewById(R.id.bSound).setBackgroundResource(R.drawable.soundon);
			videoPlayer.setVolume(StoryVideoPlayer.VOLUME_ON);
		}
	}

	private void togglePauseOnOff() {
		// Needs a player, which exists between playerStart and playerStop; while paused,
		// updateCaptions keeps the last scene's caption.
		if (videoPlayer.getMediaPlayer().isPlaying()) {
			findViewById(R.id.ibplay).setBackgroundResource(R.drawable.bplay);
			videoPlayer.getMediaPlayer().pause();
		}
		else {
			findViewById(R.id.ibplay).setBackgroundResource(R.drawable.bpause);
			videoPlayer.getMediaPlayer().start();
		}
	}

	private void toggleHighlightOnOff() {
		if (txtPlayerCaptions.getHighlightEnabled()) {
			findViewById(R.id.bHighlight).setBackgroundResource(R.drawable.highlight_off);
			txtPlayerCaptions.setHighlightEnabled(false);
		}
		else {
			findViewById(R.id.bHighlight).setBackgroundResource(R.drawable.highlight_on);
			txtPlayerCaptions.setHighlightEnabled(true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Debug.out(TAG, "onConfigurationChanged: newConfig="+newConfig.toString());
		super.onConfigurationChanged(newConfig);
		logOrientation();
		// Only the caption reference is read again; the layout is not inflated again here, so the
		// same view is found.
		View v = this.findViewById(R.id.txtPlayerCaptions);
		if (v instanceof CaptionTextView) {
			txtPlayerCaptions = (CaptionTextView)v;
		}
	}
}

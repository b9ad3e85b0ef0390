/*
 * Wraps one MediaPlayer and the SurfaceView it draws into, and reports when the video is ready to
 * play. init creates the player and close releases it and clears the readiness flags, so
 * getMediaPlayer returns null after close until the next init. setSurface registers this object as
 * the surface callback, and surfaceCreated then loads the video, attaches the display and prepares
 * it synchronously. onPrepared marks the player ready and wakes threads waiting on
 * videoReadyNotifier, and isReady also needs a known video size from onVideoSizeChanged.
 */
package com.pelsaRex.lib;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class StoryVideoPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {
	private MediaPlayer player;
	private SurfaceHolder holder;
	private SurfaceView surface;
    /**
     * Lock and condition for threads waiting until isPrepared turns true; startVideoPlayback calls
     * notifyAll on it.
     */
    public Object videoReadyNotifier = new Object();
    /**
     * True from surfaceCreated until surfaceDestroyed.
     */
    public boolean hasSurface = false;

    private static final String TAG="VIDEO";

    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Both flags are cleared by doCleanUp on close, and isReady needs both set.
     */
    private boolean mIsVideoSizeKnown = false;
    private boolean mIsVideoReadyToBePlayed = false;
    
    /**
     * Gain for both channels in MediaPlayer.setVolume, where 1.0 is full and 0.0 is silent.
     */
    public static float VOLUME_ON = 1.0f;
    public static float VOLUME_OFF = 0.0f;
    public float volume = VOLUME_ON;
    
    private Context context;
    
    public StoryVideoPlayer(Context _context) {
    	context = _context;
    }

    public void init() {
    	Debug.out(TAG, "init");
    	player = new MediaPlayer();
    }
    
    public void close() {
    	Debug.out(TAG, "close");
    	releaseMediaPlayer();
        doCleanUp();
    }

    public MediaPlayer getMediaPlayer() {
    	return player;
    }
    
    public void setSurface(SurfaceView _surface) {
    	Debug.out(TAG, "setSurface");
    	surface = _surface;
    	surface.setBackgroundColor(Color.TRANSPARENT);
        holder = surface.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    
    public void setVideo(MediaPlayer _player) throws IllegalArgumentException, IllegalStateException, IOException {
		// A raw resource named sc00 in this package takes precedence; getIdentifier returns 0 when
		// there is none, and then the episode's movie path is used.
		int movieId = context.getResources().getIdentifier("sc00", "raw", context.getPackageName());
		if ( movieId != 0 ) {
			Uri uri=Uri.parse("android.resource://" + context.getPackageName() + "/" + movieId);
			_player.setDataSource(context, uri);
		}else {
			_player.setDataSource(MollyActivity.episode.getMoviePath());
		}
    }
    
    public void playVideo() {
    	Debug.out(TAG, "playVideo");
        try {
        	setVideo(player);
        	// Data source and display are set before the blocking prepare, as MediaPlayer
        	// requires; any failure is logged and the player stays unprepared.
        	player.setDisplay(holder);
        	player.prepare();
            player.setOnBufferingUpdateListener(this);
            player.setOnPreparedListener(this);
            player.setScreenOnWhilePlaying(true);
            player.setOnVideoSizeChangedListener(this);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            setVolume(VOLUME_ON);
        } catch (Exception e) {
            Debug.out(TAG, e.toString());
            e.printStackTrace();
        }
    }
    
    /**
     * Needs a player from init; the field keeps the value so the activity's toggle can read it.
     */
    public void setVolume(float _volume) {
    	volume = _volume;
    	player.setVolume(volume, volume);
    }

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Debug.out(TAG, "onBufferingUpdate: "+percent+"%");
		
	}

	public void onCompletion(MediaPlayer mp) {
		Debug.out(TAG, "onCompletion");
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Debug.out(TAG, "onVideoSizeChanged: width="+width+", height="+height);
		// A zero dimension is ignored, leaving the size unknown and isReady false.
		if (width == 0 || height == 0) {
			Debug.out(TAG, "invalid video width(" + width + ") or height(" + height + ")");
			return;
		}
		
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;
	}

	public void onPrepared(MediaPlayer mediaplayer) {
		Debug.out(TAG, "onPrepared");
		mIsVideoReadyToBePlayed = true;
		startVideoPlayback();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Debug.out(TAG, "surfaceChanged: format="+format+", width="+width+", height="+height);
		// The surface's own size is stored and fixed as the buffer size, replacing any size from
		// onVideoSizeChanged.
		mVideoWidth = width;
        mVideoHeight = height;
		holder.setFixedSize(mVideoWidth, mVideoHeight);
	}

	public void surfaceCreated(SurfaceHolder surfaceholder) {
		Debug.out(TAG, "surfaceCreated");
		hasSurface = true;
		
		playVideo();
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Debug.out(TAG, "surfaceDestroyed");
		hasSurface = false;
		
	}

	private void releaseMediaPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void doCleanUp() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
    }

    private void startVideoPlayback() {
    	Debug.out(TAG, "startVideoPlayback");
        // Fixes the buffer to the last known size before waking the waiters.
        holder.setFixedSize(mVideoWidth, mVideoHeight);
        // Wake up every thread waiting for the video to become ready, also one left waiting by an
        // earlier pause
        synchronized(videoReadyNotifier) {
    		videoReadyNotifier.notifyAll();
    	}
    }
    
    /**
     * Needs both preparation and a nonzero video size, so playScene seeks directly only when both
     * are known.
     */
    public boolean isReady() {
    	return (mIsVideoReadyToBePlayed && mIsVideoSizeKnown);
    }
    
    /**
     * Set before startVideoPlayback notifies, so a thread that comes late does not wait for it.
     */
    public boolean isPrepared() {
    	return mIsVideoReadyToBePlayed;
    }
}

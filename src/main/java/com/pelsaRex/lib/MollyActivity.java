package com.pelsaRex.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;

public abstract class MollyActivity extends Activity
{
	public static Episode episode = null;
	
	private Thread unpackerThread = null;
	
	/**
	 * Only the first instance creates the episode. Later subclasses reuse it, whatever number they
	 * pass.
	 */
	public MollyActivity(String _episodeNum)
	{
		if (episode == null)
        {
        	episode = new Episode(_episodeNum);
        }
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	setContentView(R.layout.loading);
    }
    
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reset the front end view
		setContentView(R.layout.loading);
	}
    
    public void onStart()
    {
        super.onStart();
        
        // Check if we should skip the about screen on startup
        SharedPreferences sp = getSharedPreferences("mmPrefs", MODE_PRIVATE);
        boolean skipAbout = sp.getBoolean("skipAbout", false);
        
        // Intent to be executed at the end of this method
        final Intent intent;
        
        if (skipAbout)
        {
        	intent = new Intent(MollyActivity.this, MainEpisodeActivity.class);
        }
        else
        {
        	intent = new Intent(MollyActivity.this, AboutActivity.class);
        }
    	
        // Unpacking runs off the main thread so the loading layout stays responsive. Folders are
        // made before assets are unpacked and loaded, and the next screen starts only after
        // loading. A later onStart, after the user left and came back, starts no second thread.
        if (unpackerThread != null)
        	return;
        unpackerThread = new Thread() {
        	public void run() {
        		String state = Environment.getExternalStorageState();
        		// Fallback when external storage is not mounted.
        		String location = "/media";
        		if (Environment.MEDIA_MOUNTED.equals(state)) {
        			location = Environment.getExternalStorageDirectory().getPath();
        		}
        		episode.makeEpisodeFolders(location);
				episode.unpackAssets(getBaseContext(), true);
				episode.load();
				startActivity(intent);
				// Finishing removes the loading screen from the back stack.
				finish();
			}
		};
		unpackerThread.start();
    }
    
    /**
     * A screen restored after the process was killed finds no episode: it restarts the task from the
     * app's launcher, which loads the episode, and closes. Returns true when it did.
     */
    public static boolean restartIfNoEpisode(Activity p_screen)
    {
    	if (episode != null)
    		return false;
    	Intent launch = p_screen.getPackageManager().getLaunchIntentForPackage(p_screen.getPackageName());
    	p_screen.startActivity(Intent.makeRestartActivityTask(launch.getComponent()));
    	p_screen.finish();
    	return true;
    }
}

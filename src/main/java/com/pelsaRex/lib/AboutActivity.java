/*
 * Shows a full-screen about page whose three buttons each save a "skipAbout" flag in the "mmPrefs"
 * preferences, then open MainEpisodeActivity and close this page. The "bDont" button stores true,
 * while the home and close buttons store false. Clicks on any other view write nothing.
 */
package com.pelsaRex.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.pelsaRex.ep22.R;

public class AboutActivity extends Activity implements OnClickListener {
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which is why this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
       		         WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.about);
        
        findViewById(R.id.bHomeButton).setOnClickListener(this);
        findViewById(R.id.bDont).setOnClickListener(this);
        findViewById(R.id.bClose).setOnClickListener(this);
    }
    
    public void onClick(View v) {
    	// Mode 0 is MODE_PRIVATE, so the file is only visible to this app.
    	SharedPreferences settings = getSharedPreferences("mmPrefs", 0);
    	SharedPreferences.Editor editor = settings.edit();
    	
    	if(v.getId() == R.id.bDont) {
    		editor.putBoolean("skipAbout", true);
            // commit writes the flag synchronously, so it is on disk before the next activity
            // starts.
            editor.commit();
            Intent mmPage01 = new Intent(this, MainEpisodeActivity.class);
            startActivity(mmPage01);
            // Finishing removes this page from the back stack, so Back from the main screen does
            // not come back here.
            finish();
    		return;
    	}
    	
    	if(v.getId() == R.id.bHomeButton ||
    	   v.getId() == R.id.bClose) {
    		editor.putBoolean("skipAbout", false);
            editor.commit();
            Intent mmPage01 = new Intent(this, MainEpisodeActivity.class);
            startActivity(mmPage01);
            finish();
    		return;
    	}
    }
}

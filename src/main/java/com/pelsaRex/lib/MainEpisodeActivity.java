/*
 * Shows the loaded episode's title and routes taps to the player, mail, games and help screens. It
 * stays open beneath each screen it starts, so back returns here. It rebuilds its layout when the
 * configuration changes.
 */
package com.pelsaRex.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class MainEpisodeActivity extends Activity implements View.OnClickListener
{
	@Override
	public void onCreate(Bundle icicle)
	{
		// Full screen without a title bar
		super.onCreate(icicle);
		// If the shared episode is gone, the app is relaunched and this screen closes. Returning
		// here keeps initView from reading a null episode.
		if (MollyActivity.restartIfNoEpisode(this)) return;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initView();
	}

	private void initView ()
	{
		setContentView(R.layout.main);

		TextView tEpisode = (TextView)this.findViewById(R.id.tvEpisode);
		// A title of Rain shows as play ''Rain'', with two single quotes on each side.
		tEpisode.setText("play ''" + MollyActivity.episode.title + "''" );
        findViewById(R.id.iMollyMain).setOnClickListener(this);
        findViewById(R.id.bplay).setOnClickListener(this);
        findViewById(R.id.ibmail).setOnClickListener(this);
        findViewById(R.id.ibplay).setOnClickListener(this);
        findViewById(R.id.ibstorygames).setOnClickListener(this);
        findViewById(R.id.ibhelp).setOnClickListener(this);
	}
	
	/**
	 * setContentView inside initView replaces every view, so initView also reattaches all the
	 * listeners.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reinitialize the front end view
        initView();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.iMollyMain || v.getId() == R.id.bplay ||
			v.getId() == R.id.ibplay) { 
			startActivity(new Intent(this, StoryPlayerActivity.class));
		} else if (v.getId() == R.id.ibmail) {
			startActivity(new Intent(this, MailActivity.class));
		} else if (v.getId() == R.id.ibstorygames) {
			Intent intentObj = new Intent(this, StoryGamesActivity.class);
			intentObj.putExtra("episode", "Episode");
			startActivity(intentObj); 
		} else if (v.getId() == R.id.ibhelp) { 
			startActivity(new Intent(this, HelpActivity.class));
		}
	}

}

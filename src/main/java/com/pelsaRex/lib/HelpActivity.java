/*
 * Shows a fullscreen help page whose buttons go home or open the story player, mail or story games
 * screen. Each button except Home starts its screen and then finishes this one, so the help page
 * is not left on the back stack.
 */
package com.pelsaRex.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class HelpActivity  extends Activity implements View.OnClickListener 
{

	@Override
	public void onCreate(Bundle savedInstanceState) 
    {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window	l_win	= getWindow();
        l_win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.help);
        findViewById(R.id.bHomeButton).setOnClickListener(this);
		findViewById(R.id.ibmail).setOnClickListener(this);
		findViewById(R.id.ibplay).setOnClickListener(this);		
		findViewById(R.id.ibstorygames).setOnClickListener(this);

    }
	@Override
	public void onClick(View p_view) 
	{
		if ( p_view.getId() == R.id.bHomeButton)
			finish();
		else if (p_view.getId() == R.id.ibplay) 
		{
			Intent intent = new Intent(this, StoryPlayerActivity.class);
	        startActivity(intent);
	        finish();
	    }
	    else if (p_view.getId() == R.id.ibmail) 
	    {
	        startActivity(new Intent(this, MailActivity.class));
	        finish();
	    }
	    else if (p_view.getId() == R.id.ibstorygames)
	    {
			Intent intent = new Intent(this, StoryGamesActivity.class);
			// Passes the same "episode" extra value as the fun facts screen does.
			intent.putExtra("episode", "Episode");
	        startActivity(intent);
	        finish();
			
		}
	}
}

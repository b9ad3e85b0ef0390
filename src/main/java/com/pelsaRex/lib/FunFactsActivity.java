/*
 * Shows up to five fun facts for the current episode, each a text file in the episode's funfacts
 * folder shown in a fixed text-and-image slot, and plays each fact's matching mp3. On start it
 * auto-plays the facts in order, chaining through onCompletion; once auto-play ends, tapping a
 * slot plays that one fact. playAll, playing, currentActivity and mp are shared by onCreate,
 * onClick, onCompletion and onPause, and setGlow highlights the slot that is playing. The bottom
 * buttons open other screens and finish this one.
 */
package com.pelsaRex.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

public class FunFactsActivity  extends Activity 
							   implements 	View.OnClickListener, 
							   				MediaPlayer.OnCompletionListener 
{
	
	/**
	 * Holds the latest player: playShot creates a new one for each fact, and onCompletion or
	 * onPause releases it.
	 */
	private MediaPlayer		mp;
	
	private Vector<FunFact> 	funFacts;
	
	private Boolean	playAll;
	private Boolean	playing;
	
	/**
	 * Zero-based index into funFacts of the fact playing or last played; set to -1 once auto-play
	 * runs out.
	 */
	private int		currentActivity;
	
	/**
	 * Matches the five layout slots img01/tvActivity1 through img05/tvActivity5.
	 */
	private static final int         MAX_FUN_FACTS  = 5;
	
	/**
	 * Paths and views for one shown fact; audioFile is textFile with .mp3 in place of .txt.
	 */
	private class FunFact
	{
		String	audioFile;
		String	textFile;
		ImageView img;
		TextView view;
		String text;
	}
	
	private static final String TAG	= "FUN";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Returns before any layout or state setup when there is no episode.
        if (MollyActivity.restartIfNoEpisode(this)) return;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window	l_win	= getWindow();
        l_win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        
        setContentView(R.layout.funfacts);
        
        // Auto-play starts from the first fact, and ends at once when it cannot play.
        playAll				= true;
        currentActivity		= 0;
        
        // Must run before playShot, which indexes the funFacts list built here.
        initView ();

        playing			= false;

        if ( playAll )
        	playAll = playShot ( currentActivity );

    }
	
	private void initView() 
	{
		funFacts			= new Vector<FunFact>();
		int                      i;
		
		TextView 				l_title	= (TextView) findViewById(R.id.tStoryTitle);
		l_title.setText(MollyActivity.episode.title);
		
		ArrayList<String>		facts	= new ArrayList<String>();
		
		File					home  	= new File(MollyActivity.episode.getStoragePath()+ "/funfacts/");
	   	// listFiles gives null when the folder is missing, which leaves facts empty and hides all
	   	// five slots.
	   	File                   	list[]	= home.listFiles();
        
        if(list != null && list.length>0)
       	{
           	for( i=0 ;i<list.length;i++)
           	{
           		String name = list[i].getName();
           		
           		if ( name.contains(".txt"))
           		{
           			// Drops the last four characters to get the base name, so "01_sun.txt" becomes
           			// "01_sun".
           			name	= name.substring(0, name.length() - 4);
           			facts.add(name);
           		}
           	}
           	
        	// Slot order is the sorted text order of the base names, so "10" sorts before "2".
        	Collections.sort(facts);
        }
        
        // i is the one-based slot number; filling stops at five slots, at the end of the list, or
        // at the first fact whose text file is gone.
        i = 1;
        boolean done = facts.size() == 0;
        
        while ( !done && (i <= MAX_FUN_FACTS) && (i <= facts.size()) ) 
        {
        	String path = MollyActivity.episode.getStoragePath()+ "/funfacts/" + 
			             facts.get(i - 1);
        	if ( (new File(path + ".txt")).exists() ) 
        	{
        		FunFact l_ff = new FunFact();
        		l_ff.audioFile	= path + ".mp3";
        		l_ff.textFile	= path + ".txt";
        		l_ff.text       = Utilities.readTxtFile(l_ff.textFile);
        		
        		switch (i) 
        		{
        		case 1:
        			l_ff.img			= (ImageView) findViewById(R.id.img01);
        			l_ff.view			= (TextView) findViewById(R.id.tvActivity1);
        			break;
        		case 2:
        			l_ff.img			= (ImageView) findViewById(R.id.img02);
        			l_ff.view			= (TextView) findViewById(R.id.tvActivity2);
        			break;
        		case 3:
        			l_ff.img			= (ImageView) findViewById(R.id.img03);
        			l_ff.view			= (TextView) findViewById(R.id.tvActivity3);
        			break;
        		case 4:
        			l_ff.img			= (ImageView) findViewById(R.id.img04);
        			l_ff.view			= (TextView) findViewById(R.id.tvActivity4);
        			break;
        		case 5:
        			l_ff.img			= (ImageView) findViewById(R.id.img05);
        			l_ff.view			= (TextView) findViewById(R.id.tvActivity5);
        			break;
        		}
        		// Set tags for view and img
        		l_ff.view.setTag(new Integer((i - 1)));
        		
        		l_ff.view.setText(l_ff.text);
        		l_ff.view.setVisibility(View.VISIBLE);
        		l_ff.view.setOnClickListener(this);
        		
        		l_ff.img.setVisibility(View.VISIBLE);
        		l_ff.img.setOnClickListener(this);
        		
        		l_ff.img.setTag(new Integer((i - 1)));

        		funFacts.add(l_ff);

        		i++;
        	} 
        	else
        	{
        		done = true;
        	}
        }
        // Hides every unfilled slot; with three facts i ends at 4, so slots 4 and 5 are hidden.
        while ( i <= MAX_FUN_FACTS )
        {
        	switch ( i )
        	{
        	case 1:
        		findViewById(R.id.img01).setVisibility(View.GONE);
        		findViewById(R.id.tvActivity1).setVisibility(View.GONE);
        		break;
        	case 2:
        		findViewById(R.id.img02).setVisibility(View.GONE);
        		findViewById(R.id.tvActivity2).setVisibility(View.GONE);
        		break;
        	case 3:
        		findViewById(R.id.img03).setVisibility(View.GONE);
        		findViewById(R.id.tvActivity3).setVisibility(View.GONE);
        		break;
        	case 4:
        		findViewById(R.id.img04).setVisibility(View.GONE);
        		findViewById(R.id.tvActivity4).setVisibility(View.GONE);
        		break;
        	case 5:
        		findViewById(R.id.img05).setVisibility(View.GONE);
        		findViewById(R.id.tvActivity5).setVisibility(View.GONE);
        		break;
        	}
        	i++;
        }
        
        
        findViewById(R.id.bHomeButton).setOnClickListener(this);
		findViewById(R.id.ibmail).setOnClickListener(this);
		findViewById(R.id.ibplay).setOnClickListener(this);		
		findViewById(R.id.ibstorygames).setOnClickListener(this);
		findViewById(R.id.ibhelp).setOnClickListener(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		// Inflating the layout again builds fresh views and a fresh funFacts list, so the glow of
		// a playing fact has to be set again.
		setContentView(R.layout.funfacts);
        initView ();
        
        if ( playing )
        	    setGlow ( currentActivity, true );
	}
	
	@Override
	public void onClick(View p_view) 
	{
		// Each navigation branch starts its screen and then finishes this one; Home only finishes.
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
			intent.putExtra("episode", "Episode");
	        startActivity(intent);
	        finish();
			
		}
	    else if (p_view.getId() == R.id.ibhelp) 
	    {
	        startActivity(new Intent(this, HelpActivity.class));

	        finish();
	    }
		else if ((p_view.getId() == R.id.img01)   	|| 
				 (p_view.getId() == R.id.tvActivity1)	||
				 (p_view.getId() == R.id.img02)   	|| 
				 (p_view.getId() == R.id.tvActivity2)	||
				 (p_view.getId() == R.id.img03) 	|| 
				 (p_view.getId() == R.id.tvActivity3)	||
				 (p_view.getId() == R.id.img04) 	|| 
				 (p_view.getId() == R.id.tvActivity4)	||
				 (p_view.getId() == R.id.img05) 	|| 
				 (p_view.getId() == R.id.tvActivity5)	)
		{
			
			// if in auto-play mode ignore touch event
			
			if ( !playAll && !playing )
			{
			    // Taps are also ignored while a single fact is playing, so one tap cannot start a
			    // second player.
			    Integer	l_index	= (Integer) p_view.getTag();
			    
			    playShot ( l_index );
			}
		}
		
	}
	
	@Override
	public void onCompletion(MediaPlayer p_mp) 
	{
		// The mp field still points to this released player.
		if ( p_mp != null )
			p_mp.release();
		
		playing	= false;
		setGlow ( currentActivity, false );

		if ( playAll )
		{
			// Waits one second before the next fact; the wait blocks the thread that delivers the
			// callback.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		
			currentActivity++;
			// Past the last fact, or when the next fact cannot play, playShot returns false, which
			// ends auto-play and leaves no slot current (-1), so taps take over.
			if ( !playShot ( currentActivity ) )
			{
				playAll					= false;
				currentActivity			= -1;
			}
		}
	}
	
	@Override
	protected void onPause()
	{
		// The field keeps the released player reference. It sends no completion, so auto-play
		// ends and taps work on return.
		if ( mp != null )
			mp.release();
		playing	= false;
		playAll	= false;
		setGlow ( currentActivity, false );
		
		super.onPause();
	}
	
	/**
	 * Returns true when the index is in range and its audio file exists and prepares. Errors from
	 * setDataSource are only logged, since prepare then fails too. An out-of-range index returns
	 * false, which ends auto-play.
	 */
	private boolean playShot(int p_index) 
	{
		boolean success	= false;
		
		// Cleared first so that any failure below leaves playing false.
		playing	= false;
		
		if ( p_index >= 0 && p_index < funFacts.size() )
		{			
			FunFact ff = funFacts.get(p_index);
	    		        
			// A missing mp3 returns false without creating a player.
			if ( (new File(ff.audioFile)).exists() ) 
			{
			    // Create Media Player
				success	= true;
				
			    mp = new MediaPlayer();
			    //      Register OnCompletion Listener
			    mp.setOnCompletionListener(this);
				try {
				    // Set Data Source
					mp.setDataSource(ff.audioFile);
				} 
				catch (IllegalArgumentException e) 
				{
					Debug.out(TAG, e.toString());
					e.printStackTrace();
				}
				catch (IllegalStateException e) 
				{
					Debug.out(TAG, e.toString());
					e.printStackTrace();
				} catch (IOException e) {
					Debug.out(TAG, e.toString());
					e.printStackTrace();
				}
				try {
					    // Prepare 
					mp.prepare();
				} 
				catch (IllegalStateException e) 
				{
					Debug.out(TAG, e.toString());
					e.printStackTrace();
					// Releases the unprepared player and returns false, leaving playing false and
					// no glow set.
					mp.release();
					return false;
				} catch (IOException e) {
					Debug.out(TAG, e.toString());
					e.printStackTrace();
					mp.release();
					return false;
				}
				    
				// Start Media Player
				mp.start();
				
				playing				= true;
				// Recorded so onCompletion can clear this glow and step on to the next index.
				currentActivity		= p_index;
				setGlow ( p_index, true );
			}
	    }
		return ( success );
	}
	
	private void setGlow ( int p_index, boolean p_checked )
	{
		// Indices 0 to 4 map to tvActivity1 to tvActivity5; any other index, such as -1, changes
		// nothing. The background is an opaque color when set and 0, fully transparent, when
		// cleared.
		TextView	l_act;
		
		switch ( p_index )
		{
		case 0:
			l_act	= (TextView) findViewById(R.id.tvActivity1);
			l_act.setBackgroundColor(p_checked ? 0xfff791c1 :  0 );
			break;
		case 1:
			l_act	= (TextView) findViewById(R.id.tvActivity2);
			l_act.setBackgroundColor(p_checked ? 0xfff791c1 :  0 );
			break;
		case 2:
			l_act	= (TextView) findViewById(R.id.tvActivity3);
			l_act.setBackgroundColor(p_checked ? 0xfff791c1 :  0 );
			break;
		case 3:
			l_act	= (TextView) findViewById(R.id.tvActivity4);
			l_act.setBackgroundColor(p_checked ? 0xfff791c1 :  0 );
			break;
		case 4:
			l_act	= (TextView) findViewById(R.id.tvActivity5);
			l_act.setBackgroundColor(p_checked ? 0xfff791c1 :  0 );
			break;
		}
	}
}

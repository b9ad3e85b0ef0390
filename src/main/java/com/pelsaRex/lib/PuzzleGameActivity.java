/*
 * Runs a puzzle screen whose PuzzleView is built from a puzzle id and a level and sits as the
 * first child of the inflated puzzlegame frame. The level buttons rebuild that view at level 1, 2
 * or 3 and move the highlight. Previous and next swap the puzzle id between "1" and "2" and keep
 * the level. The fields carry this state between handlers. On a configuration change the same
 * PuzzleView is moved into a freshly inflated frame with freeze set meanwhile, so it is not
 * rebuilt.
 */
package com.pelsaRex.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

public class PuzzleGameActivity extends Activity implements View.OnClickListener
{
	/**
	 * Current puzzle view; every level or puzzle change swaps in a new one at index 0 of lout.
	 */
	private PuzzleView puzzleView;
	/**
	 * Only 1, 2 or 3 is ever assigned.
	 */
	private int level;
	private String puzzle;
	/**
	 * Frame set as content; it is replaced on each configuration change.
	 */
	private FrameLayout lout;
	
	@Override
	public void onCreate(Bundle icicle)
	{
		// Full screen without a title bar
		super.onCreate(icicle);
		// Stops here when the shared episode is missing, since its title is read below.
		if (MollyActivity.restartIfNoEpisode(this)) return;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        //	get puzzle from intent
		puzzle = "1";
		// When the intent carries extras, its "puzzle" string replaces the default.
		Bundle extras = getIntent().getExtras();
		if(extras !=null)
		{
			puzzle = extras.getString("puzzle");
		}
		//	set puzzle level
		level = 1;
		
		LayoutInflater inflater = getLayoutInflater();
		lout = (FrameLayout)inflater.inflate(R.layout.puzzlegame, null);

        //	create puzzle view
		puzzleView = new PuzzleView(this, puzzle, level);
		// Index 0 makes the puzzle the first child, so the FrameLayout draws it beneath the
		// layout's buttons.
		lout.addView(puzzleView, 0);

		setContentView(lout);

        //	highlight level 1 and insert page title
		ImageButton b1 = (ImageButton)findViewById(R.id.ibLevel1);
        // Level starts at 1, so its button is lit, and the other two keep the layout's
        // backgrounds.
        b1.setBackgroundResource(R.drawable.b1on);
        TextView tStoryName = (TextView)this.findViewById(R.id.tStoryTitle);
        tStoryName.setText(MollyActivity.episode.title);

        //	set button click callbacks
        findViewById(R.id.bHomeButton).setOnClickListener(this);
        findViewById(R.id.ibmail).setOnClickListener(this);
        findViewById(R.id.ibplay).setOnClickListener(this);
        findViewById(R.id.ibstorygames).setOnClickListener(this);
        findViewById(R.id.ibhelp).setOnClickListener(this);
        findViewById(R.id.ibLevel1).setOnClickListener(this);
        findViewById(R.id.ibLevel2).setOnClickListener(this);
        findViewById(R.id.ibLevel3).setOnClickListener(this);
        findViewById(R.id.bprev).setOnClickListener(this);
        findViewById(R.id.bnext).setOnClickListener(this);
	}
	
	/**
	 * Each level button throws away the current puzzle view and builds a new one, so any progress
	 * on it is lost. The home, player, mail and games buttons close this screen after acting.
	 */
	public void onClick(View v) {
		//	check button pressed
		if (v.getId() == R.id.ibLevel1) {
				
			//	clear puzzle view
			lout.removeView(puzzleView);
			
			//	reset puzzle level
			level = 1;

	        //	create puzzle view
			puzzleView = new PuzzleView(this, puzzle, level);
			lout.addView(puzzleView, 0);
			
			//	update level buttons
			ImageButton b1 = (ImageButton)findViewById(R.id.ibLevel1);
	        // Exactly one level button shows its on image after any level tap.
	        b1.setBackgroundResource(R.drawable.b1on);
			ImageButton b2 = (ImageButton)findViewById(R.id.ibLevel2);
	        b2.setBackgroundResource(R.drawable.b2off);
			ImageButton b3 = (ImageButton)findViewById(R.id.ibLevel3);
	        b3.setBackgroundResource(R.drawable.b3off);
		}
		else if (v.getId() == R.id.ibLevel2) {
				
			//	clear puzzle view
			lout.removeView(puzzleView);
			
			//	reset puzzle level
			level = 2;

	        //	create puzzle view
			puzzleView = new PuzzleView(this, puzzle, level);
			lout.addView(puzzleView, 0);
			
			//	update level buttons
			ImageButton b1 = (ImageButton)findViewById(R.id.ibLevel1);
	        b1.setBackgroundResource(R.drawable.b1off);
			ImageButton b2 = (ImageButton)findViewById(R.id.ibLevel2);
	        b2.setBackgroundResource(R.drawable.b2on);
			ImageButton b3 = (ImageButton)findViewById(R.id.ibLevel3);
	        b3.setBackgroundResource(R.drawable.b3off);
		}
		else if (v.getId() == R.id.ibLevel3) {
				
			//	clear puzzle view
			lout.removeView(puzzleView);
			
			//	reset puzzle level
			level = 3;

	        //	create puzzle view
			puzzleView = new PuzzleView(this, puzzle, level);
			lout.addView(puzzleView, 0);
			
			//	update level buttons
			ImageButton b1 = (ImageButton)findViewById(R.id.ibLevel1);
	        b1.setBackgroundResource(R.drawable.b1off);
			ImageButton b2 = (ImageButton)findViewById(R.id.ibLevel2);
	        b2.setBackgroundResource(R.drawable.b2off);
			ImageButton b3 = (ImageButton)findViewById(R.id.ibLevel3);
	        b3.setBackgroundResource(R.drawable.b3on);
		}
		else if (v.getId() == R.id.bprev) {
			//	select previous puzzle
			if (puzzle.compareTo("2") == 0) {
				puzzle = "1";
			} else {
				puzzle = "2";
			}
				
			//	clear puzzle view
			lout.removeView(puzzleView);

	        //	create puzzle view
			puzzleView = new PuzzleView(this, puzzle, level);
			lout.addView(puzzleView, 0);
		}
		else if (v.getId() == R.id.bnext) {
			//	select next puzzle
			if (puzzle.compareTo("1") == 0) {
				puzzle = "2";
			} else {
				puzzle = "1";
			}
				
			//	clear puzzle view
			lout.removeView(puzzleView);

	        //	create puzzle view
			puzzleView = new PuzzleView(this, puzzle, level);
			lout.addView(puzzleView, 0);
		}
		else if (v.getId() == R.id.bHomeButton) {
			finish();
		}
		else if (v.getId() == R.id.ibplay) { 
			startActivity(new Intent(this, StoryPlayerActivity.class));
			finish();
		}
		else if (v.getId() == R.id.ibmail) { 
			startActivity(new Intent(this, MailActivity.class));
			finish();
		} else if (v.getId() == R.id.ibstorygames) {
			Intent intentObj = new Intent(this, StoryGamesActivity.class);
			intentObj.putExtra("episode", "Episode");
			startActivity(intentObj); 
			finish();
		} else if (v.getId() == R.id.ibhelp) { 
			// Help is the only screen started without finishing this one, so back returns to the
			// puzzle.
			startActivity(new Intent(this, HelpActivity.class));
		}
	}	
	

	/**
	 * Keeps the existing PuzzleView across a handled change such as rotation rather than
	 * rebuilding it. freeze stays true from before the move until the view is back in the new
	 * layout.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		//	freeze the puzzle process...
		puzzleView.freeze = true;
		super.onConfigurationChanged(newConfig);
		Debug.out("Level: " + Integer.toString(level));
		//	clear everything
		lout.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		lout = (FrameLayout)inflater.inflate(R.layout.puzzlegame, null);
		//	put puzzle into formatted view
		lout.addView(puzzleView, 0);
		//	set the newly formatted view as the front end
		setContentView(lout);

        //	highlight the current level and insert page title
		ImageButton bLevel = (ImageButton)findViewById(level == 1 ? R.id.ibLevel1 : level == 2 ? R.id.ibLevel2 : R.id.ibLevel3);
        bLevel.setBackgroundResource(level == 1 ? R.drawable.b1on : level == 2 ? R.drawable.b2on : R.drawable.b3on);
        TextView tStoryName = (TextView)this.findViewById(R.id.tStoryTitle);
        tStoryName.setText(MollyActivity.episode.title);

        //	set button click callbacks
        findViewById(R.id.bHomeButton).setOnClickListener(this);
        findViewById(R.id.ibmail).setOnClickListener(this);
        findViewById(R.id.ibplay).setOnClickListener(this);
        findViewById(R.id.ibstorygames).setOnClickListener(this);
        findViewById(R.id.ibhelp).setOnClickListener(this);
        findViewById(R.id.ibLevel1).setOnClickListener(this);
        findViewById(R.id.ibLevel2).setOnClickListener(this);
        findViewById(R.id.ibLevel3).setOnClickListener(this);
        findViewById(R.id.bprev).setOnClickListener(this);
        findViewById(R.id.bnext).setOnClickListener(this);

		//	resume puzzle process
		puzzleView.freeze = false;		
	}
}

/*
 * Shows a full-screen games menu for the current episode, with the episode title, two puzzle
 * thumbnails loaded from its storage folder and a bundled activity image. A tap on the play, mail,
 * help, activity, fun-facts or either puzzle button starts the matching screen and finishes this
 * one, while the home button only finishes it. Both puzzle buttons open the same puzzle screen and
 * pass an extra that says which puzzle to show. The episode comes from a static field on
 * MollyActivity, and onCreate stops early when MollyActivity.restartIfNoEpisode returns true.
 */
package com.pelsaRex.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class StoryGamesActivity extends Activity implements OnClickListener {

	Intent inPlayer;
	
	int currIndex;
	ArrayList<String> episodeList;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here, before setContentView, means the view lookups that read
        // MollyActivity.episode never run when that call returns true.
        if (MollyActivity.restartIfNoEpisode(this)) return;
        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            	WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.storygames);
        
        // This runs after setContentView because it looks up views in the inflated layout.
        setButtonLinks();
        
        findViewById(R.id.bHomeButton).setOnClickListener(this);
        findViewById(R.id.ibmail).setOnClickListener(this);
        findViewById(R.id.ibplay).setOnClickListener(this);
        findViewById(R.id.ibhelp).setOnClickListener(this);
        
        findViewById(R.id.ibPuzzle01).setOnClickListener(this);
        findViewById(R.id.ibPuzzle02).setOnClickListener(this);
        findViewById(R.id.ibActivity).setOnClickListener(this);
        findViewById(R.id.ibFunFacts).setOnClickListener(this);
        
    }
	
	/**
	 * Fills in the title and the button images from the current episode. It is called once from
	 * onCreate and again from the prev and next branches of onClick.
	 */
	private void setButtonLinks() {
		
		TextView tv;
		tv = (TextView) findViewById(R.id.tStoryTitle);
		tv.setText(MollyActivity.episode.title);
				
		// select the puzzle
		ImageButton ib = (ImageButton) findViewById(R.id.ibPuzzle01);				
		// Puzzle thumbnails are read from the episode's storage folder, e.g. "/games/p01.jpg"
		// under getStoragePath(), and a missing or unreadable one leaves its button empty; the
		// activity image is a bundled drawable.
		Bitmap backgroundBmp = BitmapFactory.decodeFile(MollyActivity.episode.getStoragePath()+"/games/p01.jpg");
		if (backgroundBmp != null) ib.setImageBitmap(Bitmap.createBitmap(backgroundBmp));

		ib = (ImageButton) findViewById(R.id.ibPuzzle02);
		backgroundBmp = BitmapFactory.decodeFile(MollyActivity.episode.getStoragePath()+"/games/p02.jpg");
		if (backgroundBmp != null) ib.setImageBitmap(Bitmap.createBitmap(backgroundBmp));
		
		ib = (ImageButton) findViewById(R.id.ibActivity);
		backgroundBmp = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.activity_img));
		ib.setImageBitmap(backgroundBmp);
		
		
	}
	

	@Override
	public void onClick(View v) {
		
        // Home only finishes this activity, which returns to whatever screen launched it.
        if (v.getId()==R.id.bHomeButton) {
            // kill popup
            finish();
        } else if (v.getId()==R.id.ibplay) {
        	// goto story player
            startActivity(new Intent(this, StoryPlayerActivity.class));
            finish();
        } else if (v.getId()==R.id.ibmail) {
        	// goto email
            startActivity(new Intent(this, MailActivity.class));
            finish();
        } else if (v.getId()==R.id.ibhelp) {
        	// goto help         
            startActivity(new Intent(this, HelpActivity.class));
            finish();
        } else if (v.getId()==R.id.ibActivity) {
    		// goto activity         
            startActivity(new Intent(this, ActivityPageActivity.class));
            finish();
        } else if (v.getId()==R.id.ibFunFacts) {
    		// goto fun facts         
            startActivity(new Intent(this, FunFactsActivity.class));
            finish();
        } else if (v.getId()==R.id.ibPuzzle01) {
        	// launch the puzzle
        	inPlayer = new Intent(this, PuzzleGameActivity.class);
        	// The puzzle number is stored as a String extra under the key "puzzle", so the second
        	// button sends "2" rather than the int 2.
        	inPlayer.putExtra("puzzle", "1");
        	startActivity(inPlayer);
        	finish();

        } else if (v.getId()==R.id.ibPuzzle02) {
        	// launch the puzzle
        	inPlayer = new Intent(this, PuzzleGameActivity.class);        	
        	inPlayer.putExtra("puzzle", "2");
        	startActivity(inPlayer);
        	finish();
        	
        } else if (v.getId()==R.id.bprev) {
    		currIndex--;
    		if (currIndex < 0) { currIndex = episodeList.size()-1; }
    		setButtonLinks();

    	} else if (v.getId()==R.id.bnext) {
    		currIndex++;
    		if (currIndex >= episodeList.size()) { currIndex = 0; }
    		setButtonLinks();        	
    	}
        		
	}    
}

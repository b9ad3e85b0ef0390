/*
 * Runs a jigsaw puzzle game inside a custom view. On the first draw it loads a numbered picture,
 * scales it to 390x390 and cuts it with mask bitmaps into 4, 9 or 16 pieces. The pieces start
 * shuffled beside matching outline frames, and the user drags each one until it snaps into its own
 * frame. The pieces are matched to frames by array index across puzzArea, framesArea,
 * startPuzzArea and solved. Each draw first calls update(), which moves gamemode through preview,
 * play, fade-out and a star animation. Touches take effect only in game mode, and they depend on
 * the offset that the last draw computed.
 */
package com.pelsaRex.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.Date;
import java.util.Random;

/**
 * In every mode except GAME and SOLVED, onDraw calls invalidate() at its end, so the view redraws
 * every frame. During play, only touch events ask for a redraw.
 */
public class PuzzleView extends View {
	
	/**
	 * Clamped to 1..3 in buildImages. rows = level+1 gives 2, 3 or 4 pieces per row.
	 */
	int level;
	int rows;
	
	Paint framesPaint;
	Paint puzzPaint;
	Paint imgPaint;
	
	/**
	 * Stepped by 5 per frame, from 0 to 255 during the preview fade and from 255 to 0 during the
	 * fade-out, so each fade takes 51 frames.
	 */
	int alphablend;
	/**
	 * Set once in buildImages from the canvas height, and applied to every piece, frame and layout
	 * offset.
	 */
	float scale;
	
	Bitmap puzzleImg;
	
	Bitmap mask2x2[];
	Bitmap mask3x3[];
	Bitmap mask4x4[];
	/**
	 * Unscaled rectangles in 390x390 image coordinates, giving where each mask lies in the
	 * picture. Neighbouring pieces overlap so the tabs fit.
	 */
	Rectangle puzzInfo2x2[];
	Rectangle puzzInfo3x3[];
	Rectangle puzzInfo4x4[];
	Bitmap puzzle2x2[];
	Bitmap frame2x2[];
	Bitmap puzzle3x3[];
	Bitmap frame3x3[];
	Bitmap puzzle4x4[];
	Bitmap frame4x4[];	

	/**
	 * These point at the arrays for the chosen level, so the rest of the code loops over
	 * cInfo.length and never branches on level again.
	 */
	Bitmap cPuzzle[];
	Bitmap cFrame[];
	
	Rectangle cInfo[];

	// these are the puzzle images and frames areas (x, y, w, h)
	Rectangle framesArea[];
	/**
	 * Current piece positions in scaled coordinates relative to offset. startPuzzArea holds the
	 * snapshot taken at touch down, which is restored when a drop places no new piece.
	 */
	Rectangle puzzArea[];
	Rectangle startPuzzArea[];
	
	int gamemode;
	
	/**
	 * solved[i] becomes true when piece i snaps, and it is only cleared by setStartPositions.
	 */
	Boolean solved[];
	Boolean imagesBuilt;
	boolean freeze;
	
	/**
	 * These values must stay in this numeric order, because onDraw and update test ranges with >=
	 * and <.
	 */
	final int GAMEMODE_INIT = 0;
	final int GAMEMODE_PREVIEW_PUZZLE = 1;
	final int GAMEMODE_GAME = 2;
	final int GAMEMODE_SOLVED = 3;
	final int GAMEMODE_FADEOUTFRAMES = 4;
	final int GAMEMODE_FLYINGSTAR = 5;
	final int GAMEMODE_GAMEOVER = 6;
	
	final int DRAG_INACTIVE = -1;
	
	/**
	 * The picture is scaled to this size before it is cut, matching the coordinates in
	 * buildPuzzleInfo.
	 */
	final int PUZZLE_WIDTH = 390;
	final int PUZZLE_HEIGHT = 390;
	/**
	 * Used only to centre the star on the view; the decoded star bitmap's own size is not checked.
	 */
	final int STAR_WIDTH = 400;
	final int STAR_HEIGHT = 300;
	
	// vars for time measurement
	Date startTime;
	
	// vars for drag & drop puzzle
	int dragIndex;
	float  mLastTouchX; // remember x touch pos
	float  mLastTouchY; // remember y touch pos
	
	// number of solved pieces when the current touch started
	int startSolved = 0;
	
	private static final int INVALID_POINTER_ID = -1;

	/**
	 * Tracks which pointer drives the drag, so a second finger does not move the piece.
	 */
	private int mActivePointerId = INVALID_POINTER_ID;
	
	/**
	 * Starts at 800 on entering FLYINGSTAR and drops by 50 per frame. It reaches 200 after 12
	 * frames, and that value ends the flight.
	 */
	private int starZposition;
	Bitmap star;
	private Matrix starmat;
	private String puzzle;
	private int plevel;
	/**
	 * Recomputed on every draw. Touch moves subtract it to turn view coordinates into the
	 * coordinates of puzzArea.
	 */
	private Point offset;
	
    /**
     * Nothing is loaded here. Building waits for the first onDraw, because the scale depends on
     * the canvas height.
     */
    public PuzzleView(Context context, String _puzzle, int _plevel) {
		super(context);
		puzzle = _puzzle;
		plevel = _plevel;
		
		imagesBuilt = false;
 		freeze = false;
	}
    
    private void buildImages(Canvas canvas) {
    	// load the puzzle image from the episode storage
    	if(puzzle.length() < 2) puzzle = "0" + puzzle;
    	puzzleImg = BitmapFactory.decodeFile(MollyActivity.episode.getStoragePath() + "/games/p" + puzzle + ".jpg");
    	// A missing or unreadable image builds nothing, and the view stays empty.
    	if(puzzleImg == null) return;
    	puzzleImg = Bitmap.createScaledBitmap(puzzleImg, PUZZLE_WIDTH, PUZZLE_HEIGHT, true);
    	
    	// For example, a 600 pixel canvas gives 0.8*600/702, about 0.68. Any height above 702
    	// draws at full size.
    	if(canvas.getHeight() > 702)
    		scale = 1.0f;
    	else {
    		scale = 0.8f * canvas.getHeight() / 702;
    	}
    	
    	// set the puzzle level
    	// starting level must be 1, max must be 3
    	if(plevel < 1) plevel = 1;
    	if(plevel > 3) plevel = 3;
    	level = plevel;
    	rows = level+1;
    	
    	// build the masks
    	this.buildPuzzleMasks();
    	
    	// build the puzzle info
    	this.buildPuzzleInfo();
    	
    	// create the paint
    	puzzPaint = new Paint();
    	framesPaint = new Paint();
    	imgPaint = new Paint();
    	
    	// init gamemode
    	gamemode = GAMEMODE_INIT;
    	
    	// create pieces and frames for the current level
    	if(this.level == 1)
    	{
	    	puzzle2x2 = new Bitmap[4];
	    	frame2x2 = new Bitmap[4];
	    	
	    	// Pieces and frames are built at full resolution and only then scaled, so the outline
	    	// on a piece lines up with its frame.
	    	for(int i=0; i<mask2x2.length; i++) {
	    		puzzle2x2[i] = buildPuzzle(puzzleImg, mask2x2[i], puzzInfo2x2[i], scale);
	    		frame2x2[i] = buildPuzzleFrame(mask2x2[i], puzzInfo2x2[i], scale);
	    	}
	    	
	    	this.cInfo = puzzInfo2x2;

	    	this.cPuzzle = puzzle2x2;
	    	this.cFrame = frame2x2;
	    	
    	}
    	if(this.level == 2)
    	{
    		puzzle3x3 = new Bitmap[9];
    		frame3x3 = new Bitmap[9];

    		for(int i=0; i<mask3x3.length; i++) {
    			puzzle3x3[i] = buildPuzzle(puzzleImg, mask3x3[i], puzzInfo3x3[i], scale);
    			frame3x3[i] = buildPuzzleFrame(mask3x3[i], puzzInfo3x3[i], scale);
    		}
    		
    		this.cInfo = puzzInfo3x3;

    		this.cPuzzle = puzzle3x3;
    		this.cFrame = frame3x3;
    	   	
    	}
    	if(this.level == 3)
    	{
    		puzzle4x4 = new Bitmap[16];
    		frame4x4 = new Bitmap[16];
    		
    		for(int i=0; i<mask4x4.length; i++) {
    			puzzle4x4[i] = buildPuzzle(puzzleImg, mask4x4[i], puzzInfo4x4[i], scale);
    			frame4x4[i] = buildPuzzleFrame(mask4x4[i], puzzInfo4x4[i], scale);
    		}
    		
    		this.cInfo = puzzInfo4x4;
    		
    		this.cPuzzle = puzzle4x4;
    		this.cFrame = frame4x4;
    	}

    	//randomize frame positions
    	solved = new Boolean[this.cInfo.length];
    	this.setStartPositions();
    	// The shuffle swaps positions that setStartPositions has already computed, so the order of
    	// these two calls matters.
    	this.randomizePositions();

    	dragIndex = DRAG_INACTIVE;

    	// This flag is set last. If the picture failed to decode, it stays false and onDraw tries
    	// again on the next draw.
    	imagesBuilt = true;
    	
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	if(freeze) return; // view is in paused mode
    	
    	// The build is done lazily here because it needs the canvas size. The second check skips
    	// drawing when no picture was loaded.
    	if(!imagesBuilt) { this.buildImages(canvas); }
    	if(!imagesBuilt) return; // no puzzle image
    	
        // Advances the state machine before drawing, so fades and the star move one step per
        // frame.
        update();
        
        // center the canvas
        int w = this.getWidth();
        int h = this.getHeight();
        
        int cx;
        int cy;
        
        // At full scale the puzzle is centred on the view. At reduced scale the left edge of the
        // layout sits at the view's horizontal centre.
        if(scale == 1) {
        	cx = (int) (w/2 - scale*PUZZLE_WIDTH/2f);
        	cy = (int) (h/2 - scale*PUZZLE_HEIGHT/2f);
        }
        else  {
        	cx = w/2 ;
        	cy = (int) (h/2 - scale*PUZZLE_HEIGHT/2f);
        }
        
        offset = new Point(cx, cy);
 
        // The full picture is hidden during play. In the other modes it is drawn with imgPaint,
        // whose alpha makes it fade out or in. framesArea[0] is used as the origin because piece 0
        // of every level starts at image position (0,0).
        if(gamemode>=GAMEMODE_GAME && gamemode<GAMEMODE_FADEOUTFRAMES) {}
        else {
        	Matrix mat = new Matrix();
	        //draw background img
	        mat.setScale(scale, scale);
	        mat.postTranslate(framesArea[0].x + offset.x, framesArea[0].y + offset.y);
	        canvas.drawBitmap(puzzleImg, mat, imgPaint);
        }
        	
    	// draw puzzle frames
        for(int i=0;i<cInfo.length;i++)
        {
        	canvas.drawBitmap(cFrame[i], framesArea[i].x + offset.x, framesArea[i].y + offset.y, framesPaint);
        }
    	
    	// draw puzzle pieces (so they draw on top of frames)
        for(int i=0;i<cInfo.length;i++)
        {
        	// Pieces are drawn after frames, so they cover them.
        	canvas.drawBitmap(cPuzzle[i], puzzArea[i].x + offset.x, puzzArea[i].y + offset.y, puzzPaint);
        }
        
        // draw the dragged piece on top of all others
        if(this.dragIndex != this.DRAG_INACTIVE) {
            // The dragged piece is drawn a second time so it sits above every piece with a higher
            // index.
            canvas.drawBitmap(cPuzzle[dragIndex], puzzArea[dragIndex].x + offset.x, puzzArea[dragIndex].y + offset.y, puzzPaint);
        }
        
        if(gamemode >= GAMEMODE_FLYINGSTAR) {
        	// starmat is created on entry to FLYINGSTAR, and this branch only runs from that mode
        	// on.
        	canvas.drawBitmap(star, starmat, null);
        }

        if(!(gamemode>=GAMEMODE_GAME && gamemode<GAMEMODE_FADEOUTFRAMES)){
        	// Once a touch sets SOLVED, the next draw moves on to FADEOUTFRAMES, so this condition
        	// turns the continuous redraw back on for the animations.
        	this.invalidate();
        }
    }
    
    /**
     * Runs once per draw. Each block can move gamemode forward, and the later blocks then see the
     * new mode in the same call.
     */
    public void update() {
    	if(gamemode == GAMEMODE_INIT) {
    		puzzPaint.setAlpha(0); // set alphas to 0 in order to do the
    		framesPaint.setAlpha(0); // fading trick
    		imgPaint.setAlpha(255);
    		gamemode = GAMEMODE_PREVIEW_PUZZLE;
    		alphablend = 0;
    		//start the timer
    		startTime = new Date();
    	}
    	
    	if(gamemode == GAMEMODE_PREVIEW_PUZZLE) {
    		Date currtime = new Date();
    		// Shows the whole picture for 3 seconds, then crossfades it to the frames 5 alpha
    		// steps per frame. It enters GAME when the frames reach 255.
    		if((currtime.getTime() - startTime.getTime()) > 3000) {
    			alphablend+=5;
    			imgPaint.setAlpha(255 - alphablend);
    			framesPaint.setAlpha(alphablend);
    			if(framesPaint.getAlpha() >= 255) { 
    				gamemode = GAMEMODE_GAME;
    				puzzPaint.setAlpha(255); 
    				framesPaint.setAlpha(255);
    			}
    		}
    	}
    	
    	if(gamemode == GAMEMODE_SOLVED) {
    		//select a star image
    		//begin the star flying animation
    		this.buildRandomStar();
    		alphablend = 255;
    		gamemode  = GAMEMODE_FADEOUTFRAMES;
    	}
    	
    	if(gamemode == GAMEMODE_FADEOUTFRAMES) {
			alphablend-=5;
			imgPaint.setAlpha(255 - alphablend);
			puzzPaint.setAlpha(alphablend);
			framesPaint.setAlpha(alphablend);
			// When the fade ends, the pieces are fully hidden, the picture is fully shown and the
			// star flight starts from z = 800.
			if(framesPaint.getAlpha() <= 0) {gamemode = GAMEMODE_FLYINGSTAR; starmat = new Matrix(); puzzPaint.setAlpha(0); imgPaint.setAlpha(255); starZposition = 800;}
    	}
    	
    	if(gamemode == GAMEMODE_FLYINGSTAR) {
    		// flying star effect (transform the image)
    		starZposition -= 50;
    		// Zooms in from the large size: at z = 750 the scale is about 2.94, and at z = 200 it
    		// is about 0.78. The translation 255 - z is added to the centring offset.
    		starmat.setScale(starZposition/255f, starZposition/255f);
    		int sx = (this.getWidth() - STAR_WIDTH)/2;
    		int sy = (this.getHeight() - STAR_HEIGHT)/2;
    		starmat.postTranslate(sx + 255 - starZposition, sy + 255 - starZposition);
    		// An exact comparison works because 800 minus multiples of 50 hits 200 exactly.
    		if(starZposition == 200) gamemode = GAMEMODE_GAMEOVER;
    	}
    	
    	if(gamemode == GAMEMODE_GAMEOVER) {
    		// hold the position of the star at the center of the canvas
    		int sx = (this.getWidth() - STAR_WIDTH)/2;
    		int sy = (this.getHeight() - STAR_HEIGHT)/2;
    		// setTranslate resets the scale, so the star rests at its natural size, centred on the
    		// view.
    		starmat.setTranslate(sx, sy);
    	}
    }
    
    /**
     * Each pass swaps every position with a random one, which may be itself. Passes repeat until
     * piece 0 has left its start position, so only piece 0 is sure to move.
     */
    public void randomizePositions() {
    	Random r = new Random();
    	
    	Rectangle fpos = new Rectangle(puzzArea[0]);
    	while(fpos.x == puzzArea[0].x && fpos.y == puzzArea[0].y) {
    		for(int i=0; i<puzzArea.length; i++) 
    		{
    			// Swaps positions only, so each piece keeps its own width and height.
    			puzzArea[i].swapWithRect(puzzArea[r.nextInt(puzzArea.length)]);
    		}
    	}
    	
    }
    
    /**
     * Frames sit at their scaled image positions plus frameX. Pieces sit at the same positions
     * plus puzzleX and 10 pixels per column, minus 10 plus 20 pixels per row. At level 1, pieces 1
     * and 3 gain 10 in x, and pieces 2 and 3 gain 20 in y.
     */
    public void setStartPositions() {
    	
    	framesArea = new Rectangle[cInfo.length];
    	puzzArea = new Rectangle[cInfo.length];
    	startPuzzArea = new Rectangle[cInfo.length];
    	
    	// horizontal offsets of frames and pieces, read from string resources
    	int frameXMagic = Integer.parseInt(getResources().getString(R.string.puzzle_view_framex_magic));
    	// parseInt throws NumberFormatException if either resource string is not an integer.
    	int puzzleXMagic = Integer.parseInt(getResources().getString(R.string.puzzle_view_puzzlex_magic));
    		
    	int frameX = (int) (frameXMagic*scale);
    	int frameY = 0;
    	int puzzleX = (int) (puzzleXMagic*scale);
    	int puzzleY = -10;
    	int x, y, w, h;
    	
    	int spacingX = 10;
    	int spacingY = 0;
    	int cell = 0;
    	
    	for(int i=0; i<cInfo.length; i++) {
    		x = (int) (cInfo[i].x*scale) + frameX;
    		y = (int) (cInfo[i].y*scale) + frameY;
    		w = (int) (cInfo[i].w*scale);
    		h = (int) (cInfo[i].h*scale);
    		framesArea[i] = new Rectangle(x, y, w, h);

    		// puzzle x,y
    		x = (int) (cInfo[i].x*scale + puzzleX + spacingX*cell);
    		y = (int) (cInfo[i].y*scale + puzzleY + spacingY);
    		w = (int) (cInfo[i].w*scale);
    		h = (int) (cInfo[i].h*scale);
    		puzzArea[i] = new Rectangle(x, y, w, h);
    		startPuzzArea[i] = new Rectangle(x, y, w, h);
    		
    		// put spacing
    		cell++;
    		
    		// Every rows pieces, the column counter resets and the next row shifts down.
    		if((i+1)%this.rows == 0) {
    			cell = 0;
    			spacingY+=20;
    		}
    		
    		solved[i] = false;
    	}
    }
    
    //check if the puzzle has been completed
    //args: none
    //ret	number of solved pieces
    public int checkSolved() {
    	// A piece snaps when both its x and y are closer to its own frame than half its width and
    	// height. For example, a piece 231 pixels wide at scale 1 snaps within 115 pixels in x.
    	// Snapped pieces stay solved and keep being counted.
    	int solv = 0;
    	for(int i=0; i<solved.length; i++) {
    		if(Math.abs(puzzArea[i].x - framesArea[i].x) < puzzArea[i].w/2 &&
    		   Math.abs(puzzArea[i].y - framesArea[i].y) < puzzArea[i].h/2 && 
    		   !solved[i]) {
    			solved[i] = true;
    			puzzArea[i].x  = framesArea[i].x;
    			puzzArea[i].y  = framesArea[i].y;
    		}
    		
    		if(solved[i]) solv++;
    	
    	}
    	
    	// This is only reached from touch handlers, which run only in GAME mode, so it cannot pull
    	// a later mode back to SOLVED.
    	if(solv >= solved.length) gamemode = GAMEMODE_SOLVED;
    	
    	return solv;
    }
    
    //build a single puzzle element image
    //args: source image (the big image)
    //		puzzle mask (mask for the specific puzzle piece, used for masking)
    //		area (Rectangle where current mask exsists in original img)
    //		scale (scale to apply)
    //ret: bitmap (the masked ready-to-draw piece)
    public Bitmap buildPuzzle(Bitmap puzzleImg, Bitmap puzzleMask, Rectangle area, float scale) {  	
    	// The canvas is shifted by -area so that this piece's part of the picture lands at (0,0)
    	// in out.
    	Bitmap out = Bitmap.createBitmap(area.w, area.h, Bitmap.Config.ARGB_8888);
    	
    	Canvas canvas = new Canvas(out);
    	canvas.translate(-area.x, -area.y);
    	
    	//draw original img
    	canvas.drawBitmap(puzzleImg, 0, 0, null);
    	
    	//set masking
    	Paint mulPaint = new Paint();
    	// DST_IN keeps picture pixels only where the mask is opaque, which cuts out the piece
    	// shape.
    	mulPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    	
    	//masking
    	canvas.drawBitmap(puzzleMask, area.x, area.y, mulPaint);
    	
    	//draw the border
		canvas.drawBitmap(buildPuzzleFrame(puzzleMask, area, 1.0f), area.x, area.y, null);
    	
    	//scale the image
    	return Bitmap.createScaledBitmap(out, (int)(out.getWidth()*scale), (int)(out.getHeight()*scale), false);
    }
    
    //build a single puzzle element frame
    //args: puzzle mask (mask for the specific puzzle piece, used for masking)
    //		area (Rectangle where current mask exsists in original img)
    //		scale (scale to apply)
    //ret: bitmap (the masked ready-to-draw frame)
    public Bitmap buildPuzzleFrame(Bitmap puzzleMask, Rectangle area, float scale) {
    	Bitmap out = Bitmap.createBitmap(area.w, area.h, Bitmap.Config.ARGB_8888);
    	
    	Canvas canvas = new Canvas(out);
    	
    	//draw the mask
    	canvas.drawBitmap(puzzleMask, 0, 0, null);
    	
    	//set masking
    	Paint mulPaint = new Paint();
    	// DST_OUT erases the inside of the mask using a copy shrunk by 4 pixels and placed at
    	// (2,2), which leaves a band about 2 pixels wide as the outline.
    	mulPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    	
    	//masking
    	canvas.drawBitmap(Bitmap.createScaledBitmap(puzzleMask, puzzleMask.getWidth()-4, puzzleMask.getHeight()-4, false),  2, 2, mulPaint);
    	
    	//scale the image
    	return Bitmap.createScaledBitmap(out, (int)(out.getWidth()*scale), (int)(out.getHeight()*scale), false);
    }
    
    /**
     * Masks for all three levels are decoded on every build, even though only one set is used.
     * Index order must match buildPuzzleInfo.
     */
    public void buildPuzzleMasks() {
    	
    	// create the array
    	mask2x2 = new Bitmap[4];
    	mask2x2[0] = BitmapFactory.decodeResource(getResources(), R.drawable.p2x2n01);
    	mask2x2[1] = BitmapFactory.decodeResource(getResources(), R.drawable.p2x2n02);
    	mask2x2[2] = BitmapFactory.decodeResource(getResources(), R.drawable.p2x2n03);
    	mask2x2[3] = BitmapFactory.decodeResource(getResources(), R.drawable.p2x2n04);
    	
    	mask3x3 = new Bitmap[9];
    	mask3x3[0] = BitmapFactory.decodeResource(getResources(), R.drawable.p3x3n01);
    	mask3x3[1] = BitmapFactory.decodeResource(getResources(), R.drawable.p3x3n02);
    	mask3x3[2] = BitmapFactory.decodeResource(getResources(), R.drawable.p3x3n03);
    	mask3x3[3] = BitmapFactory.decodeResource(getResources(), R.drawable.p3x3n04);
    	mask3x3[4] = BitmapFactory.decodeResource(getResources(), R.drawable.p3x3n05);
    	mask3x3[5] = BitmapFactory.decodeResource(getResources(), R.drawable.p3x3n06);
    	mask3x3[6] = BitmapFactory.decodeResource(getResources(), R.drawable.p3x3n07);
    	mask3x3[7] = BitmapFactory.decodeResource(getResources(), R.drawable.p3x3n08);
    	mask3x3[8] = BitmapFactory.decodeResource(getResources(), R.drawable.p3x3n09);
    	
    	mask4x4 = new Bitmap[16];
    	mask4x4[0] = BitmapFactory.decodeResource(getResources(), R.drawable.p4x4n01);
    	mask4x4[1] = BitmapFactory.decodeResource(getResources(), R.drawable.p4x4n02);
    	mask4x4[2] = BitmapFactory.decodeResource(getResources(), R.drawable.p4x4n03);
    	mask4x4[3] = BitmapFactory.decodeResource(getResources(), R.drawable.p4x4n04);
    	mask4x4[4] = BitmapFactory.decodeResource(getResources(), R.drawable.p4x4n05);
    	mask4x4[5] = BitmapFactory.decodeResource(getResources(), R.drawable.p4x4n06);
    	mask4x4[6] = BitmapFactory.decodeResource(getResources(), R.drawable.p4x4n07);
    	mask4x4[7] = BitmapFactory.decodeResource(getResources(), R.drawable.p4x4n08);
    	mask4x4[8] = BitmapFactory.decodeResource(getResources(), R.drawable.p4x4n09);
    	mask4x4[9] = BitmapFactory.decodeResource(getResources(), R.drawable.p4x4n10);
    	mask4x4[10] = BitmapFactory.decodeResource(getResources(), R.drawable.p4x4n11);
    	mask4x4[11] = BitmapFactory.decodeResource(getResources(), R.drawable.p4x4n12);
    	mask4x4[12] = BitmapFactory.decodeResource(getResources(), R.drawable.p4x4n13);
    	mask4x4[13] = BitmapFactory.decodeResource(getResources(), R.drawable.p4x4n14);
    	mask4x4[14] = BitmapFactory.decodeResource(getResources(), R.drawable.p4x4n15);
    	mask4x4[15] = BitmapFactory.decodeResource(getResources(), R.drawable.p4x4n16);
    
    }
    
    /**
     * Entry i describes where mask i sits in the 390x390 picture. For example, 2x2 piece 0 spans
     * 231 pixels across, past the 195 pixel midpoint, to hold its tab.
     */
    public void buildPuzzleInfo() {
    	puzzInfo2x2 = new Rectangle[4];
    	puzzInfo2x2[0] = new Rectangle(0, 0, 231, 197);
    	puzzInfo2x2[1] = new Rectangle(195, 0, 195, 230);
    	puzzInfo2x2[2] = new Rectangle(0, 162, 196, 228);
    	puzzInfo2x2[3] = new Rectangle(161, 196, 229, 194);
    	
    	puzzInfo3x3 = new Rectangle[9];
    	puzzInfo3x3[0] = new Rectangle(0, 0, 153, 131);
    	puzzInfo3x3[1] = new Rectangle(129, 0, 153, 131);
    	puzzInfo3x3[2] = new Rectangle(258, 0, 132, 153);
    	puzzInfo3x3[3] = new Rectangle(0, 107, 131, 153);
    	puzzInfo3x3[4] = new Rectangle(108, 107, 174, 175);
    	puzzInfo3x3[5] = new Rectangle(258, 129, 132, 153);
    	puzzInfo3x3[6] = new Rectangle(0, 237, 131, 152);
    	puzzInfo3x3[7] = new Rectangle(108, 258, 153, 131);
    	puzzInfo3x3[8] = new Rectangle(238, 258, 152, 131);
    	
    	puzzInfo4x4 = new Rectangle[16];
    	puzzInfo4x4[0] = new Rectangle(0, 0, 121, 98);
    	puzzInfo4x4[1] = new Rectangle(96, 0, 121, 121);
    	puzzInfo4x4[2] = new Rectangle(192, 0, 122, 98);
    	puzzInfo4x4[3] = new Rectangle(289, 0, 101, 121);
    	puzzInfo4x4[4] = new Rectangle(0, 73, 98, 145);
    	puzzInfo4x4[5] = new Rectangle(73, 96, 121, 98);
    	puzzInfo4x4[6] = new Rectangle(169, 73, 121, 145);
    	puzzInfo4x4[7] = new Rectangle(264, 96, 126, 99);
    	puzzInfo4x4[8] = new Rectangle(0, 193, 121, 98);
    	puzzInfo4x4[9] = new Rectangle(96, 169, 121, 145);
    	puzzInfo4x4[10] = new Rectangle(192, 193, 122, 98);
    	puzzInfo4x4[11] = new Rectangle(287, 169, 103, 145);
    	puzzInfo4x4[12] = new Rectangle(0, 266, 98, 120);
    	puzzInfo4x4[13] = new Rectangle(73, 289, 121, 97);
    	puzzInfo4x4[14] = new Rectangle(169, 266, 121, 120);
    	puzzInfo4x4[15] = new Rectangle(264, 286, 126, 100);
    }
    
    /**
     * This is an inner class, so every instance is tied to a PuzzleView. Its fields are mutable
     * and are changed in place by the touch code and checkSolved.
     */
    public class Rectangle {
    	public int x;
    	public int y;
    	public int w;
    	public int h;
    	
    	Rectangle(Rectangle r) {
    		x = r.x;
    		y = r.y;
    		w = r.w;
    		h = r.h;
    	}
    	
    	Rectangle(int _x, int _y, int _w, int _h) {
    		x = _x;
    		y = _y;
    		w = _w;
    		h = _h;
    	}
    	
    	/**
    	 * Swaps x and y through a copy of b, and keeps each one's w and h; swapping with itself
    	 * leaves it unchanged.
    	 */
    	public void swapWithRect(Rectangle b) {
    		Rectangle copy = new Rectangle(b.x, b.y, b.w, b.h);
    		
    		b.x = this.x;
    		b.y = this.y;
    		
    		this.x = copy.x;
    		this.y = copy.y;
    		
    	}
    }
    
    /**
     * Always returns true, so the view keeps receiving the rest of each gesture even when it
     * ignores the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	if(freeze) return true; // view is in paused mode
    	
    	// if not in game mode, get out...
    	if(gamemode != GAMEMODE_GAME) return true;
    	
    	final int action = ev.getAction(); //get event action
    	// Masking strips the pointer-index bits, so a second finger's up event still matches
    	// ACTION_POINTER_UP.
    	switch (action & MotionEvent.ACTION_MASK) {
    		// touch down
    		case MotionEvent.ACTION_DOWN: {
    			final float x = ev.getX();
    			final float y = ev.getY();
    			
    			mLastTouchX = x;
    			mLastTouchY = y;
    			
    			// initial solved state: check how many puzzle pieces are in position
    			startSolved = checkSolved();
    			
    			// initial array copy
    			for(int i=0; i<puzzArea.length; i++) {
    				startPuzzArea[i].x = puzzArea[i].x;
    				startPuzzArea[i].y = puzzArea[i].y;
    			}
    			
                // Save the ID of this pointer
                mActivePointerId = ev.getPointerId(0);
                
                break;
    		}  			
    			
    		// touch up
    		case MotionEvent.ACTION_UP: {
    			
    			// if no new piece was placed, reset the pieces
    			// to their original position.
    			if(startSolved == checkSolved()) {
    				for(int i=0; i<startPuzzArea.length; i++) {
	    				puzzArea[i].x = startPuzzArea[i].x;
	    				puzzArea[i].y = startPuzzArea[i].y;
	    			}
    			}
    			
    			
                //finalize dragging
                dragIndex = DRAG_INACTIVE;
                this.invalidate();
                mActivePointerId = INVALID_POINTER_ID;
                break;
    		}
    		
    		//touch movement
    		case MotionEvent.ACTION_MOVE: {
                // Find the index of the active pointer and fetch its position
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                
                // findPointerIndex gives -1 when the tracked pointer is not in this event, and the
                // move is then ignored.
                if(pointerIndex == -1) break;
                
                final float x = ev.getX(pointerIndex) - this.offset.x;
                final float y = ev.getY(pointerIndex) - this.offset.y;
                
                final float dx = x - mLastTouchX;
                final float dy = y - mLastTouchY;
                
                mLastTouchX = x;
                mLastTouchY = y;
                
                // dragging code
                if(dragIndex == this.DRAG_INACTIVE) {
                	// find if click on puzzle piece
                	for(int i=0; i<puzzArea.length; i++) {
                		if(x > puzzArea[i].x && x < puzzArea[i].x+puzzArea[i].w &&
                		   y > puzzArea[i].y && y < puzzArea[i].y+puzzArea[i].h &&
                		   !solved[i])
                		{
                			puzzArea[i].x = (int)x-puzzArea[i].w/2;
                			puzzArea[i].y = (int)y-puzzArea[i].h/2;
                			dragIndex = i;
                		} 
                	}
                } else {
                	if(!solved[dragIndex]) {
	                	// Later moves shift the piece by the finger's change in position, cut to
	                	// whole pixels.
	                	puzzArea[dragIndex].x += (int)dx;
	                    puzzArea[dragIndex].y += (int)dy;
                	}
                	
                }
                
                this.invalidate();
                
                break;
			}
    	
    		//touch cancelled
            case MotionEvent.ACTION_CANCEL: {
                // The gesture is dropped: the pieces go back and the drag ends.
            	for(int i=0; i<startPuzzArea.length; i++) {
    				puzzArea[i].x = startPuzzArea[i].x;
    				puzzArea[i].y = startPuzzArea[i].y;
    			}
            	dragIndex = DRAG_INACTIVE;
            	this.invalidate();
            	mActivePointerId = INVALID_POINTER_ID;
                break;
            }
    		
            //touch pointer lifted
            case MotionEvent.ACTION_POINTER_UP: {
                // Extracts the index of the lifted pointer from the action bits.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) 
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);
                
               // Any drag ends when any pointer lifts.
               dragIndex = DRAG_INACTIVE;
               
                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mLastTouchX = ev.getX(newPointerIndex);
                    mLastTouchY = ev.getY(newPointerIndex);
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                }
                
                // Applies the same rule as a full release: when no new piece was placed, all
                // pieces return to their touch-down positions.
                if (startSolved == checkSolved()) {
	                for(int i=0; i<startPuzzArea.length; i++) {
	    				puzzArea[i].x = startPuzzArea[i].x;
	    				puzzArea[i].y = startPuzzArea[i].y;
	    			}
                }
                
                break;
            }
            
            default: break;
    	}
    
    	
    	
    	return true;
    }
    protected void buildRandomStar() {
    	// Seeded from the clock. The value 0..9 picks one of ten star drawables with equal chance.
    	Random r  = new Random(System.currentTimeMillis());
    	int rnd = r.nextInt(10);
    	if(rnd == 0) star = BitmapFactory.decodeResource(getResources(), R.drawable.star0);
    	if(rnd == 1) star = BitmapFactory.decodeResource(getResources(), R.drawable.star1);
    	if(rnd == 2) star = BitmapFactory.decodeResource(getResources(), R.drawable.star2);
    	if(rnd == 3) star = BitmapFactory.decodeResource(getResources(), R.drawable.star3);
    	if(rnd == 4) star = BitmapFactory.decodeResource(getResources(), R.drawable.star4);
    	if(rnd == 5) star = BitmapFactory.decodeResource(getResources(), R.drawable.star5);
    	if(rnd == 6) star = BitmapFactory.decodeResource(getResources(), R.drawable.star6);
    	if(rnd == 7) star = BitmapFactory.decodeResource(getResources(), R.drawable.star7);
    	if(rnd == 8) star = BitmapFactory.decodeResource(getResources(), R.drawable.star8);
    	if(rnd == 9) star = BitmapFactory.decodeResource(getResources(), R.drawable.star9);
    }
    
  
}

/*
 * Tests of the games menu and the picture puzzle, run on an 800x480 dp landscape screen with
 * native graphics so bitmaps and canvases really draw. A puzzle is reached through Screens from
 * the episode home. puzzleView then idles the looper and draws the PuzzleView once as a host frame
 * would. waitForGame waits out the preview and keeps drawing until the fade into the game ends.
 * drag turns piece moves into touch events, and private view fields are read by reflection.
 */
package com.pelsaRex.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoryGamesTest {

	static Activity openGames() throws Exception {
		return Screens.open(Screens.home(), R.id.ibstorygames).get();
	}

	static ActivityController<? extends Activity> openPuzzle() throws Exception {
		return Screens.open(openGames(), R.id.ibPuzzle01);
	}

	static PuzzleView puzzleView(Activity puzzle) {
		// Idling first lets the view be added to layoutPuzzleFrame and laid out, so it has a width
		// and height to draw at.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		PuzzleView view = (PuzzleView) ((FrameLayout) puzzle.findViewById(R.id.layoutPuzzleFrame)).getChildAt(0);
		draw(view);
		return view;
	}

	/** The host's part: draws the view into a canvas of its size. */
	static void draw(PuzzleView view) {
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Waits out the three-second preview and draws until the fade has ended. */
	static void waitForGame(PuzzleView view) throws Exception {
		Thread.sleep(3100);
		// Each draw moves the fade on by one frame, with at most 60 frames.
		for (int i = 0; i < 60 && view.gamemode != view.GAMEMODE_GAME; i++) draw(view);
		assertEquals(view.GAMEMODE_GAME, view.gamemode);
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Drags the piece by its centre so that its corner lands on (x, y), in puzzle coordinates. */
	static void drag(PuzzleView view, int piece, int x, int y) throws Exception {
		Point o = (Point) field(view, "offset");
		PuzzleView.Rectangle p = view.puzzArea[piece];
		// Example: offset (5, 5) and a 100x80 piece at (10, 20) give a press at (65, 65); to put
		// its corner at (200, 100) the finger ends at (255, 145), the same shift the corner makes.
		float sx = o.x + p.x + p.w / 2, sy = o.y + p.y + p.h / 2;
		touch(view, MotionEvent.ACTION_DOWN, sx, sy);
		// A move at the press point comes before the real move, so the drag starts with no shift.
		touch(view, MotionEvent.ACTION_MOVE, sx, sy);
		touch(view, MotionEvent.ACTION_MOVE, sx + x - p.x, sy + y - p.y);
		touch(view, MotionEvent.ACTION_UP, sx + x - p.x, sy + y - p.y);
		draw(view);
	}

	static void touch(PuzzleView view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	static int drawableId(Activity a, int viewId) {
		// Robolectric records which drawable resource a background was built from, so the level
		// buttons' on and off images can be compared by id.
		return shadowOf(a.findViewById(viewId).getBackground()).getCreatedFromResId();
	}

	@Test
	public void menuShowsThumbnailsAndOpensEachScreen() throws Exception {
		Activity games = openGames();
		assertEquals("The Lantern in the Hollow", ((android.widget.TextView) games.findViewById(R.id.tStoryTitle)).getText().toString());
		for (int id : new int[] {R.id.ibPuzzle01, R.id.ibPuzzle02})
			assertEquals(390, ((BitmapDrawable) ((ImageButton) games.findViewById(id)).getDrawable()).getBitmap().getWidth());
		assertNotNull(((ImageButton) games.findViewById(R.id.ibActivity)).getDrawable());
		assertEquals("1", Screens.click(games, R.id.ibPuzzle01).getStringExtra("puzzle"));
		Intent puzzle2 = Screens.click(games, R.id.ibPuzzle02);
		assertEquals(PuzzleGameActivity.class.getName(), puzzle2.getComponent().getClassName());
		assertEquals("2", puzzle2.getStringExtra("puzzle"));
		assertEquals(ActivityPageActivity.class.getName(), Screens.click(games, R.id.ibActivity).getComponent().getClassName());
		assertEquals(FunFactsActivity.class.getName(), Screens.click(games, R.id.ibFunFacts).getComponent().getClassName());
		assertEquals(StoryPlayerActivity.class.getName(), Screens.click(games, R.id.ibplay).getComponent().getClassName());
		assertEquals(MailActivity.class.getName(), Screens.click(games, R.id.ibmail).getComponent().getClassName());
		assertEquals(HelpActivity.class.getName(), Screens.click(games, R.id.ibhelp).getComponent().getClassName());
		assertTrue(games.isFinishing());
	}

	@Test
	public void aMissingPuzzleImageLeavesItsButtonAndItsPuzzleEmpty() throws Exception {
		Activity home = Screens.home();
		// The image is removed after home opened but before the games menu loads its thumbnails.
		new File(MollyActivity.episode.getStoragePath() + "/games/p01.jpg").delete();
		Activity games = Screens.open(home, R.id.ibstorygames).get();
		assertNull(((ImageButton) games.findViewById(R.id.ibPuzzle01)).getDrawable());
		assertNotNull(((ImageButton) games.findViewById(R.id.ibPuzzle02)).getDrawable());
		PuzzleView view = puzzleView(Screens.open(games, R.id.ibPuzzle01).get());
		// Without its image the puzzle view never builds its pieces.
		assertFalse(view.imagesBuilt);
	}

	@Test
	public void solvingLevelOneEndsInACentredStar() throws Exception {
		Activity puzzle = openPuzzle().get();
		assertEquals(R.drawable.b1on, drawableId(puzzle, R.id.ibLevel1));
		PuzzleView view = puzzleView(puzzle);
		// Level one is a 2x2 puzzle; levels two and three give the 3x3 and 4x4 checked below.
		assertEquals(4, view.cPuzzle.length);
		drag(view, 0, 0, 0);
		// During the preview a drag changes nothing: the mode stays preview and no piece counts as
		// placed.
		assertEquals(view.GAMEMODE_PREVIEW_PUZZLE, view.gamemode);
		assertEquals(0, view.checkSolved());
		waitForGame(view);
		// Placing each piece exactly on its own frame makes checkSolved count all four.
		for (int i = 0; i < 4; i++) drag(view, i, view.framesArea[i].x, view.framesArea[i].y);
		assertEquals(4, view.checkSolved());
		for (int i = 0; i < 80 && view.gamemode != view.GAMEMODE_GAMEOVER; i++) draw(view);
		assertEquals(view.GAMEMODE_GAMEOVER, view.gamemode);
		assertNotNull(view.star);
		float[] m = new float[9];
		((android.graphics.Matrix) field(view, "starmat")).getValues(m);
		// Matrix values 2 and 5 are its x and y translation, so the 400x300 star sits centred in
		// the view.
		assertEquals((view.getWidth() - 400) / 2, (int) m[2]);
		assertEquals((view.getHeight() - 300) / 2, (int) m[5]);
		assertEquals(HelpActivity.class.getName(), Screens.click(puzzle, R.id.ibhelp).getComponent().getClassName());
		assertFalse(puzzle.isFinishing());
	}

	@Test
	public void pieceSnapsWithinHalfItsSizeElseAllGoBack() throws Exception {
		PuzzleView view = puzzleView(openPuzzle().get());
		waitForGame(view);
		PuzzleView.Rectangle frame = view.framesArea[1], piece = view.puzzArea[1];
		int startX = piece.x, startY = piece.y;
		// Half a width plus one away from the frame is too far: piece 1 goes back to its start and
		// is not solved. With a width of 100, 51 px off fails and 49 px off snaps.
		drag(view, 1, frame.x + piece.w / 2 + 1, frame.y);
		assertEquals(startX, piece.x);
		assertEquals(startY, piece.y);
		assertFalse(view.solved[1]);
		// Just under half the size off in both axes, the piece snaps exactly onto its frame.
		drag(view, 1, frame.x + piece.w / 2 - 1, frame.y + piece.h / 2 - 1);
		assertTrue(view.solved[1]);
		assertEquals(frame.x, piece.x);
		assertEquals(frame.y, piece.y);
	}

	@Test
	public void levelsRebuildWithNineAndSixteenPiecesAndSurviveRotation() throws Exception {
		ActivityController<? extends Activity> controller = openPuzzle();
		Activity puzzle = controller.get();
		puzzle.findViewById(R.id.ibLevel2).performClick();
		assertEquals(9, puzzleView(puzzle).cPuzzle.length);
		assertEquals(R.drawable.b1off, drawableId(puzzle, R.id.ibLevel1));
		assertEquals(R.drawable.b2on, drawableId(puzzle, R.id.ibLevel2));
		puzzle.findViewById(R.id.ibLevel3).performClick();
		// Next moves to puzzle 02 while keeping level three's 16 pieces.
		puzzle.findViewById(R.id.bnext).performClick();
		PuzzleView view = puzzleView(puzzle);
		assertEquals(16, view.cPuzzle.length);
		assertEquals("02", field(view, "puzzle"));

		Configuration portrait = new Configuration(puzzle.getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(portrait);
		// After the orientation change the very same view instance is still in the frame, and
		// level three is still marked on.
		assertSame(view, ((FrameLayout) puzzle.findViewById(R.id.layoutPuzzleFrame)).getChildAt(0));
		assertEquals(R.drawable.b3on, drawableId(puzzle, R.id.ibLevel3));
	}
}

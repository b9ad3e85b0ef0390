/*
 * Tests of the story player, which plays the episode video scene by scene while CaptionTextView
 * shows each scene's words and colours the one being spoken. openPlayer registers the video's
 * length with ShadowMediaPlayer and waits for the playScene thread to block. It then calls the
 * surface callbacks by hand, because no real surface appears, and waits for that thread to end.
 * play advances the main looper's clock to drive playback. threadIn, also used by LaunchTest,
 * finds background threads by their stack frames.
 */
package com.pelsaRex.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class StoryPlayerTest {

	/** Opens the player from the episode home, as the host creates its surface. */
	static ActivityController<? extends Activity> openPlayer() throws Exception {
		Activity home = Screens.home();
		Uri video = Uri.parse("android.resource://com.pelsaRex.ep22/" + R.raw.sc00);
		// Registers the raw resource sc00 as 21000 ms long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(home, video), new ShadowMediaPlayer.MediaInfo(21000, 0));
		ActivityController<? extends Activity> controller = Screens.open(home, R.id.bplay);
		Activity player = controller.get();
		// playScene(0) waits in a thread of its own for the prepared video
		for (int i = 0; i < 500 && playSceneThread() != Thread.State.WAITING; i++) Thread.sleep(10);
		SurfaceView sv = player.findViewById(R.id.svVideo);
		SurfaceHolder holder = shadowOf(sv).getFakeSurfaceHolder();
		// Each registered callback gets surfaceCreated, after which the test waits for the
		// playScene thread to end.
		for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(holder);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 500 && playSceneThread() != null; i++) Thread.sleep(10);
		return controller;
	}

	/** The state of the thread in which playScene waits for the video, or null when it has ended. */
	static Thread.State playSceneThread() {
		return threadIn(StoryPlayerActivity.class);
	}

	/** The state of a thread that runs an inner class of {@code cls}, or null when there is none. */
	static Thread.State threadIn(Class<?> cls) {
		// Every live thread except the caller is searched. A frame whose class starts with cls
		// plus $, such as StoryPlayerActivity$1, marks that thread, and the first match's state is
		// returned.
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement s : e.getValue())
				if (e.getKey() != Thread.currentThread() && s.getClassName().startsWith(cls.getName() + "$"))
					return e.getKey().getState();
		return null;
	}

	static void play(int ms) {
		// Moves the paused main looper's clock forward by ms and runs everything due, including
		// the shadow players' progress.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String highlighted(CaptionTextView captions) {
		if (!(captions.getText() instanceof Spanned)) return null;
		Spanned text = (Spanned) captions.getText();
		ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		// Only the first ForegroundColorSpan is read; plain text or no span both give null.
		return spans.length == 0 ? null : text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
	}

	@Test
	public void playsWithHighlightedCaptionsSkipsSubSceneAndEndsInGames() throws Exception {
		Activity player = openPlayer().get();
		CaptionTextView captions = player.findViewById(R.id.txtPlayerCaptions);
		play(2500);
		assertEquals(View.VISIBLE, captions.getVisibility());
		assertEquals("Pip found a lantern in the hollow tree.", captions.getText().toString());
		assertEquals("lantern", highlighted(captions));
		play(8000);
		assertEquals("It was—just a firefly!", captions.getText().toString());
		// A right key press skips ahead, and 500 ms later the next scene's text shows.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		play(500);
		assertEquals("Pip carried it home to show Grandma.", captions.getText().toString());
		player.findViewById(R.id.bHighlight).performClick();
		play(400);
		assertNull(highlighted(captions));
		play(7000);
		// Once playback ends, the player opens games with the episode extra and finishes.
		Intent games = shadowOf(player).getNextStartedActivity();
		assertEquals(StoryGamesActivity.class.getName(), games.getComponent().getClassName());
		assertEquals("Episode", games.getStringExtra("episode"));
		assertTrue(player.isFinishing());
	}

	@Test
	public void highlightSkipsNoSpaceAfterEllipsisAndDash() {
		Activity a = org.robolectric.Robolectric.buildActivity(Activity.class).get();
		CaptionTextView captions = new CaptionTextView(a, null);
		captions.setHighlightEnabled(true);
		Scene scene = new Scene(new String[] {"Wait…", "is", "well—", "no", "go"},
				new int[] {0, 100, 200, 300, 400}, new int[] {100, 200, 300, 400, 500}, false);
		captions.setScene(scene);
		// setScene is called again after each position so the text is rebuilt with the new
		// highlight; 150 ms falls inside is, which runs from 100 to 200.
		captions.setCurrentPosition(150);
		captions.setScene(scene);
		// No space follows … or —, so Wait… and is join as Wait…is while other words are spaced.
		assertEquals("Wait…is well—no go", captions.getText().toString());
		assertEquals("is", highlighted(captions));
		captions.setCurrentPosition(350);
		captions.setScene(scene);
		assertEquals("no", highlighted(captions));
		captions.setCurrentPosition(450);
		captions.setScene(scene);
		assertEquals("go", highlighted(captions));
	}

	@Test
	public void pauseAndResumeReplayRememberedScene() throws Exception {
		ActivityController<? extends Activity> controller = openPlayer();
		Activity player = controller.get();
		CaptionTextView captions = player.findViewById(R.id.txtPlayerCaptions);
		play(7000);
		// Pausing at 7 s and resuming replays the remembered scene from its start, so 400 ms later
		// its first word is coloured.
		controller.pause().resume();
		play(400);
		assertEquals("Wait…is it glowing?", captions.getText().toString());
		assertEquals("Wait…", highlighted(captions));
		play(16000);
		assertEquals(StoryGamesActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
	}
}

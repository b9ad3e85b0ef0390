/*
 * Both read-out pages are opened from the games screen of a freshly launched episode. Before each
 * test every unpacked mp3 in activity and funfacts is registered with ShadowMediaPlayer as 1000 ms
 * long, and every player created is recorded. As a result, advancing the looper 1000 ms with
 * StoryPlayerTest.play finishes one clip, and the newest recorded player tells which clip plays.
 * Tests delete a clip or make one throw to check that auto-play stops rather than skipping on.
 */
package com.pelsaRex.lib;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The activity page and the fun facts: texts read out in order, then one at a time. */
@RunWith(RobolectricTestRunner.class)
public class ReadOutTest {

	/**
	 * Players in creation order; only the last one is inspected, and the fun facts test shows one
	 * player per clip.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private Activity games;

	@Before
	public void openGamesAndRegisterClips() throws Exception {
		games = Screens.open(Screens.home(), R.id.ibstorygames).get();
		for (String dir : new String[] {"/activity", "/funfacts"})
			for (File f : new File(MollyActivity.episode.getStoragePath() + dir).listFiles())
				if (f.getName().endsWith(".mp3"))
					ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// as on a device, prepare() throws in a state that does not allow it
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(shadow);
		});
	}

	private ActivityController<? extends Activity> open(int buttonId) throws Exception {
		return Screens.open(games, buttonId);
	}

	/** The clip that plays now, or null. */
	private DataSource playing() {
		// Throws when no player has been created yet; a paused, stopped or released player counts
		// as not playing.
		ShadowMediaPlayer last = players.get(players.size() - 1);
		return last.getState() == ShadowMediaPlayer.State.STARTED ? last.getDataSource() : null;
	}

	private static DataSource clip(String name) {
		return DataSource.toDataSource(MollyActivity.episode.getStoragePath() + name);
	}

	private static int glow(Activity a, int id) {
		ColorDrawable bg = (ColorDrawable) a.findViewById(id).getBackground();
		// 0 means no background colour, which is how a text looks when it is not being read.
		return bg == null ? 0 : bg.getColor();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void activityPageReadsEachTextThenTheTappedOne() throws Exception {
		ActivityController<? extends Activity> controller = open(R.id.ibActivity);
		Activity page = controller.get();
		assertEquals("The Lantern in the Hollow", text(page, R.id.tStoryTitle));
		assertEquals("Draw the lantern Pip found and colour its light.", text(page, R.id.tvActivity1));
		assertEquals(View.VISIBLE, page.findViewById(R.id.tvActivity3).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.tvActivity4).getVisibility());
		for (int i = 1; i <= 3; i++) {
			assertEquals(clip("/activity/activity0" + i + ".mp3"), playing());
			// The text being read carries the highlight colour; i of 1 to 3 picks tvActivity1 to
			// tvActivity3.
			assertEquals(0xfff791c1, glow(page, i == 1 ? R.id.tvActivity1 : i == 2 ? R.id.tvActivity2 : R.id.tvActivity3));
			StoryPlayerTest.play(1000);
		}
		assertNull(playing());
		assertEquals(0, glow(page, R.id.tvActivity3));
		page.findViewById(R.id.tvActivity2).performClick();
		assertEquals(clip("/activity/activity02.mp3"), playing());
		controller.pause();
		// Pausing the page releases its player, which ends in the END state.
		assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
		Screens.assertFooterOpensScreens(page, R.id.ibplay, R.id.ibmail, R.id.ibstorygames, R.id.ibhelp);
	}

	@Test
	public void activityPageIgnoresTapsDuringAutoPlayAndStopsAtAMissingClip() throws Exception {
		new File(MollyActivity.episode.getStoragePath() + "/activity/activity02.mp3").delete();
		Activity page = open(R.id.ibActivity).get();
		// A tap during auto-play starts no player of its own, so only the auto-play player exists.
		page.findViewById(R.id.tvActivity3).performClick();
		assertEquals(1, players.size());
		// With activity02.mp3 deleted, auto-play stops after the first clip instead of skipping to
		// the third.
		StoryPlayerTest.play(1000);
		assertNull(playing());
		page.findViewById(R.id.tvActivity3).performClick();
		assertEquals(clip("/activity/activity03.mp3"), playing());
	}

	/** Taps work after leaving during auto-play, and an unreadable first clip ends auto-play at once. */
	private void assertTapsWorkAfterAPauseAndAtAnUnreadableClip(int button, String clips) throws Exception {
		ActivityController<? extends Activity> controller = open(button);
		// Leaving during auto-play ends it: after resume no text glows, and a tap on text 3 plays
		// clip 3.
		controller.pause().resume();
		assertEquals(0, glow(controller.get(), R.id.tvActivity1));
		controller.get().findViewById(R.id.tvActivity3).performClick();
		assertEquals(clip(clips + "3.mp3"), playing());

		// The first clip now fails to load, so a newly opened page ends auto-play at once and
		// still answers taps; clips is the path prefix, so /activity/activity0 plus 1.mp3 names
		// that clip.
		ShadowMediaPlayer.addException(clip(clips + "1.mp3"), new IOException("unreadable"));
		Activity page = open(button).get();
		StoryPlayerTest.play(1000);
		assertNull(playing());
		page.findViewById(R.id.tvActivity2).performClick();
		assertEquals(clip(clips + "2.mp3"), playing());
	}

	@Test
	public void activityPageTakesTapsAfterAPauseAndEndsAutoPlayAtAnUnreadableClip() throws Exception {
		assertTapsWorkAfterAPauseAndAtAnUnreadableClip(R.id.ibActivity, "/activity/activity0");
	}

	@Test
	public void funFactsReadEachFactThenTheTappedOne() throws Exception {
		Activity facts = open(R.id.ibFunFacts).get();
		assertEquals("The Lantern in the Hollow", text(facts, R.id.tStoryTitle));
		assertEquals("A firefly makes its own cold light.", text(facts, R.id.tvActivity1));
		assertEquals("Fireflies blink in patterns to find each other.", text(facts, R.id.tvActivity4));
		assertEquals(View.GONE, facts.findViewById(R.id.img05).getVisibility());
		assertEquals(View.GONE, facts.findViewById(R.id.tvActivity5).getVisibility());
		// A tap on a fact image during auto-play does not change the order checked below.
		facts.findViewById(R.id.img03).performClick();
		for (int i = 1; i <= 4; i++) {
			assertEquals(clip("/funfacts/0" + i + ".mp3"), playing());
			StoryPlayerTest.play(1000);
		}
		// One player per clip: four facts give four players, and the tap above created none.
		assertEquals(4, players.size());
		assertEquals(0, glow(facts, R.id.tvActivity4));
		facts.findViewById(R.id.img02).performClick();
		assertEquals(clip("/funfacts/02.mp3"), playing());
		// Tapping image 02 reads fact 2 and also highlights its text.
		assertEquals(0xfff791c1, glow(facts, R.id.tvActivity2));
		Screens.assertFooterOpensScreens(facts, R.id.ibplay, R.id.ibmail, R.id.ibstorygames, R.id.ibhelp);
	}

	@Test
	public void funFactsStopAutoPlayAtAMissingClip() throws Exception {
		new File(MollyActivity.episode.getStoragePath() + "/funfacts/02.mp3").delete();
		Activity facts = open(R.id.ibFunFacts).get();
		StoryPlayerTest.play(1000);
		assertNull(playing());
		facts.findViewById(R.id.tvActivity4).performClick();
		assertEquals(clip("/funfacts/04.mp3"), playing());
	}

	@Test
	public void funFactsTakeTapsAfterAPauseEndAutoPlayAtAnUnreadableClipAndOpenWithoutTheirFolder() throws Exception {
		assertTapsWorkAfterAPauseAndAtAnUnreadableClip(R.id.ibFunFacts, "/funfacts/0");
		File folder = new File(MollyActivity.episode.getStoragePath() + "/funfacts");
		// With the funfacts folder removed, the page must still open, with its first text hidden.
		for (File f : folder.listFiles()) f.delete();
		folder.delete();
		Activity facts = open(R.id.ibFunFacts).get();
		assertEquals(View.GONE, facts.findViewById(R.id.tvActivity1).getVisibility());
	}
}

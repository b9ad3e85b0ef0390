/*
 * Robolectric tests of the launch path: the pelsaRex loader unpacks episode 22 to external storage
 * and opens About, or the episode home once skipAbout is saved. Most tests go through
 * Screens.launch and then read the static MollyActivity.episode it leaves set, so they depend on
 * the loader having run in the same test. Other tests cover a screen created without that episode,
 * subtitle parsing into millisecond scene times, and unpackAsset given a folder entry.
 */
package com.pelsaRex.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.pelsaRex.ep22.pelsaRex;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchUnpacksAndOpensAbout() throws Exception {
		Activity about = Screens.launch();
		System.out.println("Reached: " + about.getClass().getName() + ", title '" + MollyActivity.episode.title
				+ "', " + MollyActivity.episode.scenes.size() + " scenes");
		assertTrue(about instanceof AboutActivity);
		String dir = Environment.getExternalStorageDirectory().getPath() + "/mm/episode/22";
		assertEquals(dir, MollyActivity.episode.getStoragePath());
		// One file from each unpacked folder must have content; a missing file reads as length 0
		// and fails with its name as the message.
		for (String f : new String[] {"episode.txt", "activity/activity03.mp3", "funfacts/04.txt", "games/p02.jpg"})
			assertTrue(f, new File(dir, f).length() > 0);
		assertEquals("The Lantern in the Hollow", MollyActivity.episode.title);
		assertEquals(7, MollyActivity.episode.scenes.size());
	}

	@Test
	public void comingBackToTheLoadingScreenUnpacksOnceAndOpensOneScreen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<pelsaRex> loading = Robolectric.buildActivity(pelsaRex.class).setup();
		// Leaving and coming back runs the loader's restart and resume callbacks again while its
		// unpacking may still be running.
		loading.pause().stop().restart().start().resume();
		// Polls up to 1000 times at 10 ms until no thread runs an inner class of MollyActivity.
		for (int i = 0; i < 1000 && StoryPlayerTest.threadIn(MollyActivity.class) != null; i++) Thread.sleep(10);
		assertNotNull(shadowOf(loading.get()).getNextStartedActivity());
		// getNextStartedActivity removes the intent it returns, so a null second read shows that
		// only one screen was started.
		assertNull(shadowOf(loading.get()).getNextStartedActivity());
	}

	@Test
	public void aScreenRestoredWithoutTheEpisodeRestartsFromTheLauncher() {
		// Clearing the static episode sets up a screen created without it; that screen must
		// restart the loader with a cleared task and finish itself.
		MollyActivity.episode = null;
		Activity home = Robolectric.buildActivity(MainEpisodeActivity.class).setup().get();
		Intent restart = shadowOf(home).getNextStartedActivity();
		assertEquals(pelsaRex.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(home.isFinishing());
	}

	@Test
	public void aboutDontShowIsSavedAndSkippedOnNextLaunch() throws Exception {
		Activity about = Screens.launch();
		assertEquals(MainEpisodeActivity.class.getName(), Screens.click(about, R.id.bDont).getComponent().getClassName());
		// With false as the default, this passes only when true was written.
		assertTrue(about.getSharedPreferences("mmPrefs", Context.MODE_PRIVATE).getBoolean("skipAbout", false));
		assertTrue(Screens.launch() instanceof MainEpisodeActivity);

		about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(MainEpisodeActivity.class.getName(), Screens.click(about, R.id.bClose).getComponent().getClassName());
		// Here the default is true, so only a stored false passes, showing that Close writes the
		// flag back rather than leaving it unset.
		assertFalse(about.getSharedPreferences("mmPrefs", Context.MODE_PRIVATE).getBoolean("skipAbout", true));
		assertTrue(Screens.launch() instanceof AboutActivity);
	}

	@Test
	public void episodeHomeShowsTitleAndOpensScreens() throws Exception {
		Activity home = Screens.home();
		assertEquals("play ''The Lantern in the Hollow''", ((android.widget.TextView) home.findViewById(R.id.tvEpisode)).getText().toString());
		assertEquals(StoryPlayerActivity.class.getName(), Screens.click(home, R.id.iMollyMain).getComponent().getClassName());
		assertEquals(MailActivity.class.getName(), Screens.click(home, R.id.ibmail).getComponent().getClassName());
		Intent games = Screens.click(home, R.id.ibstorygames);
		assertEquals(StoryGamesActivity.class.getName(), games.getComponent().getClassName());
		assertEquals("Episode", games.getStringExtra("episode"));
		assertEquals(HelpActivity.class.getName(), Screens.click(home, R.id.ibhelp).getComponent().getClassName());
		// Unlike the screens checked by Screens.assertFooterOpensScreens, the episode home stays
		// open after opening others.
		assertFalse(home.isFinishing());
	}

	@Test
	public void subtitlesGiveOpeningSceneScenesAndSubScenesInMs() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Episode episode = new Episode("t");
		episode.makeEpisodeFolders(Environment.getExternalStorageDirectory().getPath());
		// Seconds become milliseconds: 0.5 gives 500 and 3.25 gives 3250. A bracketed name starts
		// a scene, and the trailing blank line adds none.
		FileOutputStream out = new FileOutputStream(episode.getStoragePath() + "/subtitles.txt");
		out.write(("[sc01]\n0.500000\t1.000000\tWait…\n1.000000\t1.250000\tno\n[sc01_1]\n2.000000\t2.500000\tsub\n"
				+ "[sc02]\n3.250000\t3.500000\tend\n\n").getBytes("UTF-8"));
		out.close();
		episode.load();

		assertEquals(4, episode.scenes.size());
		Scene opening = episode.scenes.get(0);
		// The leading scene added before sc01 has no text, starts at 0 and ends where sc01's first
		// word starts, at 500 ms.
		assertEquals("", opening.text);
		assertEquals(0, opening.videoPosition);
		assertEquals(500, opening.wordEnds[0]);
		Scene first = episode.scenes.get(1);
		// No space is put after an ellipsis, so Wait… and no join as Wait…no.
		assertEquals("Wait…no", first.text);
		assertArrayEquals(new int[] {500, 1000}, first.wordStarts);
		assertArrayEquals(new int[] {1000, 1250}, first.wordEnds);
		assertEquals(500, first.videoPosition);
		assertTrue(episode.scenes.get(2).isSubScene);
		assertEquals(2000, episode.scenes.get(2).videoPosition);
		assertFalse(episode.scenes.get(3).isSubScene);
		assertEquals("end", episode.scenes.get(3).text);
	}

	@Test
	public void unpackSkipsAFolderEntryWithoutThrowing() throws Exception {
		Context context = Robolectric.buildActivity(Activity.class).get();
		File out = new File(context.getCacheDir(), "activity");
		// AssetManager cannot open a folder as a file, so the call logs and returns without
		// creating the output.
		Utilities.unpackAsset(context, "episode/22/activity", out.getPath());
		assertFalse(out.exists());
		assertTrue(Debug.getText().contains("unpackAsset skipped episode/22/activity"));
	}
}

/*
 * Every screen change follows the same path. The main looper is idled so click handlers have run,
 * then the intent the previous activity started is taken. That activity class is built with the
 * intent through setup, which creates, starts and resumes it. launch polls up to 10 s for the
 * loader to finish itself, which marks the end of its unpacking thread.
 */
package com.pelsaRex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.pelsaRex.ep22.pelsaRex;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Test helper: starts the app from its launcher and follows the screens it opens. */
class Screens {

	/** Mounts storage, starts pelsaRex, waits for its unpacking thread and opens the screen it starts. */
	static Activity launch() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pelsaRex loading = Robolectric.buildActivity(pelsaRex.class).setup().get();
		android.view.ViewGroup content = loading.findViewById(android.R.id.content);
		// While it unpacks, the loader's content view starts with a TextView showing Loading….
		assertEquals("Loading…", ((android.widget.TextView) content.getChildAt(0)).getText().toString());
		for (int i = 0; i < 1000 && !loading.isFinishing(); i++) Thread.sleep(10);
		assertTrue("unpacking ended", loading.isFinishing());
		return start(loading).get();
	}

	/** Launches the app and leaves About for the episode home. */
	static Activity home() throws Exception {
		return open(launch(), R.id.bHomeButton).get();
	}

	/** Clicks the button and opens the screen it starts, created and resumed. */
	static ActivityController<? extends Activity> open(Activity from, int buttonId) throws Exception {
		from.findViewById(buttonId).performClick();
		return start(from);
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<? extends Activity> start(Activity from) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Throws when the activity started nothing, since the intent is then null.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Clicks the view and returns the intent it started, or null. */
	static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity consumes the intent, so repeated clicks each see only the newest
		// one; null means nothing was started.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Clicks each footer button and checks the screen it opens and that {@code a} closes. */
	static void assertFooterOpensScreens(Activity a, int... ids) {
		for (int id : ids) {
			// Any id other than play, mail or games is taken to open HelpActivity.
			Class<?> expected = id == R.id.ibplay ? StoryPlayerActivity.class : id == R.id.ibmail ? MailActivity.class
					: id == R.id.ibstorygames ? StoryGamesActivity.class : HelpActivity.class;
			assertEquals(expected.getName(), click(a, id).getComponent().getClassName());
		}
		// A footer click finishes the screen that shows it.
		assertTrue(a.isFinishing());
	}
}

package com.pelsaRex.lib;

import static org.junit.Assert.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchUnpacksAndOpensAbout() throws Exception {
		Activity about = Screens.launch();
		System.out.println("Reached: " + about.getClass().getName() + ", title '" + MollyActivity.episode.title
				+ "', " + MollyActivity.episode.scenes.size() + " scenes");
		assertTrue(about instanceof AboutActivity);
	}
}

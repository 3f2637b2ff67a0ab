package com.norvadex.movex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The jobs of Movex, each run as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class MovexTest {

	private ActivityController<Movex> controller;

	@After
	public void rest() {
		controller.pause();
	}

	@Test
	public void startLoadsTheBoardsAndShowsTheMainMenu() {
		controller = MovexStart.start();
		Movex movex = controller.get();
		assertTrue(movex.viewManager.getActiveComponent() instanceof MainMenu);
		assertEquals(1, movex.viewManager.getSize());
		for (int id : new int[] {R.id.btn_3x3, R.id.btn_3x4, R.id.btn_4x5, R.id.btn_chngpic, R.id.btn_about})
			assertNotNull(movex.findViewById(id));
		assertNotNull(movex.gameThread.getLoader().data4x5);
		assertTrue(movex.soundManager.isAlive());
	}
}

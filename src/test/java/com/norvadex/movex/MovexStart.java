package com.norvadex.movex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts Movex as Android does, with Robolectric standing in for the device and its display, and
 * prints the main menu that it reaches: mvn -q test -Dtest=MovexStart
 */
@RunWith(RobolectricTestRunner.class)
public class MovexStart {

	/** Creates, starts and resumes Movex and lets the loading finish. */
	static ActivityController<Movex> start() {
		// setup() runs create, start, resume and visible in order, as Android would.
		final ActivityController<Movex> controller = Robolectric.buildActivity(Movex.class).setup();
		// Loading runs on other threads; the menu view only appears once it is done.
		idleUntil(() -> controller.get().findViewById(R.id.MenuView) != null);
		return controller;
	}

	/** Runs the main looper until done holds, as the other threads' work arrives. */
	static void idleUntil(BooleanSupplier done) {
		// Gives up after 20 seconds without failing, so the caller's next assertion reports what
		// never happened.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// Lets the game and sound threads run and post their work to the main looper.
			Thread.yield();
		}
	}

	@Test
	public void run() {
		ActivityController<Movex> controller = start();
		System.out.println("Movex main menu:");
		for (int id : new int[] {R.id.btn_3x3, R.id.btn_3x4, R.id.btn_4x5, R.id.btn_chngpic, R.id.btn_about})
			System.out.println("  [" + ((Button) controller.get().findViewById(id)).getText() + "]");
		// Pausing lets the game and sound threads rest before the test ends.
		controller.pause();
	}
}

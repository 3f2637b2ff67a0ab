/*
 * Drives Movex through Robolectric as a user would: it taps menu buttons and dispatches touches,
 * key presses and menu clicks, then reads GameScene's private fields by reflection to check the
 * board, clock, score and drawing. JUnit builds a new instance for every test, so each test gets
 * its own started activity through the field initialisers, and rest pauses it afterwards. The
 * game, render and sound threads run beside the test. The helpers therefore pause the game thread,
 * or loop the main looper with MovexStart.idleUntil, until a condition holds, so each assertion
 * sees settled state.
 */
package com.norvadex.movex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/** The jobs of Movex, each run as a user runs it, then the rules of the board that they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MovexTest {

	/**
	 * Field initialisers run once per test instance, so each test starts from the main menu with
	 * the loading done.
	 */
	private ActivityController<Movex> controller = MovexStart.start();
	private Movex movex = controller.get();

	@After
	public void rest() {
		controller.pause();
	}

	/** Taps a main-menu button and, for a board, creates the game layer's surface as Android does. */
	private GameScene tap(int button) {
		movex.findViewById(button).performClick();
		// For a board button the active view is the GameLayer; for About or the gallery the
		// surface step is skipped.
		View top = movex.viewManager.getActiveComponent();
		if (top instanceof GameLayer)
			for (SurfaceHolder.Callback callback : shadowOf((GameLayer) top).getFakeSurfaceHolder().getCallbacks())
				callback.surfaceCreated(((GameLayer) top).getHolder());
		return movex.gameThread.getGameScene();
	}

	/** Pauses the game thread, and with it the render thread, and waits until both rest. */
	private void pauseGame() {
		movex.gameThread.forcePause();
		// WAITING on both threads means neither is in the middle of a tick or a frame when the
		// caller touches shared state.
		MovexStart.idleUntil(() -> movex.gameThread.getState() == Thread.State.WAITING
				&& movex.gameThread.getGameScene().getRenderThread().getState() == Thread.State.WAITING);
	}

	/** Delivers a touch between two ticks of the game thread, so that its tick reads it whole. */
	private void touch(int action, int x, int y) {
		pauseGame();
		// The event reaches the layer while the game thread is paused, so no tick can see it half
		// delivered.
		movex.viewManager.getActiveComponent().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		movex.gameThread.forceResume();
		// Returns once the listener's updated flag reads false again after the resumed thread has
		// run.
		MovexStart.idleUntil(() -> !movex.listener.updated);
	}

	/** Drags from the middle of a tile by dx, dy in steps of more than 10 px, releases and lets the strip snap. */
	private void drag(GameScene scene, int row, int col, int dx, int dy) throws Exception {
		// The x coordinate is the centre of column col; for example, with 100 px tiles, column 1
		// gives 150.
		int x = tileWidth(scene) * col + tileWidth(scene) / 2;
		// The dip2px(32) term skips the top bar, so row 0 begins below it.
		int y = Movex.dip2px(32) + tileHeight(scene) * row + tileHeight(scene) / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Each move advances by at least 15 px. A drag of -66 px gives 4 steps at -16, -33, -49
		// and -66, because integer division rounds toward zero. A drag under 15 px makes no moves
		// and goes straight to the release.
		int steps = Math.max(Math.abs(dx), Math.abs(dy)) / 15;
		for (int i = 1; i <= steps; i++)
			touch(MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps);
		touch(MotionEvent.ACTION_UP, x + dx, y + dy);
		// Waits for the snap animation to end, so the slots and coordinates read afterwards are
		// final.
		MovexStart.idleUntil(() -> scene.getState() == GameScene.IDLE);
	}

	private void back() {
		// A down and an up event together make one full Back press.
		movex.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		movex.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private Menu openMenu() {
		movex.closeOptionsMenu();
		movex.openOptionsMenu();
		return shadowOf(movex).getOptionsMenu();
	}

	/** Sets the game's clock to the given seconds since its start and reads it as the game thread does. */
	private void clock(GameScene scene, long seconds) throws Exception {
		// Only startTime moves back; setTime then derives the shown time from it, just as a tick
		// would.
		field(scene, "startTime").setLong(scene, System.currentTimeMillis() - seconds * 1000);
		scene.setTime();
	}

	private static Field field(Object owner, String name) throws Exception {
		// getDeclaredField sees fields declared on the object's own class, not those it inherits.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static int[] slots(GameScene scene) throws Exception {
		// itemsNum holds the piece in each slot in row-major order; on a 3x3 board, row 1 is
		// indexes 3 to 5.
		return (int[]) field(scene, "itemsNum").get(scene);
	}

	private static int tileWidth(GameScene scene) throws Exception {
		return field(scene, "tileWidth").getInt(scene);
	}

	private static int tileHeight(GameScene scene) throws Exception {
		return field(scene, "tileHeight").getInt(scene);
	}

	/** Every tile rests on its slot of the 3x3 grid below the top bar. */
	private static void assertOnGrid(GameScene scene) throws Exception {
		int[][] coords = (int[][]) field(scene, "itemsCoords").get(scene);
		// Slot k sits at column k % 3 and row k / 3; for example, k = 5 sits at column 2, row 1.
		for (int k = 0; k < 9; k++)
			assertArrayEquals(new int[] {tileWidth(scene) * (k % 3), Movex.dip2px(32) + tileHeight(scene) * (k / 3)}, coords[k]);
	}

	/** Writes a PNG of one colour, as a camera leaves a photo. */
	private static void writePhoto(File file, int colour) throws Exception {
		// Creates the missing folders, such as DCIM/Camera under external storage.
		file.getParentFile().mkdirs();
		Bitmap photo = Bitmap.createBitmap(160, 240, Bitmap.Config.ARGB_8888);
		photo.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect and the single colour
			// survives.
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The colour of a picture's top-left corner as the boards keep it. */
	private int colour(int picture) {
		// The RGB_565 copy rounds the colour the same way, so it can be compared exactly with a
		// board tile.
		return BitmapFactory.decodeResource(movex.getResources(), picture).copy(Bitmap.Config.RGB_565, false).getPixel(0, 0);
	}

	/** The colour of the top-left tile of a new 3x3 game, cut from the boards' picture. */
	private int boardColour() throws Exception {
		GameScene scene = tap(R.id.btn_3x3);
		// items[0] is the first cut piece; its corner shows the picture's top-left colour.
		int colour = ((Bitmap[]) field(scene, "items").get(scene))[0].getPixel(0, 0);
		// Back returns to the main menu, so this helper can be called again or followed by other
		// taps.
		back();
		return colour;
	}

	private GridView gallery() {
		tap(R.id.btn_chngpic);
		assertTrue(movex.viewManager.getActiveComponent() instanceof GalleryScene);
		return (GridView) movex.findViewById(R.id.gridview);
	}

	@Test
	public void startLoadsTheBoardsAndShowsTheMainMenu() {
		assertTrue(movex.viewManager.getActiveComponent() instanceof MainMenu);
		assertEquals(1, movex.viewManager.getSize());
		for (int id : new int[] {R.id.btn_3x3, R.id.btn_3x4, R.id.btn_4x5, R.id.btn_chngpic, R.id.btn_about})
			assertNotNull(movex.findViewById(id));
		assertNotNull(movex.gameThread.getLoader().data4x5);
		assertTrue(movex.soundManager.isAlive());
	}

	@Test
	public void eachBoardButtonOpensAShuffledBoardOfItsSize() throws Exception {
		// Each row holds the button, the expected sizeX and the expected sizeY.
		int[][] sizes = {{R.id.btn_3x3, 3, 3}, {R.id.btn_3x4, 3, 4}, {R.id.btn_4x5, 4, 5}};
		for (int[] size : sizes) {
			GameScene scene = tap(size[0]);
			assertTrue(movex.viewManager.getActiveComponent() instanceof GameLayer);
			assertEquals(size[1], field(scene, "sizeX").getInt(scene));
			assertEquals(size[2], field(scene, "sizeY").getInt(scene));
			int[] slots = slots(scene);
			// For example, 4x5 gives 20 slots.
			assertEquals(size[1] * size[2], slots.length);
			// A freshly opened board must not already count as solved.
			assertFalse(scene.checkForEnd());
			assertTrue(scene.getRenderThread().isAlive());
			assertFalse(movex.gameThread.isSleeping());
			// Returns to the menu before the next button is tapped.
			back();
		}
	}

	@Test
	public void draggingARowAndAColumnRotatesThemByOneSlot() throws Exception {
		GameScene scene = tap(R.id.btn_3x3);
		int[] before = slots(scene).clone();
		// a drag that starts on the top bar moves nothing
		touch(MotionEvent.ACTION_DOWN, 20, 5);
		touch(MotionEvent.ACTION_MOVE, 50, 5);
		touch(MotionEvent.ACTION_UP, 50, 5);
		assertTrue(movex.gameThread.isAlive());
		assertEquals(GameScene.IDLE, scene.getState());
		drag(scene, 1, 1, -tileWidth(scene) * 2 / 3, 0);
		int[] after = slots(scene).clone();
		// A two-thirds drag to the left moves row 1 one slot left, and its first piece wraps round
		// to the end.
		assertArrayEquals(new int[] {before[4], before[5], before[3]}, new int[] {after[3], after[4], after[5]});
		assertEquals(1, scene.getScore());
		drag(scene, 1, 1, 0, tileHeight(scene) * 2 / 3);
		// Dragging column 1 down moves each piece one row down, and the bottom piece wraps to the
		// top.
		assertArrayEquals(new int[] {after[7], after[1], after[4]}, new int[] {slots(scene)[1], slots(scene)[4], slots(scene)[7]});
		assertEquals(2, scene.getScore());
		assertOnGrid(scene);
	}

	@Test
	public void slidingTheLastStripHomeFinishesTheGame() throws Exception {
		GameScene scene = tap(R.id.btn_3x3);
		// Every slot is at home except row 0, which holds 1, 2, 0; one move right gives 0, 1, 2
		// and completes the board.
		System.arraycopy(new int[] {1, 2, 0, 3, 4, 5, 6, 7, 8}, 0, slots(scene), 0, 9);
		drag(scene, 0, 1, tileWidth(scene) * 2 / 3, 0);
		MovexStart.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You've done it!", shadowOf(dialog).getTitle().toString());
		// A single digit of seconds is allowed, since the game has just started.
		assertTrue(shadowOf(dialog).getMessage().toString().matches("Time: 00:0\\d, Moves: 1"));
		// Confirming the dialog moves the scene to DONE on a later tick, so the test waits for it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MovexStart.idleUntil(() -> scene.getState() == GameScene.DONE);
		assertEquals(GameScene.DONE, scene.getState());
	}

	@Test
	public void gameMenuShowsAndHidesTheImageAndStartsANewGame() throws Exception {
		// Before any game, the options menu has no items.
		assertEquals(0, openMenu().size()); // before any game, the Menu key offers nothing
		GameScene scene = tap(R.id.btn_3x3);
		assertNotNull(openMenu().findItem(R.id.new_game));
		assertTrue(shadowOf(movex).clickMenuItem(R.id.show));
		Paint imagePaint = (Paint) field(scene, "imagePaint").get(scene);
		// The alpha is raised by the game thread, so the test waits until it is fully opaque.
		MovexStart.idleUntil(() -> imagePaint.getAlpha() == 255);
		assertEquals(255, imagePaint.getAlpha());
		Menu menu = openMenu();
		assertNotNull(menu.findItem(R.id.hide));
		assertNull(menu.findItem(R.id.show));
		assertTrue(shadowOf(movex).clickMenuItem(R.id.hide));
		MovexStart.idleUntil(() -> scene.getState() == GameScene.IDLE);
		assertEquals(0, imagePaint.getAlpha());

		drag(scene, 0, 1, tileWidth(scene) * 2 / 3, 0);
		// One move and a clock at 65 s make it visible that a new game resets both the moves and
		// the time.
		clock(scene, 65);
		int[] before = slots(scene).clone();
		openMenu();
		assertTrue(shadowOf(movex).clickMenuItem(R.id.new_game));
		// new_game switches to MIX at once; the shuffle then runs on later ticks until IDLE.
		assertEquals(GameScene.MIX, scene.getState());
		MovexStart.idleUntil(() -> scene.getState() == GameScene.IDLE);
		assertFalse(Arrays.equals(before, slots(scene)));
		scene.setTime();
		assertTrue(scene.getFinishMessage().matches("Time: 00:0\\d, Moves: 0"));
	}

	@Test
	public void theTopBarShowsTheClockAndTheMoves() throws Exception {
		GameScene scene = tap(R.id.btn_3x3);
		pauseGame();
		for (int i = 0; i < 123; i++)
			scene.moveRight(0);
		// 754 s is 12 minutes and 34 seconds, so the clock shows 12:34.
		clock(scene, 754);
		GameScene.RenderThread render = scene.getRenderThread();
		final Bitmap screen = Bitmap.createBitmap(Movex.screenWidth, Movex.screenHeight, Bitmap.Config.ARGB_8888);
		// Hands render.draw a canvas over a plain bitmap, so the frame can be read pixel by pixel.
		final ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(screen);
			}
		};
		render.setParentView(new GameLayer(movex, null) {
			@Override
			public SurfaceHolder getHolder() {
				return holder;
			}
		});
		render.draw();
		Bitmap[] numbers = movex.gameThread.getLoader().numbersArr;
		int bar = movex.gameThread.getLoader().topBar.getPixel(0, 0);
		// right is the left edge of the last glyph, which ends 20 px before the screen edge.
		int w = numbers[0].getWidth(), right = Movex.screenWidth - 20 - w;
		// 12:34 from the left, then 123 from the right, each glyph 2 px from the next
		int[][] glyphs = {{10, 3}, {10 + w + 2, 4}, {10 + 2 * (w + 2), 0}, {10 + 3 * (w + 2), 5}, {10 + 4 * (w + 2), 6},
				{right, 5}, {right - (w + 2), 4}, {right - 2 * (w + 2), 3}};
		// Glyphs are centred in the 32 px bar; a glyph 20 px high would run from 6 to 25.
		int top = (32 - numbers[0].getHeight()) / 2, bottom = top + numbers[0].getHeight() - 1;
		for (int[] glyph : glyphs) {
			int colour = numbers[glyph[1]].getPixel(0, 0);
			// The glyph's two corners match its source colour, while the pixels just left, above
			// and below show the bar colour. This pins each glyph to its exact position.
			assertEquals(colour, screen.getPixel(glyph[0], top));
			assertEquals(colour, screen.getPixel(glyph[0] + w - 1, bottom));
			assertEquals(bar, screen.getPixel(glyph[0] - 1, top));
			assertEquals(bar, screen.getPixel(glyph[0], top - 1));
			assertEquals(bar, screen.getPixel(glyph[0], bottom + 1));
		}
	}

	@Test
	public void backLeavesAGameAndAboutForTheMenuThenTheApp() {
		tap(R.id.btn_3x3);
		back();
		assertTrue(movex.viewManager.getActiveComponent() instanceof MainMenu);
		// Back from a board puts the game thread to sleep.
		assertTrue(movex.gameThread.isSleeping());
		tap(R.id.btn_about);
		back();
		assertTrue(movex.viewManager.getActiveComponent() instanceof MainMenu);
		assertFalse(movex.isFinishing());
		// Puts a view on a separate stack called photos, switches back to stack, and clears
		// photos, so popping photos has nothing left and returns false.
		movex.viewManager.show_view("photos", R.layout.about, R.id.AboutView);
		movex.viewManager.switchToStack("stack");
		movex.viewManager.clearStack("photos");
		assertFalse(movex.viewManager.popView("photos"));
		// With only the main menu left, Back finishes the activity.
		back();
		assertTrue(movex.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndTheDeveloper() {
		tap(R.id.btn_about);
		ViewGroup about = (ViewGroup) movex.viewManager.getActiveComponent();
		assertEquals(R.id.AboutView, about.getId());
		assertNotNull(about.findViewById(R.id.LoadingImage));
		// The version and developer lines are the layout's second and third children.
		assertEquals(movex.getString(R.string.version), ((TextView) about.getChildAt(1)).getText().toString());
		assertEquals(movex.getString(R.string.developed), ((TextView) about.getChildAt(2)).getText().toString());
	}

	@Test
	public void pausingTheAppRestsTheGameAndSoundAndResumingWakesThem() throws Exception {
		GameScene scene = tap(R.id.btn_3x3);
		controller.pause();
		MovexStart.idleUntil(() -> movex.gameThread.getState() == Thread.State.WAITING
				&& movex.soundManager.getState() == Thread.State.WAITING);
		assertEquals(Thread.State.WAITING, movex.gameThread.getState());
		assertEquals(Thread.State.WAITING, movex.soundManager.getState());
		// startTime is set while both threads rest; after resume the clock must read 00:05, so it
		// counts from this value.
		field(scene, "startTime").setLong(scene, System.currentTimeMillis() - 5000);
		controller.resume();
		MovexStart.idleUntil(() -> scene.getFinishMessage().startsWith("Time: 00:05")
				&& movex.soundManager.getState() != Thread.State.WAITING);
		assertTrue(scene.getFinishMessage().startsWith("Time: 00:05"));
		assertNotEquals(Thread.State.WAITING, movex.soundManager.getState());
		// a game left with Back stays at rest when the app comes back
		back();
		controller.pause().resume();
		assertTrue(movex.gameThread.isSleeping());
	}

	@Test
	public void menuClicksAndMovesPlayTheirSounds() throws Exception {
		// The pool is read by reflection to ask which sound resources were played.
		SoundPool pool = (SoundPool) field(movex.soundManager, "mSoundPool").get(movex.soundManager);
		GameScene scene = tap(R.id.btn_3x3);
		MovexStart.idleUntil(() -> shadowOf(pool).wasResourcePlayed(R.raw.menu));
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.menu));
		// Opening a board plays only the menu sound; the game sound waits for a move.
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.game));
		drag(scene, 0, 1, tileWidth(scene) * 2 / 3, 0);
		MovexStart.idleUntil(() -> shadowOf(pool).wasResourcePlayed(R.raw.game));
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.game));
	}

	@Test
	public void theClockCountsSecondsWithinTheMinute() throws Exception {
		GameScene scene = tap(R.id.btn_3x3);
		pauseGame();
		// Each case holds the seconds since start, then the expected minutes and seconds: 59 gives
		// 00:59, 60 gives 01:00, 3599 gives 59:59, and 6005 gives 00:05.
		long[][] cases = {{59, 0, 59}, {60, 1, 0}, {3599, 59, 59}, {6005, 0, 5}};
		for (long[] c : cases) {
			clock(scene, c[0]);
			assertEquals(String.format("Time: %02d:%02d, Moves: 0", c[1], c[2]), scene.getFinishMessage());
		}
	}

	@Test
	public void rowsAndColumnsWrapAtBothEdges() throws Exception {
		GameScene scene = tap(R.id.btn_3x3);
		int[] before = slots(scene).clone();
		drag(scene, 0, 1, tileWidth(scene) * 2 / 3, 0);
		// Moving row 0 right carries the piece in its last slot round to the first.
		assertArrayEquals(new int[] {before[2], before[0], before[1]}, Arrays.copyOfRange(slots(scene), 0, 3));
		assertOnGrid(scene);
		before = slots(scene).clone();
		drag(scene, 1, 2, 0, -tileHeight(scene) * 2 / 3);
		// Dragging column 2 up from row 1 moves every piece one row up, and the top piece wraps to
		// the bottom.
		assertArrayEquals(new int[] {before[5], before[8], before[2]}, new int[] {slots(scene)[2], slots(scene)[5], slots(scene)[8]});
		assertOnGrid(scene);
	}

	@Test
	public void aShortDragSnapsBackToItsSlots() throws Exception {
		GameScene scene = tap(R.id.btn_3x3);
		int[] before = slots(scene).clone();
		// A third of a tile is too short for a move, so the strip returns to its slots and the
		// score stays 0.
		drag(scene, 1, 1, -tileWidth(scene) / 3, 0);
		drag(scene, 1, 1, 0, tileHeight(scene) / 3);
		assertArrayEquals(before, slots(scene));
		assertEquals(0, scene.getScore());
		assertOnGrid(scene);
	}

	@Test
	public void aSampleBecomesThePictureOfAllBoardsAndStays() throws Exception {
		// A copied photo is in place first, so choosing a sample must remove it.
		writePhoto(new File(movex.getFilesDir(), "picture.png"), Color.MAGENTA);
		GridView grid = gallery();
		assertEquals(16, grid.getAdapter().getCount());
		// Position 6 selects sample 7, which maps to picture_7.
		grid.performItemClick(null, 6, 6);
		assertTrue(movex.viewManager.getActiveComponent() instanceof MainMenu);
		int picture7 = colour(R.drawable.picture_7);
		// The default picture must differ from picture_7 at this pixel, or the check below could
		// not tell them apart.
		assertNotEquals(colour(R.drawable.picture), picture7);
		assertEquals(picture7, boardColour());
		controller.pause();
		// A fresh start reads the stored picture_id, so the choice survives a restart.
		controller = MovexStart.start();
		movex = controller.get();
		assertEquals(picture7, boardColour());
	}

	@Test
	public void aPickedPhotoBecomesThePictureOfAllBoards() throws Exception {
		gallery().performItemClick(null, 15, 15);
		ShadowActivity.IntentForResult pick = shadowOf(movex).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		assertEquals(1, pick.requestCode);
		Object boards = movex.gameThread.getLoader().data3x3;
		// A cancelled pick writes no picture.png and leaves the same data3x3 object, so nothing
		// was reloaded.
		shadowOf(movex).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertFalse(new File(movex.getFilesDir(), "picture.png").exists());
		assertSame(boards, movex.gameThread.getLoader().data3x3);

		final File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/photo.png");
		writePhoto(photo, Color.MAGENTA);
		final Uri uri = Uri.parse("content://media/external/images/media/7");
		// stands in for the device's media store
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			@Override
			public Cursor query(Uri query, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(projection);
				// Only the picked URI yields a row; its single column holds the file path,
				// whatever name the projection asks for.
				if (query.equals(uri))
					cursor.addRow(new Object[] {photo.getPath()});
				return cursor;
			}

			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public String getType(Uri query) {
				return null;
			}

			@Override
			public Uri insert(Uri query, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri query, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri query, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		shadowOf(movex).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// Waits until the dialog shown while the photo is taken in has closed.
		MovexStart.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Back leaves the gallery, so boardColour can tap the 3x3 button on the main menu.
		back();
		assertEquals(Color.MAGENTA, boardColour());
	}
}

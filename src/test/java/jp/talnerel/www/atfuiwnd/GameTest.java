package jp.talnerel.www.atfuiwnd;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static jp.talnerel.www.atfuiwnd.Game.DOWN;
import static jp.talnerel.www.atfuiwnd.Game.LEFT;
import static jp.talnerel.www.atfuiwnd.Game.RIGHT;
import static jp.talnerel.www.atfuiwnd.Game.TRIGGER;
import static jp.talnerel.www.atfuiwnd.Game.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game as it runs on its own thread, seen in the frames its surface shows. */
@RunWith(RobolectricTestRunner.class)
public class GameTest
{
	private static final int WHITE = 0xFFFFFFFF;

	private final Set<Integer> mTileColours = new HashSet<Integer>();
	private Game mGame;

	@Before
	public void start() throws Exception
	{
		Bitmap chips = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources() , R.drawable.chip_40);
		for(int t = 0;t < 16;t++) mTileColours.add(chips.getPixel(t % 4 * 40 + 20 , t / 4 * 40 + 20));
		mGame = new Game(false);
	}

	@After
	public void stop()
	{
		mGame.close();
	}

	@Test
	public void holdingOneDirectionScrollsTheMapOneTileAStep() throws Exception
	{
		int keys[][] = {RIGHT , DOWN , LEFT , UP};
		int moves[][] = {{1 , 0} , {0 , 1} , {-1 , 0} , {0 , -1}};

		for(int i = 0;i < keys.length;i++)
		{
			int before[][] = tiles(mGame.frame());
			int after[][] = step(keys[i]);
			assertFalse(Arrays.deepEquals(before , after));
			for(int r = 0;r < 7;r++)
			{
				for(int c = 0;c < 11;c++)
				{
					int r0 = r + moves[i][1] , c0 = c + moves[i][0];
					// Row 1 column 5 is the character's cell, which stays put.
					if( r0 < 0 || r0 > 6 || c0 < 0 || c0 > 10 || (r == 1 && c == 5) || (r0 == 1 && c0 == 5) ) continue;
					assertEquals("direction " + i + " tile " + c + "," + r , before[r0][c0] , after[r][c]);
				}
			}
			assertEquals(before[1][5] , after[1][5]);
			assertFalse(mTileColours.contains(after[1][5]));
			// The first step opens the message window, the second the selection dialog.
			if( i < 2 ) waitFor(frame -> window(frame , 40));
			closeWindows();
		}
	}

	@Test
	public void frameTimeIsDrawnTopLeftInOneOfItsColours() throws Exception
	{
		Set<Integer> colours = new HashSet<Integer>(Arrays.asList(0xFF800000 , 0xFF008000 , 0xFF000080));
		waitFor(frame -> {
			for(int y = 0;y < 30;y++) for(int x = 0;x < 200;x++) if( colours.contains(frame.getPixel(x , y)) ) return true;
			return false;
		});
	}

	@Test
	public void messageWindowTypesTurnsPagesAndClosesAfterTheFirstStep() throws Exception
	{
		move(RIGHT);
		int typed = white(waitFor(frame -> window(frame , 100)));
		Thread.sleep(150);
		assertTrue(white(mGame.frame()) > typed);

		mGame.touch(ACTION_DOWN , TRIGGER);
		Thread.sleep(100);
		int page = white(mGame.frame());
		Thread.sleep(200);
		assertEquals(page , white(mGame.frame()));
		mGame.touch(ACTION_UP , TRIGGER);
		Thread.sleep(100);
		mGame.touch(ACTION_DOWN , TRIGGER);
		Thread.sleep(100);
		assertEquals(0 , white(mGame.frame()));
		mGame.touch(ACTION_UP , TRIGGER);

		closeWindows();
		assertFalse(window(mGame.frame() , 100));
		int before[][] = tiles(mGame.frame());
		assertFalse(Arrays.deepEquals(before , step(LEFT)));
	}

	@Test
	public void selectionDialogOpensAfterTheSecondStepOnly() throws Exception
	{
		step(RIGHT);
		waitFor(frame -> window(frame , 100));
		closeWindows();
		step(DOWN);
		Bitmap frame = waitFor(f -> window(f , 40));
		assertFalse(window(frame , 100));

		int cursor = cursorY(frame);
		mGame.press(DOWN[0] , DOWN[1] , 40);
		waitFor(f -> cursorY(f) > cursor);
		mGame.touch(ACTION_DOWN , TRIGGER);
		Thread.sleep(100);
		assertTrue(window(mGame.frame() , 40));
		mGame.touch(ACTION_UP , TRIGGER);
		waitFor(f -> !window(f , 40));

		// Walking resumes, and the third step opens neither window.
		int before[][] = tiles(mGame.frame());
		assertFalse(Arrays.deepEquals(before , step(LEFT)));
		Thread.sleep(100);
		assertFalse(window(mGame.frame() , 40));
	}

	@Test
	public void walkingStopsAtTheMapEdge() throws Exception
	{
		int start[][] = tiles(mGame.frame());
		mGame.touch(ACTION_DOWN , LEFT);
		// Ten steps of about 0.4 s each lie between the start and the left edge.
		int edge[][] = settle(region(mGame.frame()));
		// Ten tiles on, the column at the window's right edge is the one that was at its left.
		for(int r = 0;r < 7;r++) assertEquals(start[r][0] , edge[r][10]);
		// The map is 30 tiles wide: a tile and the one eleven columns right and a row up are two
		// draws of sixteen, which rarely match.
		int same = 0;
		for(int r = 1;r < 7;r++) for(int c = 0;c < 10;c++) if( edge[r][c] == start[r - 1][c + 1] ) same++;
		assertTrue(same < 30);
		mGame.touch(ACTION_UP , LEFT);
		// Nine steps down reach the bottom edge, where the map still draws, and walking goes on.
		mGame.touch(ACTION_DOWN , DOWN);
		edge = settle(region(mGame.frame()));
		mGame.touch(ACTION_UP , DOWN);
		assertFalse(Arrays.deepEquals(edge , step(UP)));
	}

	/** Holds a direction until the map moves, then lets go; the step goes on to its end. */
	private int[] move(int key[]) throws Exception
	{
		int start[] = region(mGame.frame());
		mGame.touch(ACTION_DOWN , key);
		waitFor(frame -> !Arrays.equals(start , region(frame)));
		mGame.touch(ACTION_UP , key);
		return start;
	}

	/** Makes one step and gives the tiles once it has ended. */
	private int[][] step(int key[]) throws Exception
	{
		return settle(move(key));
	}

	/** Waits until the map, last seen as last, has stood still for 0.3 s, and gives its tiles. */
	private int[][] settle(int last[]) throws Exception
	{
		for(int still = 0 , i = 0;still < 3;i++)
		{
			if( i > 150 ) fail("the map never stopped");
			Thread.sleep(100);
			int now[] = region(mGame.frame());
			still = Arrays.equals(last , now) ? still + 1 : 0;
			last = now;
		}
		return tiles(mGame.frame());
	}

	/** Taps the trigger until neither window shows. */
	private void closeWindows() throws Exception
	{
		for(int i = 0;window(mGame.frame() , 40);i++)
		{
			assertTrue("a window never closed" , i < 40);
			mGame.press(TRIGGER[0] , TRIGGER[1] , 60);
			Thread.sleep(60);
		}
	}

	private Bitmap waitFor(Predicate<Bitmap> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		for(;;)
		{
			Bitmap frame = mGame.frame();
			if( condition.test(frame) ) return frame;
			assertTrue("timed out" , System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Both windows open at (20,20): the message window reaches y 100, the selection dialog only 40. */
	private boolean window(Bitmap frame , int y)
	{
		return !mTileColours.contains(frame.getPixel(20 , y));
	}

	/** The map below the windows, tile rows 4 to 10. */
	private int[] region(Bitmap frame)
	{
		int pixels[] = new int[440 * 280];
		frame.getPixels(pixels , 0 , 440 , 0 , 160 , 440 , 280);
		return pixels;
	}

	/** The colour at the centre of each tile in rows 4 to 10. */
	private int[][] tiles(Bitmap frame)
	{
		int tiles[][] = new int[7][11];
		for(int r = 0;r < 7;r++) for(int c = 0;c < 11;c++) tiles[r][c] = frame.getPixel(c * 40 + 20 , (r + 4) * 40 + 20);
		return tiles;
	}

	/** White pixels, text and marker, inside the message window's border. */
	private int white(Bitmap frame)
	{
		int count = 0;
		for(int y = 22;y < 138;y++) for(int x = 22;x < 138;x++) if( frame.getPixel(x , y) == WHITE ) count++;
		return count;
	}

	/** The top of the selection dialog's cursor, which alone is drawn at x 28. */
	private int cursorY(Bitmap frame)
	{
		for(int y = 22;y < 100;y++) if( frame.getPixel(28 , y) == WHITE ) return y;
		return -1;
	}
}

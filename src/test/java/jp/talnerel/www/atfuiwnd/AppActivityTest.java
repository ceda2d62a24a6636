package jp.talnerel.www.atfuiwnd;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start, with its resources and layout, and touches on the started pad. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest
{
	@Test
	public void startsWithItsArtAndLaysOutViewAndPadForEachOrientation() throws Exception
	{
		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertEquals("chip_40" , res.getResourceEntryName(R.drawable.chip_40));
		assertEquals("char_40" , res.getResourceEntryName(R.drawable.char_40));
		Bitmap chips = BitmapFactory.decodeResource(res , R.drawable.chip_40);
		assertEquals(160 , chips.getWidth());
		assertEquals(160 , chips.getHeight());
		Bitmap chara = BitmapFactory.decodeResource(res , R.drawable.char_40);
		assertEquals(40 , chara.getWidth());
		assertTrue(chara.getHeight() >= 200);

		for(boolean landscape : new boolean[]{false , true})
		{
			Game game = new Game(landscape);
			LinearLayout layout = (LinearLayout)game.layout;
			assertEquals(landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL , layout.getOrientation());
			assertEquals(440 , game.view.getWidth());
			assertEquals(440 , game.view.getHeight());
			assertEquals(landscape ? 150 : 250 , game.pad.getWidth());
			assertEquals(landscape ? 250 : 150 , game.pad.getHeight());
			// Centred: the pad follows the view across in landscape, below it in portrait.
			assertEquals((layout.getWidth() - (landscape ? 590 : 440)) / 2 , game.view.getLeft());
			assertEquals((layout.getHeight() - (landscape ? 440 : 590)) / 2 , game.view.getTop());
			assertEquals(landscape ? game.view.getRight() : game.view.getBottom() , landscape ? game.pad.getLeft() : game.pad.getTop());
			// The trigger lies at the far end of the pad's long side.
			game.touch(ACTION_DOWN , landscape ? 75 : 215 , landscape ? 215 : 75);
			assertEquals(SoftPad.PADACTIVE_TRIGGER_A , game.pad.getTrigger());
			// The surface goes only once the game's thread has ended.
			game.close();
			for(StackTraceElement stack[] : Thread.getAllStackTraces().values())
			{
				for(StackTraceElement at : stack) assertFalse(at.toString() , at.getClassName().equals(appView.class.getName()));
			}
		}
	}

	@Test
	public void padKeysSetTheirBitsWhileTouchedAndShowThemPressed() throws Exception
	{
		Game game = new Game(false);
		int points[][] = {Game.UP , Game.RIGHT , Game.DOWN , Game.LEFT , Game.TRIGGER};
		int at[] = new int[2];
		game.pad.getLocationInWindow(at);

		for(int i = 0;i < points.length;i++)
		{
			int x = points[i][0] , y = points[i][1];
			assertEquals(0xFFC0C0C0 , game.window().getPixel(at[0] + x , at[1] + y));
			assertTrue(game.touch(ACTION_DOWN , x , y));
			assertEquals(1 << i , game.pad.getStick() + game.pad.getTrigger());
			assertEquals(0xFF808080 , game.window().getPixel(at[0] + x , at[1] + y));
			assertTrue(game.touch(ACTION_UP , x , y));
			assertEquals(0 , game.pad.mPadActive);
		}

		// The centre of the stick is no key; sliding onto a key presses it.
		game.touch(ACTION_DOWN , 75 , 75);
		assertEquals(0 , game.pad.mPadActive);
		game.touch(ACTION_MOVE , 130 , 75);
		assertEquals(SoftPad.PADACTIVE_RIGHT , game.pad.getStick());
		// A second finger on the trigger is not the pad's to take.
		assertFalse(game.touch(ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT) , 130 , 75 , 215 , 75));
		assertEquals(SoftPad.PADACTIVE_RIGHT , game.pad.mPadActive);
		game.close();
	}
}

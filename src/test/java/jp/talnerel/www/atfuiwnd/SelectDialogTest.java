package jp.talnerel.www.atfuiwnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the selection dialog, driven tick by tick with a pad whose state is set. */
@RunWith(RobolectricTestRunner.class)
public class SelectDialogTest
{
	private final SoftPad mPad = new SoftPad(RuntimeEnvironment.getApplication());
	private final SelectDialog mDialog = new SelectDialog();

	@Test
	public void cursorMovesEveryNineTicksAndWrapsUntilTheTriggerSelects()
	{
		mDialog.setItems(new String[]{"a" , "b" , "c"});
		// The press that opened the dialog does not select.
		mPad.mPadActive = SoftPad.PADACTIVE_TRIGGER_A;
		for(int i = 0;i < 5;i++) assertFalse(mDialog.process(mPad));
		mPad.mPadActive = 0;
		assertFalse(mDialog.process(mPad));
		float item[] = new float[3];
		item[0] = cursor();

		mPad.mPadActive = SoftPad.PADACTIVE_DOWN;
		assertFalse(mDialog.process(mPad));
		item[1] = cursor();
		for(int i = 0;i < 8;i++) assertFalse(mDialog.process(mPad));
		assertEquals(item[1] , cursor() , 0);
		assertFalse(mDialog.process(mPad));
		item[2] = cursor();
		assertTrue(item[0] < item[1] && item[1] < item[2]);
		for(int i = 0;i < 9;i++) mDialog.process(mPad);
		assertEquals(item[0] , cursor() , 0);
		mPad.mPadActive = SoftPad.PADACTIVE_UP;
		for(int i = 0;i < 9;i++) mDialog.process(mPad);
		assertEquals(item[2] , cursor() , 0);
		for(int i = 0;i < 8;i++) mDialog.process(mPad);
		assertEquals(item[2] , cursor() , 0);
		mDialog.process(mPad);
		assertEquals(item[1] , cursor() , 0);

		// The trigger wins over the stick and the cursor's wait, and counts once let go.
		mPad.mPadActive = SoftPad.PADACTIVE_UP | SoftPad.PADACTIVE_TRIGGER_A;
		for(int i = 0;i < 5;i++) assertFalse(mDialog.process(mPad));
		assertEquals(item[1] , cursor() , 0);
		mPad.mPadActive = SoftPad.PADACTIVE_UP;
		assertTrue(mDialog.process(mPad));

		// New items, however few, start with the cursor at the top.
		mDialog.setItems(new String[]{"a"});
		MessageWindowTest.Recorder canvas = new MessageWindowTest.Recorder();
		mDialog.draw(canvas);
		assertEquals(Arrays.asList(item[0]) , canvas.paths);
	}

	@Test
	public void emptyListSelectsAtOnceAndDrawsNothing()
	{
		mDialog.setItems(new String[0]);
		assertFalse(mDialog.process(mPad));
		assertTrue(mDialog.process(mPad));
		MessageWindowTest.Recorder canvas = new MessageWindowTest.Recorder();
		mDialog.setVisible(true);
		mDialog.draw(canvas);
		assertTrue(canvas.texts.isEmpty() && canvas.paths.isEmpty());
	}

	/** The top of the cursor as drawn. */
	private float cursor()
	{
		MessageWindowTest.Recorder canvas = new MessageWindowTest.Recorder();
		mDialog.setVisible(true);
		mDialog.draw(canvas);
		assertEquals(3 , canvas.texts.size());
		return canvas.paths.get(0);
	}
}

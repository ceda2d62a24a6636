package jp.talnerel.www.atfuiwnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the paged message window, driven tick by tick with a pad whose state is set. */
@RunWith(RobolectricTestRunner.class)
public class MessageWindowTest
{
	/** A canvas that keeps the text lines and the tops of the shapes drawn on it. */
	static class Recorder extends Canvas
	{
		final List<String> texts = new ArrayList<String>();
		final List<Float> paths = new ArrayList<Float>();

		@Override
		public void drawText(String text , float x , float y , Paint paint)
		{
			texts.add(text);
		}

		@Override
		public void drawPath(Path path , Paint paint)
		{
			RectF bounds = new RectF();
			path.computeBounds(bounds , true);
			paths.add(bounds.top);
		}
	}

	private final SoftPad mPad = new SoftPad(RuntimeEnvironment.getApplication());
	private final MessageWindow mWindow = new MessageWindow();

	@Test
	public void setTextBreaksLinesAndPagesAndWrapsWithinTheWindow()
	{
		assertEquals(Arrays.asList(Arrays.asList("ab" , "cd") , Arrays.asList("ef")) , pages("ab<:br>cd<:page>ef"));

		String text = "ながいぶんしょうはまどのはばでおりかえされ、ぎょうがいっぱいになるとつぎのページへすすみます。".repeat(2);
		List<List<String>> pages = pages(text);
		int lines = pages.get(0).size();
		assertTrue(pages.size() > 1 && lines > 1);
		StringBuilder joined = new StringBuilder();
		Rect bounds = new Rect();
		for(int p = 0;p < pages.size();p++)
		{
			if( p < pages.size() - 1 ) assertEquals(lines , pages.get(p).size());
			for(String line : pages.get(p))
			{
				new Paint().getTextBounds(line , 0 , line.length() , bounds);
				assertTrue(line , bounds.right < 120 - 8);
				joined.append(line);
			}
		}
		assertEquals(text , joined.toString());

		// A page break met at the top of a full page's successor makes no empty page and takes no line.
		List<String> full = new ArrayList<String>();
		for(int i = 0;i < lines;i++) full.add("" + (char)('a' + i));
		String page = String.join("<:br>" , full);
		assertEquals(Arrays.asList(full , full) , pages(page + "<:page>" + page));
		// Nor does one that ends the text after a full page, and no text ends at once on nothing.
		assertEquals(Arrays.asList(full) , pages(page + "<:page>"));
		mWindow.setText("");
		assertEquals(Arrays.asList() , drawn());
		assertTrue(mWindow.process(mPad));
	}

	@Test
	public void processTypesThenWaitsForAFreshTriggerOnEachPage()
	{
		mWindow.setText("abcdefghij<:br>k<:page>l");
		assertEquals(Arrays.asList("abcde") , drawn());
		for(int i = 0;i < 5;i++) assertFalse(mWindow.process(mPad));
		assertEquals(Arrays.asList("abcdef") , drawn());

		// The trigger during typing shows the whole page; held, it turns nothing.
		mPad.mPadActive = SoftPad.PADACTIVE_TRIGGER_A;
		for(int i = 0;i < 30;i++) assertFalse(mWindow.process(mPad));
		assertEquals(Arrays.asList("abcdefghij" , "k") , drawn());

		// Released at a page's end, a marker blinks: 10 ticks of every 20.
		mPad.mPadActive = 0;
		int marked = 0;
		for(int i = 0;i < 20;i++)
		{
			assertFalse(mWindow.process(mPad));
			marked += record().paths.size();
		}
		assertEquals(10 , marked);

		// A fresh press turns the page, which types once the trigger is let go.
		mPad.mPadActive = SoftPad.PADACTIVE_TRIGGER_A;
		assertFalse(mWindow.process(mPad));
		assertEquals(Arrays.asList() , drawn());
		mPad.mPadActive = 0;
		for(int i = 0;i < 20;i++) assertFalse(mWindow.process(mPad));
		assertEquals(Arrays.asList("l") , drawn());
		assertEquals(0 , record().paths.size());
		mPad.mPadActive = SoftPad.PADACTIVE_TRIGGER_A;
		assertTrue(mWindow.process(mPad));
	}

	private Recorder record()
	{
		Recorder canvas = new Recorder();
		mWindow.setVisible(true);
		mWindow.draw(canvas);
		return canvas;
	}

	private List<String> drawn()
	{
		return record().texts;
	}

	/** Reads the text page by page: the trigger shows each page whole, and a fresh press turns it. */
	private List<List<String>> pages(String text)
	{
		List<List<String>> pages = new ArrayList<List<String>>();
		mWindow.setText(text);
		for(int i = 0;i < 20;i++)
		{
			mPad.mPadActive = SoftPad.PADACTIVE_TRIGGER_A;
			mWindow.process(mPad);
			pages.add(drawn());
			mPad.mPadActive = 0;
			mWindow.process(mPad);
			mPad.mPadActive = SoftPad.PADACTIVE_TRIGGER_A;
			if( mWindow.process(mPad) ) return pages;
			mPad.mPadActive = 0;
			mWindow.process(mPad);
		}
		fail("the window never closed");
		return null;
	}
}

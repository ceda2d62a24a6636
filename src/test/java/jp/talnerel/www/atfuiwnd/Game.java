package jp.talnerel.www.atfuiwnd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * appActivity started in Robolectric as its launcher would, with touches on its pad and pictures of
 * its window. Shared by the tests and the start (Launch).
 */
class Game
{
	// Points of the portrait pad's keys, in the pad's own pixels.
	static final int UP[] = {75 , 20};
	static final int RIGHT[] = {130 , 75};
	static final int DOWN[] = {75 , 130};
	static final int LEFT[] = {20 , 75};
	static final int TRIGGER[] = {215 , 75};

	final ActivityController<appActivity> controller;
	final appActivity activity;
	final ViewGroup layout;
	final View view;
	final SoftPad pad;

	Game(boolean landscape) throws InterruptedException
	{
		RuntimeEnvironment.setQualifiers( landscape ? "w1000dp-h600dp-land" : "w600dp-h1000dp" );
		controller = Robolectric.buildActivity(appActivity.class).setup();
		activity = controller.get();
		layout = (ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
		view = layout.getChildAt(0);
		pad = (SoftPad)layout.getChildAt(1);
		// Waits for the game's thread to show its first frame, with the character at the centre.
		for(int i = 0;i < 500 && frame().getPixel(220 , 220) == Color.BLACK;i++) Thread.sleep(10);
	}

	/**
	 * Sends a touch through the window, as the framework does; xy holds one (x,y) pair a finger,
	 * in the pad's own pixels.
	 */
	boolean touch(int action , int... xy)
	{
		int at[] = new int[2];
		int count = xy.length / 2;
		int ids[] = new int[count];
		MotionEvent.PointerCoords coords[] = new MotionEvent.PointerCoords[count];
		long now = SystemClock.uptimeMillis();

		pad.getLocationInWindow(at);
		for(int i = 0;i < count;i++)
		{
			ids[i] = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = at[0] + xy[i * 2];
			coords[i].y = at[1] + xy[i * 2 + 1];
		}
		MotionEvent event = MotionEvent.obtain(now , now , action , count , ids , coords , 0 , 1 , 1 , 0 , 0 , 0 , 0);
		boolean handled = activity.dispatchTouchEvent(event);
		event.recycle();
		return handled;
	}

	/** Presses the pad at (x,y) for ms milliseconds. */
	void press(int x , int y , long ms) throws InterruptedException
	{
		touch(MotionEvent.ACTION_DOWN , x , y);
		Thread.sleep(ms);
		touch(MotionEvent.ACTION_UP , x , y);
	}

	/** The whole window as it is drawn now: the frame last shown on the game surface, and the pad. */
	Bitmap window()
	{
		View decor = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth() , decor.getHeight() , Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		return bmp;
	}

	/** The game view's part of the window. */
	Bitmap frame()
	{
		int at[] = new int[2];
		view.getLocationInWindow(at);
		return Bitmap.createBitmap(window() , at[0] , at[1] , view.getWidth() , view.getHeight());
	}

	void close()
	{
		controller.pause().stop().destroy();
	}
}

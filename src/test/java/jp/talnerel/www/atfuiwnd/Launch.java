package jp.talnerel.www.atfuiwnd;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs appActivity in its host and replays the touches given in -Dtouches, such as
 * "140,75,600 1500 75,215,100": x,y,ms presses the pad at (x,y) for ms milliseconds, a bare ms
 * waits. -Dlandscape=true turns the screen. The window is written to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void start() throws Exception
	{
		Game game = new Game(Boolean.getBoolean("landscape"));
		String touches = System.getProperty("touches" , "").trim();

		for(String touch : touches.isEmpty() ? new String[0] : touches.split("\\s+"))
		{
			String part[] = touch.split(",");
			if( part.length == 1 )
			{
				Thread.sleep(Long.parseLong(part[0]));
				continue;
			}
			int x = Integer.parseInt(part[0]);
			int y = Integer.parseInt(part[1]);
			game.touch(MotionEvent.ACTION_DOWN , x , y);
			System.out.println("touch " + touch + ": getStick " + game.pad.getStick() + ", getTrigger " + game.pad.getTrigger());
			Thread.sleep(Long.parseLong(part[2]));
			game.touch(MotionEvent.ACTION_UP , x , y);
		}
		File file = new File("target/screen.png");
		try(FileOutputStream out = new FileOutputStream(file))
		{
			game.window().compress(Bitmap.CompressFormat.PNG , 100 , out);
		}
		System.out.println("screen: " + file.getAbsolutePath());
		game.close();
	}
}

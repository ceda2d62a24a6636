/*
 * Builds the screen with a 440×440 game view and the pad, side by side in landscape and stacked in
 * portrait, centred on black. The pad is made first and handed to the view, which polls it for
 * input.
 */
package jp.talnerel.www.atfuiwnd;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;

public class appActivity extends Activity
{
	private SoftPad mPad = null;
	private appView mView = null;
	private LinearLayout mLayout = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		int pad_x,pad_y;
		
		super.onCreate(savedInstanceState);
		
		mPad = new SoftPad(this);
		mView = new appView(this , mPad);
		mView.setChipBitmap( BitmapFactory.decodeResource( this.getResources() , R.drawable.chip_40 ) , 40 , 40);
		mView.setCharBitmap( BitmapFactory.decodeResource( this.getResources() , R.drawable.char_40 ) );
		
		mLayout = new LinearLayout(this);
		if( this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
		{
			mLayout.setOrientation( LinearLayout.HORIZONTAL );
			// The pad is taller than wide beside the game view and wider than tall below it.
			pad_x = 150;
			pad_y = 250;
		}
		else
		{
			mLayout.setOrientation( LinearLayout.VERTICAL );
			pad_x = 250;
			pad_y = 150;
		}
		mLayout.setGravity( Gravity.CENTER );
		mLayout.setBackgroundColor( Color.BLACK );
		setContentView( mLayout );

		mLayout.addView( mView , 440 , 440 );
		mLayout.addView( mPad , pad_x , pad_y );
	}
}

/*
 * Draws an on-screen direction pad with four arrow keys and one round trigger button, and turns
 * touches on it into a bit mask that other code polls. onSizeChanged builds each key's Path from
 * the view size and turns it into a Region. onTouchEvent hit-tests the touch point against those
 * regions and stores the result in mPadActive. onDraw colours each key by its bit, and getStick
 * and getTrigger split the mask. Until the first onSizeChanged the paths and regions are empty, so
 * no touch sets a bit and nothing is drawn.
 */
package jp.talnerel.www.atfuiwnd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

public class SoftPad extends View
{
	// 仮想スティック定数
	public final static int PADACTIVE_UP = 1;
	public final static int PADACTIVE_RIGHT = 1 << 1;
	public final static int PADACTIVE_DOWN = 1 << 2;
	public final static int PADACTIVE_LEFT = 1 << 3;
	public final static int PADACTIVE_TRIGGER_A = 1 << 4;
	/**
	 * Bits 0 to 3, value 15; masking with it keeps the trigger bit out of the direction value.
	 */
	public final static int STICK_MASK = (PADACTIVE_UP|PADACTIVE_RIGHT|PADACTIVE_DOWN|PADACTIVE_LEFT);
	public final static int TRIGGER_MASK = PADACTIVE_TRIGGER_A;
	
	// 仮想スティック番号
	private final static int KEYIDNUM = 5;
	/**
	 * Each key index is the bit position of the matching PADACTIVE flag, so 1 << KEYID_RIGHT
	 * equals PADACTIVE_RIGHT; onTouchEvent and onDraw build and read the mask with 1 << i on this
	 * basis.
	 */
	private final static int KEYID_UP = 0;
	private final static int KEYID_RIGHT = 1;
	private final static int KEYID_DOWN = 2;
	private final static int KEYID_LEFT = 3;
	private final static int KEYID_TRIGGER_A = 4;

	private Region mPadArea;

	private Paint mBGPaint = null;
	private Paint mActivePaint = null;
	/**
	 * Written by onTouchEvent on the UI thread and read through getStick and getTrigger; volatile
	 * makes each new value visible to a reader on another thread.
	 */
	public volatile int mPadActive = 0;

	/**
	 * Paths are for drawing and regions for hit-testing; index i in both arrays is the same key.
	 */
	private Path mKeyPathList[];
	private Region mKeyRegionList[];
	private Paint mStickBGOffPaint;
	private Paint mStickLineOffPaint;
	private Paint mStickBGOnPaint;
	private Paint mStickLineOnPaint;

	public SoftPad(Context context)
	{
		super(context);
		setClickable(true);
		
		mBGPaint = new Paint();
		mBGPaint.setColor(Color.LTGRAY);

		mActivePaint = new Paint();
		mActivePaint.setColor(0xFF808080);
		
		mStickBGOffPaint = new Paint();
		mStickBGOffPaint.setColor(0xFFC0C0C0);
		
		mStickLineOffPaint = new Paint();
		mStickLineOffPaint.setColor(0xFF408080);
		mStickLineOffPaint.setStyle(Paint.Style.STROKE);
		
		mStickBGOnPaint = new Paint();
		mStickBGOnPaint.setColor(0xFF808080);

		mStickLineOnPaint = new Paint();
		mStickLineOnPaint.setColor(0xFF40C0FF);
		mStickLineOnPaint.setStyle(Paint.Style.STROKE);

		mKeyPathList = new Path[KEYIDNUM];
		for(int i=0;i < KEYIDNUM;i++) mKeyPathList[i] = new Path();
		
		mKeyRegionList = new Region[KEYIDNUM];
		for(int i=0;i < KEYIDNUM;i++) mKeyRegionList[i] = new Region();
	}
	
	/**
	* スティックの入力を取得する
	* UP = 1 , RIGHT = 2 , DOWN = 4 , LEFT = 8
	* 複数同時押しされるときは各値が足しあわされる。
	* @return スティックの状態(STICK定数)
	**/
	public int getStick()
	{
		// Example: up and right held together with the trigger gives mPadActive 19 (1+2+16);
		// masking with 15 returns 3.
		return mPadActive & STICK_MASK;
	}
	
	/**
	* トリガーの状態を取得する
	* @return 押されていれば PADACTIVE_TRIGGER_A , 押されていなければ 0
	**/
	public int getTrigger()
	{
		// Returns 16 when the trigger bit is set, otherwise 0.
		return mPadActive & TRIGGER_MASK;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean ret = true;
		
		switch(event.getAction())
		{
		  case MotionEvent.ACTION_DOWN:
		  case MotionEvent.ACTION_MOVE:
		  {
			// The mask is rebuilt from nothing on every down and move, so sliding a finger off a
			// key releases it; one touch point sets several bits only where key shapes overlap.
			mPadActive = 0;
			for(int i = 0;i < KEYIDNUM;i++)
			{
				if( mKeyRegionList[i].contains((int)event.getX() , (int)event.getY()) ) mPadActive |= 1 << i;
			}
			invalidate();
			break;
		  }
		  case MotionEvent.ACTION_UP:
		  case MotionEvent.ACTION_CANCEL:
			// Lifting or cancelling the touch releases every key.
			mPadActive = 0;
			invalidate();
			break;
		  default:
			ret = false;
			break;
		}
		
		return ret;
	}

	@Override
	protected void onSizeChanged(int width , int height , int oldWidth , int oldHeight)
	{
		int stick_w , stick_h , stick_cx , stick_cy;
		int stick_x1 , stick_x2 , stick_y1 , stick_y2;
		int enter_x1 , enter_x2 , enter_y1 , enter_y2;
		
		int stick_space;
		
		stick_space = 4;
		
		stick_x1 = 0;
		stick_y1 = 0;
		// Wider than tall: the stick is a height-by-height square at the left and the trigger sits
		// in the space to its right.
		if(width > height)
		{
			stick_x2 = height;
			stick_y2 = height;
			
			enter_x2 = width;
			// The trigger diameter is 70% of the smaller of the height and the width left beside
			// the stick. For example, a 250×150 view gives a stick square of 150 and leftover 100,
			// so the diameter is 70, enter_x1 = 180, enter_y1 = 75 − 35 = 40 and enter_y2 = 110.
			if(height > width - stick_x2) enter_x1 = width - stick_x2;
			else enter_x1 = height;
			enter_x1 *= 0.7;
			enter_x1 = enter_x2 - enter_x1;
			enter_y1 = (stick_y1 + stick_y2) / 2 - (enter_x2 - enter_x1) / 2;
			enter_y2 = enter_y1 + (enter_x2 - enter_x1);
		}
		else
		{
			// Tall or square: the stick square is width by width at the top and the trigger goes
			// below it, with the same rule on the other axis; for 150×250 the circle spans y 180
			// to 250 and x 40 to 110.
			stick_x2 = width;
			stick_y2 = width;
			
			enter_y2 = height;
			if(width > height - stick_y2) enter_y1 = height - stick_y2;
			else enter_y1 = width;
			enter_y1 *= 0.7;
			enter_y1 = enter_y2 - enter_y1;
			enter_x1 = (stick_x1 + stick_x2) / 2 - (enter_y2 - enter_y1) / 2;
			enter_x2 = enter_x1 + (enter_y2 - enter_y1);
		}

		stick_w = stick_x2 - stick_x1 + 1;
		stick_h = stick_y2 - stick_y1 + 1;
		stick_cx = (stick_x1 + stick_x2) / 2;
		stick_cy = (stick_y1 + stick_y2) / 2;
		
		//範囲の指定
		mPadArea = new Region( 0 , 0 , width , height );

		//キー表示のための多角形を入れる
		//UP
		mKeyPathList[KEYID_UP].moveTo(stick_cx - stick_w / 12 , stick_y1);
		// The up key runs from a narrow tip at the top edge (±w/12 from centre) out to ±w/6 at
		// h/5, and ends at ±w/6.5 on a line stick_space pixels short of h/3. With w = h = 151 that
		// is ±12, then ±25 at y 30, then ±23.2 at y 46.
		mKeyPathList[KEYID_UP].lineTo(stick_cx - stick_w / 6 , stick_y1 + stick_h / 5);
		mKeyPathList[KEYID_UP].lineTo((float)(stick_cx - stick_w / 6.5) , stick_y1 + stick_h / 3 - stick_space);
		mKeyPathList[KEYID_UP].lineTo((float)(stick_cx + stick_w / 6.5) , stick_y1 + stick_h / 3 - stick_space);
		mKeyPathList[KEYID_UP].lineTo(stick_cx + stick_w / 6 , stick_y1 + stick_h / 5);
		mKeyPathList[KEYID_UP].lineTo(stick_cx + stick_w / 12 , stick_y1);
		mKeyPathList[KEYID_UP].close();
		//RIGHT
		mKeyPathList[KEYID_RIGHT] = new Path();
		// The right key is the up shape turned onto the right edge, with x and y swapping roles
		// and offsets taken inward from stick_x2.
		mKeyPathList[KEYID_RIGHT].moveTo(stick_x2 , stick_cy - stick_h / 12);
		mKeyPathList[KEYID_RIGHT].lineTo(stick_x2 - stick_w / 5 , stick_cy - stick_h / 6);
		mKeyPathList[KEYID_RIGHT].lineTo(stick_x2 - stick_w / 3 + stick_space , (float)(stick_cy - stick_h / 6.5));
		mKeyPathList[KEYID_RIGHT].lineTo(stick_x2 - stick_w / 3 + stick_space , (float)(stick_cy + stick_h / 6.5));
		mKeyPathList[KEYID_RIGHT].lineTo(stick_x2 - stick_w / 5 , stick_cy + stick_h / 6);
		mKeyPathList[KEYID_RIGHT].lineTo(stick_x2 , stick_cy + stick_h / 12);
		mKeyPathList[KEYID_RIGHT].close();
		//DOWN
		mKeyPathList[KEYID_DOWN].moveTo(stick_cx - stick_w / 12 , stick_y2);
		// Down mirrors up, measured upward from stick_y2.
		mKeyPathList[KEYID_DOWN].lineTo(stick_cx - stick_w / 6 , stick_y2 - stick_h / 5);
		mKeyPathList[KEYID_DOWN].lineTo((float)(stick_cx - stick_w / 6.5) , stick_y2 - stick_h / 3 + stick_space);
		mKeyPathList[KEYID_DOWN].lineTo((float)(stick_cx + stick_w / 6.5) , stick_y2 - stick_h / 3 + stick_space);
		mKeyPathList[KEYID_DOWN].lineTo(stick_cx + stick_w / 6 , stick_y2 - stick_h / 5);
		mKeyPathList[KEYID_DOWN].lineTo(stick_cx + stick_w / 12 , stick_y2);
		mKeyPathList[KEYID_DOWN].close();
		//LEFT
		mKeyPathList[KEYID_LEFT].moveTo(stick_x1 , stick_cy - stick_h / 12);
		// Left mirrors right, measured from stick_x1.
		mKeyPathList[KEYID_LEFT].lineTo(stick_x1 + stick_w / 5 , stick_cy - stick_h / 6);
		mKeyPathList[KEYID_LEFT].lineTo(stick_x1 + stick_w / 3 - stick_space , (float)(stick_cy - stick_h / 6.5));
		mKeyPathList[KEYID_LEFT].lineTo(stick_x1 + stick_w / 3 - stick_space , (float)(stick_cy + stick_h / 6.5));
		mKeyPathList[KEYID_LEFT].lineTo(stick_x1 + stick_w / 5 , stick_cy + stick_h / 6);
		mKeyPathList[KEYID_LEFT].lineTo(stick_x1 , stick_cy + stick_h / 12);
		mKeyPathList[KEYID_LEFT].close();
		//TRIGGER A
		mKeyPathList[KEYID_TRIGGER_A].addCircle((enter_x1 + enter_x2) / 2 , (enter_y1 + enter_y2) / 2 , (enter_x2 - enter_x1) / 2 , Path.Direction.CW);

		//範囲の指定
		for(int i = 0;i < KEYIDNUM;i++)
		{
			// Each region is its key path clipped to the whole view, so hit-testing matches the
			// drawn shapes.
			mKeyRegionList[i].setPath( mKeyPathList[i] , mPadArea );
		}
	}

	@Override
	protected void onDraw(Canvas cv)
	{
		int i;

		for(i = 0;i < KEYIDNUM;i++)
		{
			// A set bit selects the pressed paints; each key is filled first and then outlined
			// with the stroke paint, so the outline stays on top.
			if( (mPadActive & (1 << i)) != 0 )
			{
				cv.drawPath(mKeyPathList[i] , mStickBGOnPaint);
				cv.drawPath(mKeyPathList[i] , mStickLineOnPaint);
			}
			else
			{
				cv.drawPath(mKeyPathList[i] , mStickBGOffPaint);
				cv.drawPath(mKeyPathList[i] , mStickLineOffPaint);
			}
		}
	}
}

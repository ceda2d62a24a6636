/*
 * Runs a tile-map walking demo on its own render thread and draws it to a surface. surfaceCreated
 * starts the thread, and surfaceDestroyed clears _alive and joins it. Each loop pass times the
 * frame, calls process until it returns false, draws, then sleeps toward a 10 ms frame. process
 * dispatches on mGameState: walk scrolls the map one tile per stick press, and test shows the
 * message window or select dialog, returning to walking when that dialog's process returns true.
 * setChipBitmap and setCharBitmap must run before the surface appears, since onDraw uses the map
 * and bitmaps they set.
 */
package jp.talnerel.www.atfuiwnd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class appView extends SurfaceView implements SurfaceHolder.Callback , Runnable
{
	private volatile boolean _alive;
	private Thread thread;
	private SurfaceHolder _holder;

	private long process_default_ns = 10000000;//目標フレーム時間(10ms)
	private long frame_ns = 0;//1フレーム処理時間(ns)
	/**
	 * Sum of the intervals between loop passes, cleared every ten passes.
	 */
	private long frame_ns_sum = 0;//重み付けなし移動平均値を取り出すための累積データ
	private long frame_ms_disp = 0;//表示用ミリ秒時間
	private Paint mDispPaint;//システム情報表示用

	private Bitmap mBmpChips;
	private int mChipWidth;
	private int mChipHeight;
	/**
	 * mChipCols and mChipRows act as the viewport size in tiles (11, drawn as 440 pixels), and
	 * mMapCols and mMapRows as the map size. mX, mY is the committed top-left tile, while mVX, mVY
	 * plus the pixel offset mVDx, mVDy is what onDraw shows mid-step.
	 */
	private int mChipCols;
	private int mChipRows;
	private int mMapCols;
	private int mMapRows;
	private int mMapData[];
	private int mVX;
	private int mVY;
	private int mVDx;
	private int mVDy;
	private int mX;
	private int mY;
	/**
	 * 0 when idle, otherwise the PADACTIVE flag of the step in progress; mScrollPos counts pixels
	 * moved in that step.
	 */
	private int mScrollDir;
	private int mScrollPos;
	private int mScrollPixel;
	private Bitmap mBmpChar;

	private SoftPad mPad;
	private int mGameState;
	private final int GAMESTATE_WALK = 0;
	private final int GAMESTATE_TEST = 1;
	
	MessageWindow mMesWnd;
	
	SelectDialog mSelectDlg;
	/**
	 * Counts steps that ended with the stick released, up to 2, and chooses which dialog test
	 * shows.
	 */
	private int mTestStage;

	public appView(Context context , SoftPad pad)
	{
		super(context);

		_holder = this.getHolder();
		_holder.addCallback(this);
		
		mPad = pad;
		mGameState = GAMESTATE_WALK;
		
		mDispPaint = new Paint();
		mDispPaint.setTextSize( 18 );
		
		mMesWnd = new MessageWindow();
		mMesWnd.setText("ページ1テスト文字列<:br>改行。以下改ページ挿入<:page>page2<:br><:br>改行二つ挿入。<:br>長い文字列はウインドウ枠内で折り返されます。ページ領域を超えると、ボタン入力を待って次ページに移動する自動改ページが入ります。");
		
		mSelectDlg = new SelectDialog();
		mSelectDlg.setItems( new String[]{"選択肢1","選択肢2"} );
		mTestStage = 0;
	}

	public void setChipBitmap(Bitmap bmp , int cwidth , int cheight)
	{
		int i;

		mBmpChips = Bitmap.createBitmap(bmp);
		mChipWidth = cwidth;
		mChipHeight = cheight;
		mChipCols = 11;
		mChipRows = 11;
		mMapCols = 30;
		mMapRows = 30;
		mMapData = new int[mMapCols * mMapRows];
		
		// Tile numbers 0 to 15 fit the four-wide chip grid that onDraw indexes.
		for(i = 0;i < mMapData.length;i++) mMapData[i] = (int)(Math.random() * 16.0);
		// Start at tile 10,10; walk keeps mX and mY within 0 to 19, the map size minus the
		// viewport.
		mX = 10;
		mY = 10;
		mVX = mX;
		mVY = mY;
		mVDx = 0;
		mVDy = 0;
		// One pixel per process call, so a 40-pixel step takes 40 calls.
		mScrollPixel = 1;
	}

	public void setCharBitmap(Bitmap bmp)
	{
		mBmpChar = bmp;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder , int format , int width , int height)
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		_alive = true;
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		_alive = false;
		// The surface goes once this returns, so the render thread must end first.
		try
		{
			thread.join();
		}
		catch (InterruptedException e)
		{
		}
	}

	@Override
	public void run()
	{
		Canvas cv;
		long process_prev_ns = 0;//直前の処理開始時刻
		long frame_prev_ns = System.nanoTime();//直前のフレーム処理開始時刻
		long process_ns;
		long wait_ms;
		int process_count = 0;

		while(_alive)
		{
			//フレーム処理時間を取得
			frame_ns = System.nanoTime();
			frame_ns_sum += frame_ns - frame_prev_ns;
			frame_prev_ns = frame_ns;

			//10フレームに一度表示更新
			if(process_count%10 == 9)
			{
				// Every tenth pass (counts 9, 19, …) the sum covers ten intervals; 120,000,000 ns
				// gives 12 ms, truncated.
				frame_ms_disp = frame_ns_sum / 10 / 1000000;
				frame_ns_sum = 0;
			}

			//プロセス処理
			while(process());

			//表示
			switch(process_count / 5 % 3)
			{
			  // The text colour changes every five passes and cycles through three colours.
			  case 0:
				mDispPaint.setColor( 0xff800000 );
				break;
			  case 1:
				mDispPaint.setColor( 0xff008000 );
				break;
			  case 2:
				mDispPaint.setColor( 0xff000080 );
				break;
			}
			// By now process has been called until it returned false, so a step that chains into
			// the next starts in the same pass.
			cv = _holder.lockCanvas();
			onDraw(cv);
			_holder.unlockCanvasAndPost(cv);

			//デフォルトフレーム時間に達していなければ休止
			process_ns = System.nanoTime() - process_prev_ns;
			// Sleep only for the rest of the 10 ms target: 4 ms of work gives 6 ms, and 12 ms
			// gives a negative value raised to 1. On the first pass process_prev_ns is 0, so the
			// wait is 1 ms.
			wait_ms = (process_default_ns - process_ns) / 1000000;
			if(wait_ms < 1) wait_ms = 1;

			try
			{
				Thread.sleep(wait_ms);
			}
			catch (Exception e)
			{
				//エラー判定用
				if(!_alive) break;
			}
			// Taken after the sleep, so the next process_ns measures only that pass's work and
			// drawing.
			process_prev_ns = System.nanoTime();
			
			process_count++;
		}
	}
	
	private boolean process()
	{
		boolean result = false;
		
		// Only walk can return true; in the test state one dialog step runs per pass.
		switch(mGameState)
		{
		  case GAMESTATE_WALK:
			result = walk();
			break;
		  case GAMESTATE_TEST:
			test();
			break;
		}
		
		return result;
	}
	
	private boolean walk()
	{
		boolean result = false;
		
		// From idle, a step starts only when exactly one direction is held; a diagonal such as 3
		// matches no case.
		if(mScrollDir == 0)
		{
			switch(mPad.getStick())
			{
			  case SoftPad.PADACTIVE_UP:
				if(mY > 0)
				{
					mScrollDir = SoftPad.PADACTIVE_UP;
					mScrollPos = 0;
					
					mVX = mX;
					// Up and left move the view origin back a tile at once and start the offset at
					// minus one tile, so the new row or column slides in. Right and down keep the
					// origin and let the offset grow negative.
					mVY = mY-1;
					mVDx = 0;
					mVDy = -mChipHeight;
				}
				break;
			  case SoftPad.PADACTIVE_RIGHT:
				if(mX < mMapCols - mChipCols)
				{
					mScrollDir = SoftPad.PADACTIVE_RIGHT;
					mScrollPos = 0;
					
					mVX = mX;
					mVY = mY;
					mVDx = 0;
					mVDy = 0;
				}
				break;
			  case SoftPad.PADACTIVE_DOWN:
				if(mY < mMapRows - mChipRows)
				{
					mScrollDir = SoftPad.PADACTIVE_DOWN;
					mScrollPos = 0;
					
					mVX = mX;
					mVY = mY;
					mVDx = 0;
					mVDy = 0;
				}
				break;
			  case SoftPad.PADACTIVE_LEFT:
				if(mX > 0)
				{
					mScrollDir = SoftPad.PADACTIVE_LEFT;
					mScrollPos = 0;
					
					mVX = mX-1;
					mVY = mY;
					mVDx = -mChipWidth;
					mVDy = 0;
				}
				break;
			}
		}
		else
		{
			switch(mScrollDir)
			{
			  case SoftPad.PADACTIVE_UP:
				// With 40-pixel tiles, the first call shows −40 and the 40th shows −1, then
				// commits mY−1 with zero offset, the same picture one row further up.
				mVDy = -mChipHeight + mScrollPos;
				mScrollPos += mScrollPixel;
				if(mScrollPos >= mChipHeight)
				{
					mY--;
					
					mVX = mX;
					mVY = mY;
					mVDx = 0;
					mVDy = 0;
					// Clearing the direction returns walk to idle. If the same direction is still
					// held, it returns true so run calls process again and the next step begins
					// without a pause; otherwise each of the first two completed steps moves to
					// the test state. The other three directions do the same.
					mScrollDir = 0;
					
					//コマンド待機状態へ
					if(mPad.getStick() == SoftPad.PADACTIVE_UP)
					{
						//歩行動作再開
						result = true;
					}
					else if(mTestStage<2)
					{
						// Stage 1 shows the message window and stage 2 the select dialog; after
						// that, steps never leave walking.
						mTestStage++;
						mGameState = GAMESTATE_TEST;
					}
				}
				break;
			  case SoftPad.PADACTIVE_RIGHT:
				// Right: the offset goes 0, −1 … −39 as the next column slides in, then mX
				// advances.
				mVDx = -mScrollPos;
				mScrollPos += mScrollPixel;
				if(mScrollPos >= mChipWidth)
				{
					mX++;
					
					mVX = mX;
					mVY = mY;
					mVDx = 0;
					mVDy = 0;
					mScrollDir = 0;
					
					//コマンド待機状態へ
					if(mPad.getStick() == SoftPad.PADACTIVE_RIGHT)
					{
						//歩行動作再開
						result = true;
					}
					else if(mTestStage<2)
					{
						mTestStage++;
						mGameState = GAMESTATE_TEST;
					}
				}
				break;
			  case SoftPad.PADACTIVE_DOWN:
				// Down does the same vertically.
				mVDy = -mScrollPos;
				mScrollPos += mScrollPixel;
				if(mScrollPos >= mChipHeight)
				{
					mY++;
					
					mVX = mX;
					mVY = mY;
					mVDx = 0;
					mVDy = 0;
					mScrollDir = 0;
					
					//コマンド待機状態へ
					if(mPad.getStick() == SoftPad.PADACTIVE_DOWN)
					{
						//歩行動作再開
						result = true;
					}
					else if(mTestStage<2)
					{
						mTestStage++;
						mGameState = GAMESTATE_TEST;
					}
				}
				break;
			  case SoftPad.PADACTIVE_LEFT:
				// Left counts from −40 up toward 0, like up.
				mVDx = -mChipWidth + mScrollPos;
				mScrollPos += mScrollPixel;
				if(mScrollPos >= mChipWidth)
				{
					mX--;
					
					mVX = mX;
					mVY = mY;
					mVDx = 0;
					mVDy = 0;
					mScrollDir = 0;
					
					//コマンド待機状態へ
					if(mPad.getStick() == SoftPad.PADACTIVE_LEFT)
					{
						//歩行動作再開
						result = true;
					}
					else if(mTestStage<2)
					{
						mTestStage++;
						mGameState = GAMESTATE_TEST;
					}
				}
				break;
			}
		}
		
		return result;
	}
	
	public void test()
	{
		// mTestStage is not reset, so each dialog is shown on one test visit only; it stays
		// visible until its process returns true.
		switch(mTestStage)
		{
		  case 1:
			mMesWnd.setVisible(true);
			if( mMesWnd.process(mPad) )
			{
				mMesWnd.setVisible(false);
				mGameState = GAMESTATE_WALK;
			}
			break;
		  case 2:
			mSelectDlg.setVisible(true);
			if( mSelectDlg.process(mPad) )
			{
				mSelectDlg.setVisible(false);
				mGameState = GAMESTATE_WALK;
			}
			break;
		}
	}
	
	@Override
	protected void onDraw(Canvas cv)
	{
		int i,j;
		int tip;
		int chip_x,chip_y;
		Rect src = new Rect();
		Rect dst = new Rect();
		
		//マップ描画
		for(i = 0;i < mChipRows + 1 && mVY + i < mMapRows;i++)
		{
			for(j = 0;j < mChipCols + 1 && mVX + j < mMapCols;j++)
			{
				// One extra row and column are drawn so that partial tiles at the scrolling edge
				// are filled; past the map's edge there is none.
				tip = mMapData[(mVX + j) + (mVY + i)*mMapCols];
				// The chip sheet is read as four tiles wide: tile 13 is column 1, row 3, source
				// (40,120) to (80,160).
				chip_x = tip%4;
				chip_y = tip / 4;
				
				src.left = mChipWidth * chip_x;
				src.top = mChipHeight * chip_y;
				src.right = src.left + mChipWidth;
				src.bottom = src.top + mChipHeight;
				
				// The scroll offset shifts every tile by the same amount.
				dst.left = mChipWidth * j + mVDx;
				dst.top = mChipHeight * i + mVDy;
				dst.right = dst.left + mChipWidth;
				dst.bottom = dst.top + mChipHeight;
				
				cv.drawBitmap( mBmpChips , src , dst , null );
			}
		}
		
		//キャラ描画
		src.left = mChipWidth * 0;
		src.top = mChipHeight * 4;
		src.right = src.left + mChipWidth;
		src.bottom = src.top + mChipHeight;
		
		dst.top = mChipHeight * 5;
		dst.left = mChipWidth * 5;
		dst.right = dst.left + mChipWidth;
		dst.bottom = dst.top + mChipHeight;
		
		// The character is always drawn at tile 5,5, the centre of the 11×11 view, so the map
		// moves beneath it. It is drawn after the map so it stays on top, and the frame-time text
		// and the dialogs are then drawn over both.
		cv.drawBitmap( mBmpChar , src , dst , null );
		
		//システム情報
		cv.drawText( "フレーム処理平均時間:" + frame_ms_disp + "ms" , 0 , mDispPaint.descent() - mDispPaint.ascent() , mDispPaint );
		
		//メッセージダイアログ
		mMesWnd.draw(cv);
		
		//選択ダイアログ
		mSelectDlg.draw(cv);
	}
}

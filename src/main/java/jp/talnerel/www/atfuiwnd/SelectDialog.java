/*
 * Shows a list of choices in a bordered box sized to fit them, with an arrow at the selected one,
 * and lets a SoftPad move and confirm the choice. setItems copies the labels, computes the window
 * geometry and one arrow path per item, and starts the stage machine that process advances once
 * per frame. draw renders the box, the labels and the arrow for mSelectedIndex. The stick wraps
 * the cursor around the list, and a short wait limits how fast a held stick repeats. process
 * returns true once the SELECTED stage has seen getTrigger() return 0.
 */
package jp.talnerel.www.atfuiwnd;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class SelectDialog {

	private Paint mBgPaint;		// ウィンドウ内の背景色
	private Paint mBorderPaint;	// ウィンドウ境界線の色
	private Paint mTextPaint;	// アイテム文字列の色
	private Paint mSelectMarkerPaint;	// カーソルの色
	
	private Rect mWindowRect;	// ウィンドウの領域（境界線も含む）
	private Rect mClientRect;	// ボーダー線より内側
	private Rect mContentRect;	// ボーダーとコンテンツの間にマージンあり
	/**
	 * The content area minus the arrow column; labels start at its left edge.
	 */
	private Rect mStringItemRect;
	/**
	 * One arrow per item, rebuilt whenever the geometry is.
	 */
	private Path[] mSelectMarkerPathList;	// 選択したときの矢印のパス
	
	private int mBorderWidth;	// 境界線の幅
	private int mContentMargin;	// ボーダーの内側のマージン
	private int mTextHeight;	// テキストの高さ
	private int mLineHeight;	// 1行分の高さ
	private int mSelectMarkerWidth;	// 矢印描画領域の幅
	
	private int mX;				// 左上のX座標
	private int mY;				// 左上のY座標
	
	private String[] mItemList;	// アイテムリストテキスト
	private int mSelectedIndex;	// 選択中
	
	private int mProcessStage;	// 実行ステージ
	private int mProcessCount;	// 実行回数
	private int mCursorWait;	// カーソル移動後の待ち時間
	
	private boolean mVisible;	// 表示状態
	
	public static final int PROCESS_STAGE_NONE = 0; // 何もない
	public static final int PROCESS_STAGE_START = 1;	// ウィンドウを出す
	public static final int PROCESS_STAGE_SHOW = 2;		// ウィンドウ表示中
	public static final int PROCESS_STAGE_SELECTED = 3;	// 何か選択した
	public static final int PROCESS_STAGE_EXIT = 4;
	
	public SelectDialog() {
		mBgPaint = new Paint();
		mBgPaint.setARGB(0x80, 0x00, 0x00, 0x00);		// 半透明の黒
		mBorderPaint = new Paint();
		mBorderPaint.setARGB(0xA0, 0xFF, 0xFF, 0xFF);	// 半透明の白
		mTextPaint = new Paint();
		mTextPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);		// 白
		mSelectMarkerPaint = new Paint();
		mSelectMarkerPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);	// 白
		mWindowRect = new Rect();
		mClientRect = new Rect();
		mContentRect = new Rect();
		mStringItemRect = new Rect();
		
		mBorderWidth = 2;		// ウィンドウ境界線の幅
		mContentMargin = 2;		// コンテンツのマージン
		mTextHeight = (int)(mTextPaint.getFontMetrics().bottom - mTextPaint.getFontMetrics().top);
								// テキストの高さ
		mLineHeight = mTextHeight + 2;
								// 1行分の高さ（仮：文字+2ドットとする）
		mSelectMarkerWidth = 12;	// 選択マーカーの幅
		mX = 0;
		mY = 0;
		
		// This only stores the position; setWindowRect returns early until setItems supplies
		// items, so the rectangles stay empty until then.
		setPos(20,20);			// ウィンドウ表示位置
		
		mProcessCount = 0;
		mCursorWait = 0;
		mVisible = false;
	}
	
	// ウィンドウ位置を設定
	public void setPos(int x, int y) {
		mX = x;
		mY = y;
		setWindowRect();
	}
	
	public void setVisible(boolean visible) {
		mVisible = visible;
	}
	
	// ウィンドウサイズの計算、設定、カーソルモーションPathの作成など
	private void setWindowRect() {
		
		// With no items the earlier geometry and paths are left as they were.
		if (mItemList == null || mItemList.length < 1) return;
		
		// 幅が最大の行の幅を取得
		int maxwidth = 0;
		for (int loop0 = 0; loop0 < mItemList.length; loop0++) {
			if (getStringWidth(mItemList[loop0]) > maxwidth) maxwidth = getStringWidth(mItemList[loop0]);
		}
		
		// 左上位置固定
		mWindowRect.left = mX;
		mWindowRect.top = mY;
		// Width is the arrow column plus the widest label plus margins and borders on both sides;
		// e.g. a 60-pixel label gives 12 + 60 + 4 + 4 = 80.
		mWindowRect.right = mX + mSelectMarkerWidth + maxwidth + mContentMargin * 2 + mBorderWidth * 2;
		mWindowRect.bottom = mY + mItemList.length * mLineHeight + mContentMargin * 2 + mBorderWidth * 2;
		
		mClientRect.left = mWindowRect.left + mBorderWidth;
		mClientRect.top = mWindowRect.top + mBorderWidth;
		mClientRect.right = mWindowRect.right - mBorderWidth;
		mClientRect.bottom = mWindowRect.bottom - mBorderWidth;
		
		mContentRect.left = mClientRect.left + mContentMargin;
		mContentRect.top = mClientRect.top + mContentMargin;
		mContentRect.right = mClientRect.right - mContentMargin;
		mContentRect.bottom = mClientRect.bottom - mContentMargin;
		
		mStringItemRect.left = mContentRect.left + mSelectMarkerWidth;
		mStringItemRect.top = mContentRect.top;
		mStringItemRect.right = mContentRect.right;
		mStringItemRect.bottom = mContentRect.bottom;
		
		mSelectMarkerPathList = new Path[mItemList.length];
		for (int loop0 = 0; loop0 < mItemList.length; loop0++) {
			Path path = new Path();
			// Each arrow points right inside the 12-pixel column, centred on its item's line: it
			// runs from 1 to 11 pixels past the content left, and from 5 pixels above to 5 pixels
			// below the line centre.
			int markerY = mContentRect.top + mLineHeight * loop0 + mLineHeight / 2;
			path.moveTo(mContentRect.left + 1, markerY - mSelectMarkerWidth / 2 + 1);
			path.lineTo(mContentRect.left + mSelectMarkerWidth - 1, markerY);
			path.lineTo(mContentRect.left + 1, markerY + mSelectMarkerWidth / 2 - 1);
			path.close();
			mSelectMarkerPathList[loop0] = path;
		}
	}
	
	private int getStringWidth(String str) {
		// Null or empty labels count as zero width, so they never widen the window.
		if (str == null || str.length() < 1) return 0;
		Rect rec = new Rect();
		mTextPaint.getTextBounds(str, 0, str.length(), rec);
		// Uses the right edge of the text's bounds from the origin, not the advance width.
		return rec.right;
	}
	
	// アイテムテキストの設定
	public void setItems(String items[]) {
		// The labels go into a new array, so later changes to the caller's array do not reach the
		// dialog.
		mItemList = new String[items.length];
		for (int loop0 = 0; loop0 < items.length; loop0++) {
			mItemList[loop0] = new String(items[loop0]);
		}
		setWindowRect();
		mSelectedIndex = 0;	// カーソルは先頭から
		// Setting items restarts the dialog from START with the cursor on the first item.
		mProcessStage = PROCESS_STAGE_START;	// 表示開始する
	}
	
	public boolean process(SoftPad softpad) {
		switch (mProcessStage) {
			case PROCESS_STAGE_NONE:
				break;
			case PROCESS_STAGE_START:
				// Input is taken only after getTrigger() returns 0; an empty list goes straight to
				// SELECTED.
				if (softpad.getTrigger() == 0x0000) {
					if (mItemList == null || mItemList.length < 1) mProcessStage = PROCESS_STAGE_SELECTED;
					else mProcessStage = PROCESS_STAGE_SHOW;
				}
				break;
			case PROCESS_STAGE_SHOW:
				// ウィンドウが表示されている状態
				if (softpad.getTrigger() == SoftPad.PADACTIVE_TRIGGER_A) {
					// Confirming takes priority over the stick and ignores any pending cursor
					// wait.
					mProcessStage = PROCESS_STAGE_SELECTED;
				}
				else
				if (mCursorWait > 0) {
					// まだ待つ
					mCursorWait--;
				}
				else
				switch (softpad.getStick()) {
					case SoftPad.PADACTIVE_UP:
						// 上
						mSelectedIndex--;
						// After a move the stick is ignored for 8 calls, so a held stick moves
						// once every 9 calls; e.g. with 3 items, up from index 0 gives -1, which
						// wraps to 2.
						mCursorWait = 8;
						if (mSelectedIndex < 0) mSelectedIndex = mItemList.length - 1;
						break;
					case SoftPad.PADACTIVE_DOWN:
						// 下
						mSelectedIndex++;
						mCursorWait = 8;
						if (mSelectedIndex >= mItemList.length) mSelectedIndex = 0;
						break;
					default:
				}
				break;
			case PROCESS_STAGE_SELECTED:
				// 選択されたことを通知するステージ
				if (softpad.getTrigger() == 0x0000) {
					// SELECTED lasts until getTrigger() returns 0, then the dialog exits.
					mProcessStage = PROCESS_STAGE_EXIT;
				}
				break;
			default:
				break;
		}
		mProcessCount++;
		// Stays true on later calls, since EXIT has no case; setItems restarts the dialog.
		return (mProcessStage == PROCESS_STAGE_EXIT);
	}
	
	public void draw(Canvas cv) {
		if (!mVisible) return;
		// A non-empty list also means setItems has built mSelectMarkerPathList to the same length,
		// so the arrow below can be indexed.
		if (mItemList == null || mItemList.length < 1) return;
		
		// 境界線描画
		cv.drawRect(mWindowRect, mBorderPaint);
		// 背景描画
		cv.drawRect(mClientRect, mBgPaint);
		
		// 文字列描画
		for (int loop0 = 0; loop0 < mItemList.length; loop0++) {
			int textCenterY = mContentRect.top + mLineHeight * loop0 + mLineHeight / 2;
			// The baseline is moved from the line centre by half of ascent plus descent to centre
			// the glyphs; e.g. an ascent of -12 and a descent of 3 put it 4.5 pixels below centre.
			cv.drawText(mItemList[loop0], mStringItemRect.left, textCenterY - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
		}
		// マーカー描画
		cv.drawPath(mSelectMarkerPathList[mSelectedIndex], mSelectMarkerPaint);
	}

}

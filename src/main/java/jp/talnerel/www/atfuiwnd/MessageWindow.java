/*
 * Shows a message in a bordered, translucent box on an Android Canvas, typing it out one character
 * at a time and paging through it. setText wraps the text into lines that fit the content width
 * and groups them into pages. process is called once per frame with a SoftPad to advance a small
 * stage machine, and draw renders whatever that stage shows. process and draw share the stage, the
 * page and line cursors, and a frame counter that paces both the typing and the blinking page
 * marker. process reports true once the last page has been dismissed.
 */
package jp.talnerel.www.atfuiwnd;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import java.util.ArrayList;

public class MessageWindow {

	private Paint mBgPaint;
	private Paint mBorderPaint;
	private Paint mTextPaint;
	private Paint mPageMarkerPaint;
	
	private Rect mWindowRect;
	private Rect mClientRect;
	private Rect mContentRect;
	private Path mPageMarkerPath;
	
	private int mWindowWidth;
	private int mWindowHeight;
	private int mBorderWidth;
	private int mContentMargin;
	private int mTextHeight;
	private int mLineHeight;
	private int mPageMarkerHeight;
	
	private int mX;
	private int mY;
	
	/**
	 * Lines per page, derived in setWindowRect from the content height; setText reads it when
	 * paging, so resizing after setText does not re-page the current message.
	 */
	private int mPageLines;
	/**
	 * Pages of lines, each line already wrapped to the content width by setText.
	 */
	private ArrayList<ArrayList<String>> mPageList;
	private int mPageIndex;
	/**
	 * The line being typed on the current page; mPuttingPos below is how many of its characters
	 * are shown.
	 */
	private int mPuttingLine;
	private int mPuttingPos;
	private int mProcessStage;
	/**
	 * Frames counted by process; process types on every fifth value and draw blinks the page
	 * marker from it.
	 */
	private int mProcessCount;
	
	private boolean mVisible;
	
	public static final int PROCESS_STAGE_NONE = 0;
	public static final int PROCESS_STAGE_PUTTING = 1;
	public static final int PROCESS_STAGE_PAGE_WAIT = 2;
	public static final int PROCESS_STAGE_PAGE_START = 3;
	public static final int PROCESS_STAGE_PAGE_END = 4;
	public static final int PROCESS_STAGE_PAGE_EXIT = 5;
	public static final int PROCESS_STAGE_MESSAGE_EXIT = 6;
	public static final int PROCESS_STAGE_EXIT = 7;
	
	
	public MessageWindow () {
		mBgPaint = new Paint();
		mBgPaint.setARGB(0x80, 0x00, 0x00, 0x00);
		mBorderPaint = new Paint();
		mBorderPaint.setARGB(0xA0, 0xFF, 0xFF, 0xFF);
		mTextPaint = new Paint();
		mTextPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
		mPageMarkerPaint = new Paint();
		mPageMarkerPaint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
		mWindowRect = new Rect();
		mClientRect = new Rect();
		mContentRect = new Rect();
		mPageMarkerPath = new Path();
		mBorderWidth = 2;
		mContentMargin = 2;
		// The text height is the font's full top-to-bottom extent; it and mLineHeight must be set
		// before setSize below, since setWindowRect divides by mLineHeight.
		mTextHeight = (int)(mTextPaint.getFontMetrics().bottom - mTextPaint.getFontMetrics().top);
		mLineHeight = mTextHeight + 2;
		mPageMarkerHeight = 12;
		
		mX = 0;
		mY = 0;
		setSize(120,120);
		setPos(20,20);
		
		mProcessCount = 0;
		mVisible = false;
	}

	public void setPos(int x, int y) {
		mX = x;
		mY = y;
		setWindowRect();
	}
	
	private void setWindowRect() {
		mWindowRect.left = mX;
		mWindowRect.top = mY;
		mWindowRect.right = mX + mWindowWidth;
		mWindowRect.bottom = mY + mWindowHeight;
		
		mClientRect.left = mWindowRect.left + mBorderWidth;
		mClientRect.top = mWindowRect.top + mBorderWidth;
		mClientRect.right = mWindowRect.right - mBorderWidth;
		mClientRect.bottom = mWindowRect.bottom - mBorderWidth;
		
		mContentRect.left = mClientRect.left + mContentMargin;
		mContentRect.top = mClientRect.top + mContentMargin;
		mContentRect.right = mClientRect.right - mContentMargin;
		mContentRect.bottom = mClientRect.bottom - mContentMargin;
		
		mPageMarkerPath.reset();
		// The page marker is a downward triangle centred on the client area's bottom edge: with a
		// height of 12 its top edge spans 5 pixels either side of centre, 11 pixels above the
		// bottom, and its point sits 1 pixel above the bottom.
		mPageMarkerPath.moveTo(mClientRect.centerX() - (mPageMarkerHeight - 2) / 2, mClientRect.bottom - (mPageMarkerHeight - 1));
		mPageMarkerPath.lineTo(mClientRect.centerX(), mClientRect.bottom - 1);
		mPageMarkerPath.lineTo(mClientRect.centerX() + (mPageMarkerHeight - 2) / 2, mClientRect.bottom - (mPageMarkerHeight - 1));
		mPageMarkerPath.close();
		
		// Room for the marker is reserved below the text; e.g. the default 120-pixel height leaves
		// 112 after borders and margins of 2, then 100 after the marker, so a 16-pixel line height
		// gives 6 lines per page.
		mPageLines = (mContentRect.height() - mPageMarkerHeight) / mLineHeight;
	}
	
	public void setSize(int w, int h) {
		mWindowWidth = w;
		mWindowHeight = h;
		setWindowRect();
	}
	
	private int getStringWidth(String str) {
		Rect rec = new Rect();
		mTextPaint.getTextBounds(str, 0, str.length(), rec);
		// The width is the right edge of the text's bounds measured from the drawing origin, not
		// its advance width.
		return rec.right;
	}
	
	public void setVisible(boolean visible) {
		mVisible = visible;
	}
	
	public void setText(String text) {
		mPageList = new ArrayList<ArrayList<String>>();
		
		int txtpos = 0;
		String wordstr = new String();
		ArrayList<String> wordlist = new ArrayList<String>();
		boolean pageFlag = false;
		
		// 1文字ずつ解析して、解析文字列をwordlistに積み上げる
		
		while (txtpos < text.length()) {
			pageFlag = false;
			// Characters are added while the line plus the next one stays narrower than the
			// content area; a "<:br>" or "<:page>" tag at the current position ends the line early
			// and is consumed, e.g. "AB<:br>C<:page>D" yields "AB", "C", a break entry, "D".
			while (txtpos < text.length() && getStringWidth(wordstr + text.charAt(txtpos)) < mContentRect.width()) {
				if (text.indexOf("<:br>", txtpos) == txtpos) {
					// 改行
					txtpos += 5;
					break;
				}
				if (text.indexOf("<:page>", txtpos) == txtpos) {
					// 改ページ
					txtpos += 7;
					pageFlag = true;
					break;
				}
				wordstr += text.charAt(txtpos);
				txtpos++;
			}
			wordlist.add(wordstr);
			// A form-feed entry marks a page break for the paging pass below; it is never drawn.
			if (pageFlag) wordlist.add("\f");
			wordstr = new String();
		}
		
		// ページごとにwordlistを整備
		
		int wordlistpos = 0;
		int pagepos = 0;
		
		while (wordlistpos < wordlist.size()) {
			mPageList.add(new ArrayList<String>());
			// Each outer pass opens page pagepos and fills it with up to mPageLines lines,
			// stopping early at a break entry.
			for (int loop0 = 0; loop0 < mPageLines && wordlistpos < wordlist.size(); loop0++) {
				if (wordlist.get(wordlistpos).length() > 0 && wordlist.get(wordlistpos).charAt(0) == '\f') {
					wordlistpos++;
					// A break ends the current page; one met at the top of a page is dropped
					// instead of producing an empty page, and takes none of its lines.
					if (loop0 > 0) break;
					loop0--;
					continue;
				}
				mPageList.get(pagepos).add(wordlist.get(wordlistpos));
				wordlistpos++;
			}
			// A break that ends the text after a full page leaves its page empty; it is dropped.
			if (mPageList.get(pagepos).isEmpty()) mPageList.remove(pagepos);
			else pagepos++;
		}
		
		// With no page there is nothing to show, and the message has ended.
		mProcessStage = mPageList.isEmpty() ? PROCESS_STAGE_EXIT : PROCESS_STAGE_PUTTING;
		mPageIndex = 0;
		mPuttingLine = 0;
		// The first page starts typing at once with its first line already showing up to five
		// characters; later pages restart from zero through PAGE_START.
		mPuttingPos = 5;
	}
	
	public boolean process(SoftPad softpad) {
		switch (mProcessStage) {
			case PROCESS_STAGE_NONE:
				break;
			case PROCESS_STAGE_PUTTING:
				// The trigger during typing jumps straight to the full page.
				if (softpad.getTrigger() == SoftPad.PADACTIVE_TRIGGER_A) {
					// 残りを飛ばして全文表示
					mProcessStage = PROCESS_STAGE_PAGE_END;
					return false;
				}
				// One more character appears every fifth call, so a 10-character line takes about
				// 50 frames.
				if (mProcessCount % 5 == 0) {
					// 1回に出す文字数の調整
					mPuttingPos++;
					// Once a line is fully shown the next starts from zero; finishing the page's
					// last line moves to PAGE_END, where the whole page is drawn.
					if (mPuttingPos >= mPageList.get(mPageIndex).get(mPuttingLine).length()) {
						// この行が終わった
						if (mPuttingLine == mPageList.get(mPageIndex).size() - 1) {
							// ページ終了
							mProcessStage = PROCESS_STAGE_PAGE_END;
						}
						else {
							// 次の行
							mPuttingLine++;
							mPuttingPos = 0;
						}
					}
				}
				break;
			case PROCESS_STAGE_PAGE_WAIT:
				break;
			case PROCESS_STAGE_PAGE_START:
				// 文字をリセットする
				if (softpad.getTrigger() == 0) {
					// The cursor for the new page is reset only once getTrigger() returns 0; until
					// then draw shows an empty box.
					mPuttingLine = 0;
					mPuttingPos = 0;
					mProcessStage = PROCESS_STAGE_PUTTING;
				}
				break;
			case PROCESS_STAGE_PAGE_END:
				// 全文を表示した状態
				if (softpad.getTrigger() == 0) {
					// Reached only with trigger 0, so a trigger held from the skip press cannot
					// also turn the page; PAGE_EXIT then waits for a fresh press.
					if (mPageIndex < mPageList.size() - 1) {
						mProcessStage = PROCESS_STAGE_PAGE_EXIT;
					}
					else {
						// 最終ページ
						mProcessStage = PROCESS_STAGE_MESSAGE_EXIT;
					}
				}
				break;
			case PROCESS_STAGE_PAGE_EXIT:
				// 次のページへ行くか確認
				if (softpad.getTrigger() == SoftPad.PADACTIVE_TRIGGER_A) {
					// The next page is not typed until PAGE_START has seen getTrigger() return 0.
					mPageIndex++;
					mProcessStage = PROCESS_STAGE_PAGE_START;
				}
				break;
			case PROCESS_STAGE_MESSAGE_EXIT:
				if (softpad.getTrigger() == SoftPad.PADACTIVE_TRIGGER_A) {
					mProcessStage = PROCESS_STAGE_EXIT;
				}
				break;
		}
		mProcessCount++;
		
		// There is no case for EXIT, so later calls keep returning true until setText starts a new
		// message.
		if (mProcessStage == PROCESS_STAGE_EXIT) return true;
		else return false;
	}
	
	public void draw(Canvas cv) {
		// Hiding only skips drawing; process still advances the stages.
		if (!mVisible) return;
		
		cv.drawRect(mWindowRect, mBorderPaint);
		cv.drawRect(mClientRect, mBgPaint);
		
		switch (mProcessStage) {
			case PROCESS_STAGE_PUTTING:
				// Each baseline sits mTextHeight below the content top plus one line height per
				// earlier line; lines above the cursor are drawn whole.
				for (int loop0 = 0; loop0 < mPuttingLine; loop0++) {
					cv.drawText(mPageList.get(mPageIndex).get(loop0), mContentRect.left, mContentRect.top + mTextHeight + mLineHeight * loop0, mTextPaint);
				}
				String puttingLine = mPageList.get(mPageIndex).get(mPuttingLine);
				// Math.min keeps the cut inside the line, since mPuttingPos can exceed a short
				// line's length.
				cv.drawText(puttingLine.substring(0, Math.min(mPuttingPos, puttingLine.length())), mContentRect.left, mContentRect.top + mTextHeight + mPuttingLine * mLineHeight, mTextPaint);
				break;
			case PROCESS_STAGE_PAGE_START:
				break;
			case PROCESS_STAGE_PAGE_END:
			case PROCESS_STAGE_PAGE_EXIT:
			case PROCESS_STAGE_MESSAGE_EXIT:
				// While waiting on a finished page, all of its lines are drawn.
				for (int loop0 = 0; loop0 < mPageList.get(mPageIndex).size(); loop0++) {
					cv.drawText(mPageList.get(mPageIndex).get(loop0), mContentRect.left, mContentRect.top + mTextHeight + mLineHeight * loop0, mTextPaint);
				}
		}
		// The marker shows for 10 frames out of every 20, and only while another page follows.
		if (mProcessStage == PROCESS_STAGE_PAGE_EXIT && mProcessCount % 20 < 10) {
			cv.drawPath(mPageMarkerPath, mPageMarkerPaint);
		}
	}

}

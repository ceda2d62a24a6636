package jp.talnerel.www.atfuiwnd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

/**
 * Stand-in for the device's display surface behind a SurfaceView, used by the tests and the start
 * under Robolectric. The surface is created once the view has a size in a visible window and
 * destroyed when it leaves the window; lockCanvas draws on a bitmap of the view's size, and
 * unlockCanvasAndPost makes that bitmap the frame that drawing the view shows.
 */
@Implements(SurfaceView.class)
public class ShadowDisplaySurface extends ShadowView
{
	@RealObject
	private SurfaceView mView;
	private final ArrayList<SurfaceHolder.Callback> mCallbacks = new ArrayList<SurfaceHolder.Callback>();
	private volatile boolean mCreated = false;
	private Bitmap mBack = null;
	private Bitmap mShown = null;

	private final SurfaceHolder mHolder = new SurfaceHolder()
	{
		@Override
		public void addCallback(SurfaceHolder.Callback callback)
		{
			mCallbacks.add(callback);
		}

		@Override
		public Canvas lockCanvas()
		{
			// As on a device, there is no canvas once the surface is gone.
			if( !mCreated ) return null;
			if( mBack == null || mBack.getWidth() != mView.getWidth() || mBack.getHeight() != mView.getHeight() )
			{
				mBack = Bitmap.createBitmap( mView.getWidth() , mView.getHeight() , Bitmap.Config.ARGB_8888 );
			}
			return new Canvas(mBack);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas)
		{
			synchronized(this)
			{
				Bitmap shown = mShown;
				mShown = mBack;
				mBack = shown;
			}
		}

		@Override public void removeCallback(SurfaceHolder.Callback callback) { throw new UnsupportedOperationException(); }
		@Override public boolean isCreating() { throw new UnsupportedOperationException(); }
		@Override public void setType(int type) { throw new UnsupportedOperationException(); }
		@Override public void setFixedSize(int width , int height) { throw new UnsupportedOperationException(); }
		@Override public void setSizeFromLayout() { throw new UnsupportedOperationException(); }
		@Override public void setFormat(int format) { throw new UnsupportedOperationException(); }
		@Override public void setKeepScreenOn(boolean screenOn) { throw new UnsupportedOperationException(); }
		@Override public Canvas lockCanvas(Rect dirty) { throw new UnsupportedOperationException(); }
		@Override public Rect getSurfaceFrame() { throw new UnsupportedOperationException(); }
		@Override public Surface getSurface() { throw new UnsupportedOperationException(); }
	};

	@Implementation
	protected SurfaceHolder getHolder()
	{
		return mHolder;
	}

	/** The real SurfaceView calls this as its window lays it out. */
	@Implementation
	protected void updateSurface()
	{
		if( mCreated || mView.getWidth() == 0 || mView.getHeight() == 0 || !mView.isAttachedToWindow() || mView.getWindowVisibility() != View.VISIBLE ) return;
		mCreated = true;
		for(SurfaceHolder.Callback callback : mCallbacks)
		{
			callback.surfaceCreated(mHolder);
			callback.surfaceChanged(mHolder , PixelFormat.RGBA_8888 , mView.getWidth() , mView.getHeight());
		}
	}

	@Implementation
	protected void onDetachedFromWindow()
	{
		if( !mCreated ) return;
		// The surface stays until the callbacks return.
		for(SurfaceHolder.Callback callback : mCallbacks) callback.surfaceDestroyed(mHolder);
		mCreated = false;
	}

	@Implementation
	protected void dispatchDraw(Canvas canvas)
	{
		synchronized(mHolder)
		{
			if( mShown != null ) canvas.drawBitmap(mShown , 0 , 0 , null);
		}
	}
}

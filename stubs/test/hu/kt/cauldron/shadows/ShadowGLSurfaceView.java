// Stand-in for GLSurfaceView's GL thread, which gets no EGL display under Robolectric: the main
// looper plays that thread. It calls the renderer as a real view does and draws nothing.
package hu.kt.cauldron.shadows;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView
{
	// A GL10 that ignores every call.
	private static final GL10 GL = (GL10) Proxy.newProxyInstance( GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, ( proxy, method, args ) -> null );

	@RealObject
	private GLSurfaceView mView;
	private final Handler mGlThread = new Handler( Looper.getMainLooper() );
	private GLSurfaceView.Renderer mRenderer;
	private boolean mSurfaceCreated = false;
	private boolean mPaused = false;
	private int mWidth = 0;
	private int mHeight = 0;

	@Implementation
	protected void setRenderer( GLSurfaceView.Renderer renderer )
	{
		mRenderer = renderer;
		mView.addOnLayoutChangeListener( ( v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ) ->
		{
			if ( right - left != mWidth || bottom - top != mHeight )
			{
				mWidth = right - left;
				mHeight = bottom - top;
				surfaceChanged();
			}
		} );
	}

	@Implementation
	protected void setRenderMode( int renderMode )
	{
	}

	@Implementation
	protected void requestRender()
	{
		mGlThread.post( () ->
		{
			if ( mSurfaceCreated && !mPaused )
				mRenderer.onDrawFrame( GL );
		} );
	}

	@Implementation
	protected void queueEvent( Runnable r )
	{
		mGlThread.post( r );
	}

	@Implementation
	protected void onPause()
	{
		// The surface and its context are released while paused.
		mPaused = true;
		mSurfaceCreated = false;
	}

	@Implementation
	protected void onResume()
	{
		if ( mPaused )
		{
			mPaused = false;
			surfaceChanged();
		}
	}

	// Creates the surface if it has none, gives it the view's size and draws a frame.
	private void surfaceChanged()
	{
		if ( mWidth == 0 || mHeight == 0 || mPaused )
			return;
		if ( !mSurfaceCreated )
		{
			mRenderer.onSurfaceCreated( GL, null );
			mSurfaceCreated = true;
		}
		mRenderer.onSurfaceChanged( GL, mWidth, mHeight );
		requestRender();
	}
}

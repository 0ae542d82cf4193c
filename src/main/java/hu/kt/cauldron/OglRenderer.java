/*
 * Runs native start-up, per-frame rendering and a 10 ms tick under one lock, syncObject, which the
 * activity also takes. The GL thread builds the audio stream on its first frame, and a fake frame
 * only clears the screen and, before native init, starts the tick timer. Because the view renders
 * only on request, the ticks ask for every frame: while init or a wake is pending, and afterwards
 * whenever native Tick returns true.
 */
package hu.kt.cauldron;

import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.galrodor.nativebridge.NativeBridge;

class OglRenderer implements GLSurfaceView.Renderer
{
	public static boolean mFakeFrame = true;
	/**
	 * Serializes native calls from the timer thread with those from the GL thread and the activity.
	 */
	static Object syncObject = new Object();
	private boolean mShouldInitNative = true;
	private AudioStream mAudioStream = null;
	Timer timer = new Timer();
	
	public OglRenderer()
	{
	}

	@Override 
	public void onSurfaceCreated( GL10 gl, EGLConfig config )
	{
	}
	
	@Override 
	public void onDrawFrame( GL10 gl )
	{
		synchronized( syncObject )
		{
			if ( mAudioStream == null )
			{
				mAudioStream = new AudioStream();
				mAudioStream.StartAudioThread();
			}
			if ( mFakeFrame )
			{
				// Clear to black and start the tick timer before native init
				gl.glClearColor( 0.0f, 0.0f, 0.0f, 1.0f );
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
				mFakeFrame = false;
				
				if ( mShouldInitNative )
				{
					// Ticks start at once and repeat every 10 ms. The first one finds init still
					// pending and requests the frame that calls Init.
					timer.scheduleAtFixedRate( timerTask, 0, 10 );
				}
			}
			else
			{
				if ( mShouldInitNative )
				{
					Log.i("Cauldron", "Initing in onDrawFrame");
					mShouldInitNative = false;
					NativeBridge.instance.Init();
				}
				if ( FullscreenActivity.mRestoredFromSleep )
				{
					Log.i("Cauldron", "Reloading in onDrawFrame");
					NativeBridge.instance.FromSleep();
					FullscreenActivity.mRestoredFromSleep = false;
					FullscreenActivity.mPaused = false;
				}
				NativeBridge.instance.Render();
			}
		}
	}

	@Override 
	public void onSurfaceChanged( GL10 gl, int w, int h )
	{
		synchronized( syncObject )
		{
			NativeBridge.instance.SetDeviceScreenSize( w, h, FullscreenActivity.bottomDeadZoneHeight );
		}
	}
	
    TimerTask timerTask = new TimerTask()
    {
        @Override
        public void run()
        {
            tick();
        }
    };
	
	private void tick()
	{
		synchronized( syncObject )
		{
			if ( mShouldInitNative || FullscreenActivity.mRestoredFromSleep )
				TouchSurfaceView.instance.requestRender();
			else if ( !FullscreenActivity.mPaused )
			{
				// Skipped while the activity is paused and not yet woken, so native is never
				// ticked while it sleeps.
				if ( NativeBridge.instance.Tick() )
				{
					TouchSurfaceView.instance.requestRender();
				}
			}
		}
	}
}

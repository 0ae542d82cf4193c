/*
 * A GL surface that draws only when asked and forwards touches to native code. The constructor
 * publishes the view in instance, which the renderer's timer uses to request frames. Each touch
 * event becomes runnables queued to the GL thread, so native touch calls run in order with
 * rendering.
 */
package hu.kt.cauldron;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import org.galrodor.nativebridge.NativeBridge;

class TouchSurfaceView extends GLSurfaceView
{
	public static TouchSurfaceView instance = null;
    OglRenderer mRenderer;

    public TouchSurfaceView(Context context)
    {
        super(context);
        instance = this;

        mRenderer = new OglRenderer();
        setRenderer( mRenderer );
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public boolean onTouchEvent(final MotionEvent e)
    {
    	// Makes one pass per pointer for a move and one pass otherwise, so two fingers moving give
    	// two TouchMove calls.
    	final int num = e.getActionMasked() == MotionEvent.ACTION_MOVE ? e.getPointerCount() : 1;
    	for( int i = 0; i < num; i++ )
    	{
    		final int action = e.getActionMasked();
    		// A move reports every pointer; down and up report the one that went down or up.
    		final int pointerIndex = action == MotionEvent.ACTION_MOVE ? i : e.getActionIndex();
    		final int pointerId = e.getPointerId( pointerIndex );
    		final float x = e.getX( pointerIndex );
    		final float y = e.getY( pointerIndex );
            // The id and truncated coordinates are copied before queuing, so the runnable never
            // reads the event later on the GL thread.
            final Runnable r = new Runnable()
            {
                public void run()
                {
            		switch ( action )
            		{
            			case MotionEvent.ACTION_DOWN:
            			case MotionEvent.ACTION_POINTER_DOWN:
            				NativeBridge.instance.TouchDown( pointerId, (int)x, (int)y );
            				break;
            			
            			case MotionEvent.ACTION_UP:
            			case MotionEvent.ACTION_CANCEL:
            			case MotionEvent.ACTION_POINTER_UP:
            				NativeBridge.instance.TouchUp( pointerId, (int)x, (int)y );
            				break;
            				
            			case MotionEvent.ACTION_MOVE:
            				NativeBridge.instance.TouchMove( pointerId, (int)x, (int)y );
            				break;
            		}
                }
            };
            queueEvent(r);
    	}
	    return true;
	}
}

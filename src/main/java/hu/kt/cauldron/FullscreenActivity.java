/*
 * Hosts the game in a full-screen immersive GL surface and passes lifecycle and key input to
 * native code through NativeBridge. onCreate creates the bridge, gives it the save path and
 * assets, installs the TouchSurfaceView and lays an ad banner over its bottom edge, keeping the
 * banner height for the renderer. onPause puts native to sleep under the renderer's lock and sets
 * mPaused, and onResume then flags a wake so the renderer restores native before drawing.
 */
package hu.kt.cauldron;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.galrodor.nativebridge.NativeBridge;

public class FullscreenActivity extends Activity
{
	private GLSurfaceView mGLSurfaceView;
    private AssetManager mAssetManager;
    public static int bottomDeadZoneHeight = 0;
    public static boolean mRestoredFromSleep  = false;
    public static boolean mPaused = false;
    
    private AdView mAdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The constructor sets NativeBridge.instance, which every later call here and in the other
		// classes goes through, so it must run first.
		new NativeBridge();
		NativeBridge.instance.Entry();
		
		String strUserPath = getFilesDir().toString();
		NativeBridge.instance.SetSavePath( strUserPath );
		
		mAssetManager = getAssets();
		NativeBridge.instance.CollectAssets( mAssetManager );
		
		// Create the GL surface view and set it as the content of the
		// activity
		mGLSurfaceView = new TouchSurfaceView( this );
		setContentView( mGLSurfaceView );
		mGLSurfaceView.requestFocus();
		mGLSurfaceView.setFocusableInTouchMode( true );
		
		HideUi();
		
		View decorView = getWindow().getDecorView();
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
		    @Override
		    public void onSystemUiVisibilityChange(int visibility)
		    {
		        // The system bars came back, so they are hidden again.
		        if (visibility == View.SYSTEM_UI_FLAG_VISIBLE)
		        {
		            HideUi();
		        }
		    }
		});
		
		boolean bIsTablet = false;
		
		try
		{
			  DisplayMetrics metrics = new DisplayMetrics();
			  
			  getWindowManager().getDefaultDisplay().getMetrics(metrics); 
			  
			  // The shorter screen side picks the banner: 1080x1920 gives 1080, which is at least
			  // 720, so a large banner, while 480x800 gives a normal one. A failure reading the
			  // metrics also leaves the normal banner.
			  int shortSide = metrics.heightPixels;
			  if ( metrics.widthPixels < shortSide )
				  shortSide = metrics.widthPixels;
			  
			  if ( shortSide >= 720 )
				  bIsTablet = true;
		}
		catch(Exception e)
		{
		}
		
		FrameLayout layout = (FrameLayout) mGLSurfaceView.getRootView();
		
	    mAdView = new AdView( this );
	    if ( bIsTablet )
	    {
	    	mAdView.setAdSize( AdSize.LARGE_BANNER );
	    	// This pixel height reaches native through onSurfaceChanged as the bottom strip the
	    	// banner covers.
	    	bottomDeadZoneHeight = AdSize.LARGE_BANNER.getHeightInPixels(this);
	    }
	    else
	    {
	    	mAdView.setAdSize( AdSize.BANNER );
	    	bottomDeadZoneHeight = AdSize.BANNER.getHeightInPixels(this);
	    }
	    mAdView.setAdUnitId("YOUR_AD_UNIT_ID");
	    AdRequest.Builder builder = new AdRequest.Builder(); 
	    builder.addTestDevice( "YOUR_TEST_DEVICE_ID" );
	    AdRequest adRequest = builder.build();    
	    mAdView.loadAd( adRequest );
	    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    params.gravity = Gravity.BOTTOM;
	    layout.addView( mAdView, params );
		
		setContentView( mGLSurfaceView );
		
		super.onCreate(savedInstanceState);
	}
	
	private void HideUi()
	{
		// Hides the status and navigation bars, and sticky immersive mode shows them only briefly
		// after a swipe. The layout flags keep the surface size the same whether or not the bars
		// show.
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		        | View.SYSTEM_UI_FLAG_FULLSCREEN
		        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
		        ;
		mGLSurfaceView.setSystemUiVisibility(uiOptions);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

	}
	
	@Override
	protected void onDestroy()
	{
		// The tick timer and the audio thread end with the activity; a new one builds its own.
		( (TouchSurfaceView) mGLSurfaceView ).mRenderer.timer.cancel();
		// The loop is paused first so that its sleep takes the interrupt and ends. The track is
		// then released and Instance cleared, so later callbacks skip audio.
		if ( AudioStream.Instance != null )
		{
			AudioStream.Instance.Pause( true );
			AudioStream.Instance.thread.interrupt();
			AudioStream.Instance.track.release();
			AudioStream.Instance = null;
		}
		NativeBridge.instance.Quit();
		mAdView.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		if ( AudioStream.Instance != null )
			AudioStream.Instance.Pause( false );
		// mPaused is only set in onPause, so this runs on every resume after a pause: the next
		// frame only clears, and the one after it calls FromSleep before Render.
		if ( mPaused )
		{
			mRestoredFromSleep = true;
			OglRenderer.mFakeFrame = true;
		}
		super.onResume();
		mGLSurfaceView.onResume();
		HideUi();
		mAdView.resume();
	}
	
	@Override
	protected void onPause()
	{
		if ( AudioStream.Instance != null )
			AudioStream.Instance.Pause( true );
		mGLSurfaceView.onPause();
		super.onPause();
		// This is the renderer's lock, so ToSleep cannot overlap a native Tick or a frame. A tick
		// that runs afterwards sees mPaused and skips Tick.
		synchronized( OglRenderer.syncObject )
		{
			NativeBridge.instance.ToSleep();
			mPaused = true;
		}
		mAdView.pause();
	}

    /**
     * D-pad directions map to 0–3, the Y, A, X and B buttons to 4–7, L1 and R1 to 8–9, and select
     * and start to 10–11. Any other key gives -1.
     */
    private int getJoystickButtonIndex( int keycode )
    {
        if ( keycode == KeyEvent.KEYCODE_DPAD_UP )
            return 0;

        if ( keycode == KeyEvent.KEYCODE_DPAD_DOWN )
            return 1;

        if ( keycode == KeyEvent.KEYCODE_DPAD_LEFT )
            return 2;

        if ( keycode == KeyEvent.KEYCODE_DPAD_RIGHT )
            return 3;

        if ( keycode == KeyEvent.KEYCODE_BUTTON_Y )
            return 4;

        if ( keycode == KeyEvent.KEYCODE_BUTTON_A )
            return 5;

        if ( keycode == KeyEvent.KEYCODE_BUTTON_X )
            return 6;

        if ( keycode == KeyEvent.KEYCODE_BUTTON_B )
            return 7;

        if ( keycode == KeyEvent.KEYCODE_BUTTON_L1 )
            return 8;

        if ( keycode == KeyEvent.KEYCODE_BUTTON_R1 )
            return 9;

        if ( keycode == KeyEvent.KEYCODE_BUTTON_SELECT )
            return 10;

        if ( keycode == KeyEvent.KEYCODE_BUTTON_START )
            return 11;

        return -1;
    }

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        boolean bDown = true;
        int joystickButton = getJoystickButtonIndex( keyCode );
        // Game-pad buttons are tried first. Otherwise letters, digits and every code from SPACE to
        // ESCAPE go to native as raw key codes, and any other key returns false and is left to
        // default handling.
        if ( joystickButton != -1 && NativeBridge.instance != null )
        {
            NativeBridge.instance.UpdateJoystickButtonState( joystickButton, true );
        }
		else if ( ( keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) || ( keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 ) || keyCode >= KeyEvent.KEYCODE_SPACE && (keyCode <= KeyEvent.KEYCODE_ESCAPE ) )
			NativeBridge.instance.KeyDown( keyCode );
		else
			bDown = false;
		return bDown;
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		boolean bUp = true;
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			// Back is handled on release. When native answers true, the app is sent to the
			// background and its process is ended; otherwise nothing more happens.
			if ( NativeBridge.instance.Back() )
			{
				moveTaskToBack(true);
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			}
		}
        else
        {
            int joystickButton = getJoystickButtonIndex( keyCode );
            if ( joystickButton != -1 && NativeBridge.instance != null )
            {
                NativeBridge.instance.UpdateJoystickButtonState( joystickButton, false );
            }
            else if ( ( keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) || ( keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 ) || keyCode >= KeyEvent.KEYCODE_SPACE && (keyCode <= KeyEvent.KEYCODE_ESCAPE ) )
                NativeBridge.instance.KeyUp( keyCode );
            else
                bUp = false;
        }
		return bUp;
	}
}

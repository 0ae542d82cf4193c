// Stand-in for the native engine (libnative, C++, not in this repository): every call is logged
// at info level under the tag "native" as its name and its arguments, an array as its length.
package hu.kt.cauldron.shadows;

import android.util.Log;

import org.galrodor.nativebridge.NativeBridge;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeBridge.class)
public class ShadowNativeBridge
{
	/** What Back answers; a caller sets it to have the engine ask to quit. */
	public static boolean backAnswer = false;
	private long mFrames = 0;

	private static void log( String name, Object... args )
	{
		StringBuilder line = new StringBuilder( name );
		for ( Object arg : args )
			line.append( ' ' ).append( arg );
		Log.i( "native", line.toString() );
	}

	@Implementation protected void Entry() { log( "Entry" ); }
	@Implementation protected void Init() { log( "Init" ); }
	@Implementation protected boolean Tick() { log( "Tick" ); return true; }
	@Implementation protected void Render() { log( "Render" ); }
	@Implementation protected void Quit() { log( "Quit" ); }
	@Implementation protected void SetDeviceScreenSize( int w, int h, int deadZoneHeight ) { log( "SetDeviceScreenSize", w, h, deadZoneHeight ); }
	@Implementation protected void CollectAssets( Object assetManager ) { log( "CollectAssets", assetManager ); }
	@Implementation protected void SetSavePath( String savePath ) { log( "SetSavePath", savePath ); }
	@Implementation protected boolean Back() { log( "Back" ); return backAnswer; }
	@Implementation protected void KeyDown( int k ) { log( "KeyDown", k ); }
	@Implementation protected void KeyUp( int k ) { log( "KeyUp", k ); }
	@Implementation protected void FromSleep() { log( "FromSleep" ); }
	@Implementation protected void TouchDown( int id, int x, int y ) { log( "TouchDown", id, x, y ); }
	@Implementation protected void TouchMove( int id, int x, int y ) { log( "TouchMove", id, x, y ); }
	@Implementation protected void TouchUp( int id, int x, int y ) { log( "TouchUp", id, x, y ); }
	@Implementation protected void UpdateJoystickButtonState( int buttonIndex, boolean isPressed ) { log( "UpdateJoystickButtonState", buttonIndex, isPressed ); }

	/** Going to sleep takes the engine a while, as saving the game would. */
	@Implementation
	protected void ToSleep() throws InterruptedException
	{
		log( "ToSleep" );
		Thread.sleep( 30 );
	}

	/** Mixes a steady 441 Hz stereo tone. */
	@Implementation
	protected void MixAudio( short[] buffer )
	{
		for ( int i = 0; i + 1 < buffer.length; i += 2, mFrames++ )
			buffer[i] = buffer[i + 1] = (short) ( Math.sin( mFrames * 2 * Math.PI / 100 ) * 8000 );
		log( "MixAudio", buffer.length );
	}
}

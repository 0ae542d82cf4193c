/*
 * Declares the native entry points the app calls and loads the library named native once, when the
 * class initialises; a failed load is only logged. The constructor stores the object in instance,
 * the handle every other class calls through.
 */
package org.galrodor.nativebridge;

import android.util.Log;

public class NativeBridge
{
	public static NativeBridge instance = null;

	static
	{
		try
		{
			System.loadLibrary( "native" );
		}
		catch (UnsatisfiedLinkError x)
		{
			Log.e("NativeBridge", x.toString() );
		}
	}
	
	public NativeBridge()
	{
		instance = this;
	}
	
	public native void Entry();
	public native void Init();
	public native boolean Tick();
	public native void Render();
	public native void Quit();
	public native void SetDeviceScreenSize( int w, int h, int deadZoneHeight );
	public native void CollectAssets( Object assetManager );
	public native void SetSavePath( String savePath );
	public native boolean Back();
	public native void KeyDown(int k);
	public native void KeyUp(int k);
	/**
	 * Fills the given array in place. AudioStream passes 1024 shorts and writes them to the track
	 * next.
	 */
	public native void MixAudio( short[] buffer );
	public native void FromSleep();
	public native void ToSleep();
	public native void TouchDown( int id, int x, int y );
	public native void TouchMove( int id, int x, int y );
	public native void TouchUp( int id, int x, int y );
    public native void UpdateJoystickButtonState( int buttonIndex, boolean isPressed );
}

package hu.kt.cauldron;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import hu.kt.cauldron.shadows.ShadowAudioTrack;
import hu.kt.cauldron.shadows.ShadowNativeBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest
{
	/**
	 * assertEquals compares the whole flag word, so a missing or extra flag fails the check.
	 */
	private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	private ActivityController<FullscreenActivity> controller;
	private FullscreenActivity activity;
	private View view;

	@Before
	public void launch()
	{
		// The static fields model one process: each test starts as a new one.
		FullscreenActivity.bottomDeadZoneHeight = 0;
		FullscreenActivity.mRestoredFromSleep = false;
		FullscreenActivity.mPaused = false;
		OglRenderer.mFakeFrame = true;
		// Cleared so that a non-null Instance after launch can only come from this test's
		// activity.
		AudioStream.Instance = null;
		// setup() drives the activity through create, start and resume, so it is laid out and
		// focused before any test runs.
		controller = Robolectric.buildActivity( FullscreenActivity.class ).setup();
		activity = controller.get();
		view = TouchSurfaceView.instance;
	}

	@After
	public void stopThreads()
	{
		// The tick timer and the audio thread run until the activity is destroyed; stopped, they leave the
		// next test alone.
		( (TouchSurfaceView) view ).mRenderer.timer.cancel();
		if ( AudioStream.Instance != null )
			AudioStream.Instance.Pause( true );
	}

	/** What the engine received so far of the named calls, in order. */
	private static List<String> calls( String... names )
	{
		// Only the first space-separated word is matched, so "TouchDown 0 10 20" counts as
		// TouchDown; the log order is kept.
		List<String> calls = new ArrayList<>();
		for ( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "native" ) )
			if ( Arrays.asList( names ).contains( item.msg.split( " " )[0] ) )
				calls.add( item.msg );
		return calls;
	}

	private AdView banner()
	{
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// Relies on the banner being the decor view's last child.
		return (AdView) decor.getChildAt( decor.getChildCount() - 1 );
	}

	@Test
	public void launchOnAPhone()
	{
		// The asset manager appears as its toString, the way ShadowNativeBridge.log appends
		// arguments.
		assertEquals( Arrays.asList( "Entry", "SetSavePath " + activity.getFilesDir(), "CollectAssets " + activity.getAssets() ),
				calls( "Entry", "SetSavePath", "CollectAssets" ) );
		assertTrue( activity.getFilesDir().getPath().contains( "hu.kt.cauldron" ) );
		assertSame( view, ( (ViewGroup) activity.findViewById( android.R.id.content ) ).getChildAt( 0 ) );
		assertTrue( view.isFocused() );
		assertEquals( IMMERSIVE, view.getSystemUiVisibility() );
		// BANNER is 50 dp and Robolectric's default density is 1, so it measures 50 px.
		assertEquals( 50, banner().getHeight() );
		// The banner sits on the view's bottom edge, and its height becomes the dead zone the
		// engine is told of.
		assertEquals( view.getBottom(), banner().getBottom() );
		assertEquals( 50, FullscreenActivity.bottomDeadZoneHeight );
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp")
	public void launchOnATablet()
	{
		// w800dp picks LARGE_BANNER: 100 dp at density 1 gives 100 px.
		assertEquals( 100, banner().getHeight() );
		assertEquals( 100, FullscreenActivity.bottomDeadZoneHeight );
	}

	@Test
	public void renderLoop() throws InterruptedException
	{
		// About 200 ms of real time gives roughly 40 looper passes at 5 ms each.
		Start.run( 200 );
		List<String> calls = calls( "SetDeviceScreenSize", "Init", "Render" );
		assertEquals( "SetDeviceScreenSize " + view.getWidth() + " " + view.getHeight() + " 50", calls.get( 0 ) );
		assertEquals( "Init", calls.get( 1 ) );
		// Init comes once even though many frames are drawn.
		assertEquals( 1, Collections.frequency( calls, "Init" ) );
		// The ticks keep asking for frames.
		assertTrue( Collections.frequency( calls, "Render" ) > 5 );
	}

	@Test
	public void audio() throws InterruptedException
	{
		Start.run( 100 );
		AudioTrack track = AudioStream.Instance.track;
		assertEquals( 44100, track.getSampleRate() );
		assertEquals( 2, track.getChannelCount() );
		assertEquals( AudioFormat.ENCODING_PCM_16BIT, track.getAudioFormat() );
		assertEquals( AudioTrack.PLAYSTATE_PLAYING, track.getPlayState() );
		// 1024 shorts are 512 stereo frames, so each shadow write blocks 512 * 10^9 / 44100 =
		// 11,609,977 ns.
		assertTrue( calls( "MixAudio" ).contains( "MixAudio 1024" ) );
		ShadowAudioTrack device = Shadow.extract( track );
		assertTrue( device.samplesWritten.get() >= 1024 );
		// Each write is one whole buffer, so the count grows only in steps of 1024.
		assertEquals( 0, device.samplesWritten.get() % 1024 );

		AudioStream.Instance.Pause( true );
		assertEquals( AudioTrack.PLAYSTATE_PAUSED, track.getPlayState() );
		// Lets a write already in progress finish before the count is taken.
		Thread.sleep( 50 );
		long written = device.samplesWritten.get();
		Thread.sleep( 100 );
		assertEquals( written, device.samplesWritten.get() );

		AudioStream.Instance.Pause( false );
		Thread.sleep( 100 );
		assertTrue( device.samplesWritten.get() > written );
	}

	@Test
	public void touch() throws InterruptedException
	{
		// The engine gets whole numbers by truncation: 10.6 becomes 10, not 11.
		assertTrue( view.dispatchTouchEvent( touch( MotionEvent.ACTION_DOWN, 10.6f, 20.2f ) ) );
		// The pointer index 1 in the shift bits marks finger 1 as the one going down.
		assertTrue( view.dispatchTouchEvent( touch( MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10.6f, 20.2f, 100.5f, 200.9f ) ) );
		assertTrue( view.dispatchTouchEvent( touch( MotionEvent.ACTION_MOVE, 15, 25, 110, 210 ) ) );
		assertTrue( view.dispatchTouchEvent( touch( MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 15, 25, 110, 210 ) ) );
		assertTrue( view.dispatchTouchEvent( touch( MotionEvent.ACTION_UP, 15, 25 ) ) );
		// The engine hears of them on the GL thread's turn.
		assertEquals( 0, calls( "TouchDown", "TouchMove", "TouchUp" ).size() );
		Start.run( 10 );
		assertEquals( Arrays.asList( "TouchDown 0 10 20", "TouchDown 1 100 200", "TouchMove 0 15 25", "TouchMove 1 110 210", "TouchUp 1 110 210", "TouchUp 0 15 25" ),
				calls( "TouchDown", "TouchMove", "TouchUp" ) );
	}

	/** A touch of fingers 0, 1, … at the given x, y pairs. */
	private static MotionEvent touch( int action, float... xy )
	{
		// Each x, y pair is one finger; a trailing odd value is ignored.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for ( int i = 0; i < properties.length; i++ )
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// The trailing arguments are meta and button state, x and y precision, device, edge flags,
		// source and flags.
		return MotionEvent.obtain( now, now, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0 );
	}

	@Test
	public void keysAndGamepad()
	{
		// A button's position here is the index UpdateJoystickButtonState reports: DPAD_UP is 0
		// and START is 11.
		int[] buttons = { KEYCODE_DPAD_UP, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_RIGHT, KEYCODE_BUTTON_Y, KEYCODE_BUTTON_A,
				KEYCODE_BUTTON_X, KEYCODE_BUTTON_B, KEYCODE_BUTTON_L1, KEYCODE_BUTTON_R1, KEYCODE_BUTTON_SELECT, KEYCODE_BUTTON_START };
		// The letter, digit and escape keys reach the engine as their raw Android codes 29, 14 and
		// 111.
		List<String> expected = new ArrayList<>( Arrays.asList( "KeyDown 29", "KeyUp 29", "KeyDown 14", "KeyUp 14", "KeyDown 111", "KeyUp 111" ) );
		for ( int key : new int[] { KEYCODE_A, KEYCODE_7, KEYCODE_ESCAPE } )
			press( key, true );
		for ( int i = 0; i < buttons.length; i++ )
		{
			press( buttons[i], true );
			expected.addAll( Arrays.asList( "UpdateJoystickButtonState " + i + " true", "UpdateJoystickButtonState " + i + " false" ) );
		}
		// Any other key is left unhandled and reaches the engine not at all.
		press( KEYCODE_FORWARD_DEL, false );
		assertEquals( expected, calls( "KeyDown", "KeyUp", "UpdateJoystickButtonState" ) );
	}

	private void press( int key, boolean handled )
	{
		// A key counts as handled only if both its down and its up event are.
		assertEquals( handled, activity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, key ) ) );
		assertEquals( handled, activity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, key ) ) );
	}

	@Test
	public void backAsksTheEngine()
	{
		// The engine does not ask to quit, so the event is consumed and the activity stays open.
		ShadowNativeBridge.backAnswer = false;
		assertTrue( activity.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_UP, KEYCODE_BACK ) ) );
		assertEquals( Arrays.asList( "Back" ), calls( "Back" ) );
		assertFalse( activity.isFinishing() );
	}

	@Test
	public void pauseAndResume() throws InterruptedException
	{
		Start.run( 100 );
		controller.pause();
		assertEquals( AudioTrack.PLAYSTATE_PAUSED, AudioStream.Instance.track.getPlayState() );
		Start.run( 50 );
		controller.resume();
		Start.run( 100 );
		assertEquals( AudioTrack.PLAYSTATE_PLAYING, AudioStream.Instance.track.getPlayState() );
		// No tick reaches the engine from ToSleep on until FromSleep.
		List<String> calls = calls( "ToSleep", "FromSleep", "Render", "Tick" );
		// Only the part from the first ToSleep on is checked.
		calls = calls.subList( calls.indexOf( "ToSleep" ), calls.size() );
		// Straight after ToSleep comes FromSleep, then a Render, with no Tick or Render in
		// between.
		assertEquals( Arrays.asList( "ToSleep", "FromSleep", "Render" ), calls.subList( 0, 3 ) );
		assertEquals( 1, Collections.frequency( calls, "FromSleep" ) );
	}

	@Test
	public void rotation() throws InterruptedException
	{
		// Robolectric's default screen is 320 by 470 dp at density 1, so landscape gives 470 by
		// 320 px.
		RuntimeEnvironment.setQualifiers( "+land" );
		controller.configurationChange();
		Start.run( 20 );
		// The same instance survives the change, and Entry is not sent again.
		assertSame( activity, controller.get() );
		assertEquals( 1, calls( "Entry" ).size() );
		List<String> sizes = calls( "SetDeviceScreenSize" );
		assertEquals( "SetDeviceScreenSize 470 320 50", sizes.get( sizes.size() - 1 ) );
	}

	@Test
	public void barsComingBackAreHiddenAgain()
	{
		// The bars coming back are simulated by clearing the flags and reporting a visibility of
		// 0.
		view.setSystemUiVisibility( 0 );
		activity.getWindow().getDecorView().dispatchSystemUiVisibilityChanged( 0 );
		assertEquals( IMMERSIVE, view.getSystemUiVisibility() );
	}

	@Test
	public void destroyQuits()
	{
		// The full teardown sends Quit exactly once.
		controller.pause().stop().destroy();
		assertEquals( Arrays.asList( "Quit" ), calls( "Quit" ) );
	}
}

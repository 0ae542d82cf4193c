package hu.kt.cauldron;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric, the host here, builds FullscreenActivity, runs it for three seconds and
 * destroys it; what the engine stand-in received is printed, repeated calls counted.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	/** Runs the main looper, which plays the GL thread, for ms of real time, so the timer ticks. */
	static void run( int ms ) throws InterruptedException
	{
		for ( long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; )
		{
			Thread.sleep( 5 );
			shadowOf( getMainLooper() ).idle();
		}
	}

	@Test
	public void start() throws InterruptedException
	{
		ActivityController<FullscreenActivity> controller = Robolectric.buildActivity( FullscreenActivity.class ).setup();
		run( 3000 );
		controller.destroy();
		Map<String, Integer> calls = new LinkedHashMap<>();
		for ( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "native" ) )
			calls.merge( item.msg, 1, Integer::sum );
		calls.forEach( ( call, count ) -> System.out.println( count == 1 ? call : call + " (" + count + " times)" ) );
	}
}

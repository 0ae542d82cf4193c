// Stand-in for the audio device: a write of shorts blocks for the play time of its frames at the
// track's rate, as a streaming track does, and the samples written are counted.
package hu.kt.cauldron.shadows;

import android.media.AudioTrack;

import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AudioTrack.class)
public class ShadowAudioTrack extends org.robolectric.shadows.ShadowAudioTrack
{
	@RealObject
	private AudioTrack mTrack;
	public final AtomicLong samplesWritten = new AtomicLong();

	@Implementation
	protected int native_write_short( short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking )
	{
		long nanos = sizeInShorts / mTrack.getChannelCount() * 1_000_000_000L / mTrack.getSampleRate();
		try
		{
			Thread.sleep( nanos / 1_000_000, (int) ( nanos % 1_000_000 ) );
		}
		catch ( InterruptedException e )
		{
			Thread.currentThread().interrupt();
		}
		samplesWritten.addAndGet( sizeInShorts );
		return sizeInShorts;
	}
}

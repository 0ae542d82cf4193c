/*
 * Plays 16-bit stereo PCM at 44100 Hz through a streaming AudioTrack that starts on construction
 * and is published in Instance. A background loop has the native mixer fill a buffer and writes it
 * to the track, while Pause sets a flag that loop polls and also pauses or resumes the track.
 */
package hu.kt.cauldron;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.ShortBuffer;

import org.galrodor.nativebridge.NativeBridge;

public class AudioStream
{
	public static AudioStream Instance = null;
	
	AudioTrack track = null;
	Thread thread = null;
	private boolean mPaused = false;
	
	public AudioStream()
	{
		int min = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, min, AudioTrack.MODE_STREAM);
		track.play();
		Instance = this;
	}
	
	public void WriteSamples( short[] samples )
	{
		track.write( samples, 0, samples.length );
	}
	
	public void Pause( boolean paused )
	{
		mPaused = paused;
		if ( track != null )
		{
			if ( paused )
				track.pause();
			else
				track.play();
		}
	}
	
	public void StartAudioThread()
	{
		final Runnable r = new Runnable()
		{
			public void run()
			{
				ShortBuffer sb = ShortBuffer.allocate( 1024 );
				while ( true )
				{
					if ( !mPaused )
					{
						sb.position( 0 );
						NativeBridge.instance.MixAudio( sb.array() );
						sb.position( 0 );
						WriteSamples( sb.array() );
					}
					else
					{
						try
						{
							Thread.sleep( 100 );
						}
						catch( Exception e )
						{
							// Only an interrupt during this sleep ends the loop, so onDestroy
							// pauses the stream before interrupting the thread.
							break;
						}
					}
				}
			}
		};
		thread = new Thread( r );
		thread.start();
	}
}

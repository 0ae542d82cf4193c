// Stand-in for Google Mobile Ads (not served by the registries here): a banner's size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize
{
	public static final AdSize BANNER = new AdSize( 50 );
	public static final AdSize LARGE_BANNER = new AdSize( 100 );

	// Both banners are 320 dp wide; only the height is asked for.
	private final int mHeight;

	private AdSize( int height )
	{
		mHeight = height;
	}

	public int getHeightInPixels( Context context )
	{
		return Math.round( mHeight * context.getResources().getDisplayMetrics().density );
	}
}

// Stand-in for Google Mobile Ads (not served by the registries here): a banner that shows no ad
// and asks no network, and takes its ad size's height.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View
{
	private AdSize mAdSize;

	public AdView( Context context )
	{
		super( context );
	}

	public void setAdSize( AdSize adSize )
	{
		mAdSize = adSize;
	}

	public void setAdUnitId( String adUnitId )
	{
	}

	public void loadAd( AdRequest request )
	{
	}

	public void pause()
	{
	}

	public void resume()
	{
	}

	public void destroy()
	{
	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		setMeasuredDimension( MeasureSpec.getSize( widthMeasureSpec ), mAdSize.getHeightInPixels( getContext() ) );
	}
}

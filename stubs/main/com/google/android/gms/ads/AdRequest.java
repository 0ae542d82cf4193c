// Stand-in for Google Mobile Ads (not served by the registries here): a request for an ad.
package com.google.android.gms.ads;

public final class AdRequest
{
	private AdRequest()
	{
	}

	public static final class Builder
	{
		public Builder addTestDevice( String deviceId )
		{
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}

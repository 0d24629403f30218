// Stand-in for the AdMob SDK's banner view, which no package registry serves. There is no ad
// server here: it takes its banner size on screen and logs each request it is given, and its
// release, under the tag "Ads".
package com.google.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class AdView extends View
{
	private final AdSize adSize;
	private final String adUnitId;

	public AdView ( Activity activity, AdSize adSize, String adUnitId )
	{
		super ( activity );
		this.adSize = adSize;
		this.adUnitId = adUnitId;
	}

	@Override
	protected void onMeasure ( int widthMeasureSpec, int heightMeasureSpec )
	{
		float density = getResources ( ).getDisplayMetrics ( ).density;
		setMeasuredDimension ( Math.round ( adSize.width * density ), Math.round ( adSize.height * density ) );
	}

	public void loadAd ( AdRequest request )
	{
		Log.d ( "Ads", "loadAd " + adUnitId + " test devices " + request.testDevices + " location " + request.location );
	}

	public void destroy ( )
	{
		Log.d ( "Ads", "destroy " + adUnitId );
	}
}

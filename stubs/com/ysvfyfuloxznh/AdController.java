// Stand-in for the LeadBolt ad SDK's controller, which no package registry serves. There is no ad
// server here: it keeps whether its ad is showing, which the back key then closes.
package com.ysvfyfuloxznh;

import android.app.Activity;
import android.util.Log;

public class AdController
{
	private final String sectionId;
	private boolean showing = false;

	public AdController ( Activity activity, String sectionId )
	{
		this.sectionId = sectionId;
	}

	public void loadAd ( )
	{
		Log.d ( "LeadBolt", "loadAd " + sectionId );
		showing = true;
	}

	public void resumeAd ( )
	{
		showing = true;
	}

	public void pauseAd ( )
	{
		showing = false;
	}

	public void destroyAd ( )
	{
		showing = false;
	}

	public boolean onBackPressed ( )
	{
		if ( showing )
		{
			showing = false;
			return true;
		}
		return false;
	}
}

// Stand-in for the AdMob SDK's AdRequest, which no package registry serves: it only keeps what
// the launcher puts in the request.
package com.google.ads;

import android.location.Location;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest
{
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	final Set<String> testDevices = new LinkedHashSet<String> ( );
	Location location;

	public void addTestDevice ( String testDevice )
	{
		testDevices.add ( testDevice );
	}

	public void setLocation ( Location location )
	{
		this.location = location;
	}
}

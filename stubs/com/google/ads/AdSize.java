// Stand-in for the AdMob SDK's AdSize, which no package registry serves: the banner sizes the
// launcher picks from, in dp.
package com.google.ads;

public class AdSize
{
	public static final AdSize BANNER = new AdSize ( 320, 50 );
	public static final AdSize IAB_BANNER = new AdSize ( 468, 60 );

	final int width;
	final int height;

	private AdSize ( int width, int height )
	{
		this.width = width;
		this.height = height;
	}
}

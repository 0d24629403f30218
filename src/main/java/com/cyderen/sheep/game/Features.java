package com.cyderen.sheep.game;

/**
 * Build features, chosen by the application mode the launcher passes to setFeatures.
 */
public class Features
{
	public static int							FEATURE_VARIANT				= 0;
	public static boolean						BUILD_FOR_PREMIUM			= false;
	public static boolean						FEATURE_ENABLE_ADMOB		= false;
	public static boolean						FEATURE_ENABLE_LEADBOLT		= false;
	public static int							DISPLAY_RESOLUTION_WIDTH	= 0;
	public static int							DISPLAY_RESOLUTION_HEIGHT	= 0;

	/**
	 * Modes: 1 is the premium build, without ads; 3 is the LeadBolt variant; every other mode
	 * (2 is Tap Sheep) is a free build with AdMob.
	 */
	public static void setFeatures ( int mode )
	{
		FEATURE_VARIANT = mode;
		BUILD_FOR_PREMIUM = ( mode == 1 );
		FEATURE_ENABLE_LEADBOLT = ( mode == 3 );
		FEATURE_ENABLE_ADMOB = ( BUILD_FOR_PREMIUM == false && FEATURE_ENABLE_LEADBOLT == false );
	}
}

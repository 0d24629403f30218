package com.cyderen.tap.sheep.android;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TapSheepAndroidTest
{
	@Before
	public void setUp ( )
	{
		// libGDX 0.9.9 has no natives for this JVM; nothing before rendering needs them.
		GdxNativesLoader.disableNativesLoading = true;
	}

	@After
	public void tearDown ( )
	{
		TapSheepAndroid.GAME_APPLICATION_MODE = 2;
	}

	static TapSheepAndroid launch ( int mode )
	{
		TapSheepAndroid.GAME_APPLICATION_MODE = mode;
		return Robolectric.buildActivity ( TapSheepAndroid.class ).setup ( ).get ( );
	}

	static boolean logged ( String tag, String text )
	{
		for ( ShadowLog.LogItem item : ShadowLog.getLogsForTag ( tag ) )
		{
			if ( item.msg.contains ( text ) )
			{
				return true;
			}
		}
		return false;
	}

	@Test
	public void freeLaunchLaysTheHiddenBannerOverTheGameView ( )
	{
		TapSheepAndroid activity = launch ( 2 );
		ViewGroup content = activity.findViewById ( android.R.id.content );
		RelativeLayout layout = ( RelativeLayout ) content.getChildAt ( 0 );
		assertTrue ( layout.getChildAt ( 0 ) instanceof SurfaceView );
		assertSame ( activity.adView, layout.getChildAt ( 1 ) );
		assertEquals ( View.GONE, activity.adView.getVisibility ( ) );
		int[] rules = ( ( RelativeLayout.LayoutParams ) activity.adView.getLayoutParams ( ) ).getRules ( );
		assertEquals ( RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM] );
		assertEquals ( RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL] );
		assertTrue ( logged ( "ILO", "ADMOB initialized for TAP SHEEP" ) );
		assertTrue ( logged ( "Ads", "loadAd ADMOB_PUBLISHER_ID_TAP_SHEEP" ) );
	}

	@Test
	public void bannerSizeFollowsScreenWidth ( )
	{
		RuntimeEnvironment.setQualifiers ( "w480dp" );
		TapSheepAndroid wide = launch ( 2 );
		wide.adView.measure ( 0, 0 );
		assertEquals ( 468, wide.adView.getMeasuredWidth ( ) );

		RuntimeEnvironment.setQualifiers ( "w468dp" );
		TapSheepAndroid narrow = launch ( 2 );
		narrow.adView.measure ( 0, 0 );
		assertEquals ( 320, narrow.adView.getMeasuredWidth ( ) );
	}

	@Test
	public void lastKnownLocationReachesTheAdRequest ( )
	{
		Location location = new Location ( LocationManager.NETWORK_PROVIDER );
		location.setLatitude ( 1.5 );
		location.setLongitude ( 2.5 );
		LocationManager locationManager = ( LocationManager ) RuntimeEnvironment.getApplication ( ).getSystemService ( Context.LOCATION_SERVICE );
		shadowOf ( locationManager ).setLastKnownLocation ( LocationManager.NETWORK_PROVIDER, location );
		launch ( 2 );
		assertTrue ( logged ( "ILO", "User location: lat: 1.5 lon: 2.5" ) );
		assertTrue ( logged ( "Ads", "location Location[network 1.5" ) );
	}

	@Test
	public void missingLocationIsLoggedAndSkipped ( )
	{
		launch ( 2 );
		assertTrue ( logged ( "ILO", "onCreate/AdMob/throwable error" ) );
		assertTrue ( logged ( "Ads", "location null" ) );
	}

	@Test
	public void premiumLaunchShowsOnlyTheGameView ( )
	{
		TapSheepAndroid activity = launch ( 1 );
		ViewGroup content = activity.findViewById ( android.R.id.content );
		assertEquals ( 1, content.getChildCount ( ) );
		assertTrue ( content.getChildAt ( 0 ) instanceof SurfaceView );
		assertNull ( activity.adView );
	}

	@Test
	public void leadboltVariantLoadsTheSectionForTheWidth ( )
	{
		TapSheepAndroid small = launch ( 3 );
		assertNull ( small.adView );
		assertTrue ( logged ( "LeadBolt", "loadAd LEADBOLT_SECTION_ID_SMALL" ) );

		RuntimeEnvironment.setQualifiers ( "w468dp" );
		launch ( 3 );
		assertTrue ( logged ( "LeadBolt", "loadAd LEADBOLT_SECTION_ID_LARGE" ) );
	}

	@Test
	public void backClosesAShowingLeadboltAdFirst ( )
	{
		TapSheepAndroid activity = launch ( 3 );
		pressBack ( activity );
		assertFalse ( activity.isFinishing ( ) );
		pressBack ( activity );
		assertTrue ( activity.isFinishing ( ) );
	}

	static void pressBack ( TapSheepAndroid activity )
	{
		activity.dispatchKeyEvent ( new KeyEvent ( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
		activity.dispatchKeyEvent ( new KeyEvent ( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
	}
}

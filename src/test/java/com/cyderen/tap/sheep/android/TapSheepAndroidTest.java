/*
 * Robolectric tests that build the activity in each application mode and check what it does on the
 * platform side: the banner layout and size, the ad requests and their location, back handling,
 * the window flag, the dialogs, the market intent and shutdown. The mode is a static field on the
 * activity, so it is set before each build and restored after each test. Requests the activity
 * posts to the main looper take effect only after idle(), so assertions on views, dialogs and
 * flags come after it. Ad loads and releases are checked through the log lines that the ad views
 * write.
 */
package com.cyderen.tap.sheep.android;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GLCommon;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.cyderen.sheep.game.SheepGame;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
		// The mode is static and outlives a test; restoring 2, the free build, keeps a test that
		// launched with 1 or 3 from leaking into the next one.
		TapSheepAndroid.GAME_APPLICATION_MODE = 2;
	}

	static TapSheepAndroid launch ( int mode )
	{
		// Set before setup(), which takes the activity through create, start and resume, so the
		// launch runs in the requested mode.
		TapSheepAndroid.GAME_APPLICATION_MODE = mode;
		return Robolectric.buildActivity ( TapSheepAndroid.class ).setup ( ).get ( );
	}

	/**
	 * Substring match over every log item under the tag; a tag with no entries gives false.
	 */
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
		// Index 1 means the banner was added after the surface view, so it is drawn above the
		// game.
		assertSame ( activity.adView, layout.getChildAt ( 1 ) );
		// Hidden until showAds(true) is called.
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
		// At the default density the measured pixels equal the dp widths: 480 dp gets the 468-wide
		// banner, while exactly 468 dp falls back to 320, so the wide banner needs more than 468
		// dp.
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
		// The same coordinates reach both the activity's own log and the request, whose location
		// prints as Location[network 1.5 ...].
		assertTrue ( logged ( "ILO", "User location: lat: 1.5 lon: 2.5" ) );
		assertTrue ( logged ( "Ads", "location Location[network 1.5" ) );
	}

	@Test
	public void missingLocationIsLoggedAndSkipped ( )
	{
		launch ( 2 );
		// With no last-known location, the error is logged and the request still goes out with a
		// null location.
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

		// At 468 dp this mode already picks the large section, while mode 2 at the same width
		// still picks the 320 banner.
		RuntimeEnvironment.setQualifiers ( "w468dp" );
		launch ( 3 );
		assertTrue ( logged ( "LeadBolt", "loadAd LEADBOLT_SECTION_ID_LARGE" ) );
	}

	@Test
	public void backClosesAShowingLeadboltAdFirst ( )
	{
		TapSheepAndroid activity = launch ( 3 );
		// loadAd leaves the ad showing, so the first back only closes it and the second finishes
		// the activity.
		pressBack ( activity );
		assertFalse ( activity.isFinishing ( ) );
		pressBack ( activity );
		assertTrue ( activity.isFinishing ( ) );
	}

	static void pressBack ( TapSheepAndroid activity )
	{
		// Both halves of the key press are sent, as a real back press would send them.
		activity.dispatchKeyEvent ( new KeyEvent ( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
		activity.dispatchKeyEvent ( new KeyEvent ( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK ) );
	}

	static void idle ( )
	{
		shadowOf ( Looper.getMainLooper ( ) ).idle ( );
	}

	/**
	 * Idles first so posted loads have run; the count is cumulative for the test and includes the
	 * load made at launch.
	 */
	static int adLoads ( )
	{
		idle ( );
		int count = 0;
		for ( ShadowLog.LogItem item : ShadowLog.getLogsForTag ( "Ads" ) )
		{
			count += item.msg.startsWith ( "loadAd" ) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void showAdsShowsAndHidesTheBanner ( )
	{
		TapSheepAndroid activity = launch ( 2 );
		activity.showAds ( true );
		idle ( );
		assertEquals ( View.VISIBLE, activity.adView.getVisibility ( ) );
		activity.showAds ( false );
		idle ( );
		assertEquals ( View.GONE, activity.adView.getVisibility ( ) );

		// With no banner in the premium build, showAds posts nothing and the looper stays idle.
		launch ( 1 ).showAds ( true );
		assertTrue ( shadowOf ( Looper.getMainLooper ( ) ).isIdle ( ) );
	}

	@Test
	public void getNewAdAsksForAnAdPastTheMovingThreshold ( )
	{
		TapSheepAndroid activity = launch ( 2 );
		// 4, then 3 added, then 8 replacing the 7: under 10.
		activity.getNewAd ( 4 );
		activity.getNewAd ( 3 );
		activity.getNewAd ( 8 );
		// This single load is the one from launch; none of the three calls reached 10.
		assertEquals ( 1, adLoads ( ) );
		activity.getNewAd ( 3 );
		// 8 + 3 = 11 reaches 10, so a second request is made.
		assertEquals ( 2, adLoads ( ) );
		// The threshold is now 11 + 10: 9, then 12 replacing it, stay under; 9.5 added passes.
		activity.getNewAd ( 9 );
		activity.getNewAd ( 12 );
		assertEquals ( 2, adLoads ( ) );
		activity.getNewAd ( 9.5f );
		assertEquals ( 3, adLoads ( ) );
	}

	@Test
	public void screenAlwaysOnSetsAndClearsTheFlag ( )
	{
		TapSheepAndroid activity = launch ( 2 );
		// Cleared first, so the later check cannot pass on a flag that was already set.
		activity.toggleScreenAlwaysOff ( );
		idle ( );
		assertEquals ( 0, activity.getWindow ( ).getAttributes ( ).flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		activity.toggleScreenAlwaysOn ( );
		idle ( );
		assertNotEquals ( 0, activity.getWindow ( ).getAttributes ( ).flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
	}

	@Test
	public void progressDialogShowsAndGoes ( )
	{
		TapSheepAndroid activity = launch ( 2 );
		activity.toggleProgressDlgOn ( );
		idle ( );
		ProgressDialog dialog = activity.objProgressDialog;
		assertTrue ( dialog.isShowing ( ) );
		assertTrue ( dialog.isIndeterminate ( ) );
		assertFalse ( shadowOf ( dialog ).isCancelable ( ) );
		assertEquals ( activity.getString ( R.string.generic_loading_please_wait ), shadowOf ( dialog ).getMessage ( ).toString ( ) );
		activity.toggleProgressDlgOff ( );
		idle ( );
		assertFalse ( dialog.isShowing ( ) );
	}

	@Test
	public void disclaimerShowsAndIsDismissed ( )
	{
		TapSheepAndroid activity = launch ( 2 );
		activity.toggleDisclaimerDlgOn ( );
		idle ( );
		AlertDialog dialog = activity.objAlertDlg;
		assertTrue ( dialog.isShowing ( ) );
		assertEquals ( activity.getString ( R.string.app_name ), shadowOf ( dialog ).getTitle ( ).toString ( ) );
		assertEquals ( activity.getString ( R.string.generic_disclaimer_changes ), shadowOf ( dialog ).getMessage ( ).toString ( ) );
		Button dismiss = dialog.getButton ( DialogInterface.BUTTON_POSITIVE );
		assertEquals ( activity.getString ( R.string.generic_button_dismiss ), dismiss.getText ( ).toString ( ) );
		dismiss.performClick ( );
		idle ( );
		assertFalse ( dialog.isShowing ( ) );

		// Both requests are queued before one idle, so the off request must run after the on
		// request for the dialog to end hidden.
		activity.toggleDisclaimerDlgOn ( );
		activity.toggleDisclaimerDlgOff ( );
		idle ( );
		assertFalse ( dialog.isShowing ( ) );
	}

	@Test
	public void premiumMarketPageOpensOrLogs ( )
	{
		TapSheepAndroid activity = launch ( 2 );
		activity.showPremiumAndroidMarket ( );
		Intent intent = shadowOf ( activity ).getNextStartedActivity ( );
		assertEquals ( Intent.ACTION_VIEW, intent.getAction ( ) );
		assertEquals ( "market://details?id=com.cyderen.sheep.game.android.premium", intent.getDataString ( ) );

		// Makes startActivity throw when nothing resolves the intent, which drives the branch that
		// logs the error instead.
		shadowOf ( RuntimeEnvironment.getApplication ( ) ).checkActivities ( true );
		activity.showPremiumAndroidMarket ( );
		assertTrue ( logged ( "ILO", "showPremiumAndroidMarket/throwable error" ) );
	}

	@Test
	public void gameShowsTheBannerAndFeedsItsFrameTime ( )
	{
		TapSheepAndroid activity = launch ( 2 );
		SheepGame game = ( SheepGame ) activity.getApplicationListener ( );
		// create() calls showAds(true), which posts the change that makes the banner visible.
		game.create ( );
		idle ( );
		assertEquals ( View.VISIBLE, activity.adView.getVisibility ( ) );

		// No GL surface here: a frame of 10.5 s on a GL that draws nothing.
		Graphics graphics = Gdx.graphics;
		// Returns 10.5 for getDeltaTime and null for every other method, which only suits void
		// calls such as the two GL clears made by render().
		InvocationHandler frame = ( proxy, method, args ) -> method.getName ( ).equals ( "getDeltaTime" ) ? 10.5f : null;
		Gdx.graphics = ( Graphics ) Proxy.newProxyInstance ( Graphics.class.getClassLoader ( ), new Class<?>[] { Graphics.class }, frame );
		Gdx.gl = ( GLCommon ) Proxy.newProxyInstance ( GLCommon.class.getClassLoader ( ), new Class<?>[] { GLCommon.class }, frame );
		game.render ( );
		Gdx.graphics = graphics;
		// Not restored: Gdx.gl is cleared so the proxy does not outlive this test.
		Gdx.gl = null;
		// The 10.5 s frame reaches 10, so render adds one load to the load made at launch.
		assertEquals ( 2, adLoads ( ) );
	}

	@Test
	public void shutdownSavesReleasesTheAdAndExits ( )
	{
		assertTrue ( shutDown ( 2 ).isFinishing ( ) );
		assertTrue ( logged ( "Ads", "destroy ADMOB_PUBLISHER_ID_TAP_SHEEP" ) );
		// The premium build has no banner to release.
		assertTrue ( shutDown ( 1 ).isFinishing ( ) );
	}

	/**
	 * Builds the activity in the given mode through pause and stop, then destroys it with
	 * System.exit intercepted, and returns it for checks.
	 */
	static TapSheepAndroid shutDown ( int mode )
	{
		TapSheepAndroid.GAME_APPLICATION_MODE = mode;
		ActivityController<TapSheepAndroid> controller = Robolectric.buildActivity ( TapSheepAndroid.class ).setup ( ).pause ( ).stop ( );
		int[] status = { 0 };
		SecurityManager old = System.getSecurityManager ( );
		// checkExit records the code and throws, so the exit surfaces as an exception instead of
		// stopping the test JVM; the empty checkPermission lets every other check, including
		// restoring the old manager, pass.
		System.setSecurityManager ( new SecurityManager ( )
		{
			@Override
			public void checkExit ( int code )
			{
				status[0] = code;
				throw new SecurityException ( "exit " + code );
			}

			@Override
			public void checkPermission ( Permission permission )
			{
			}
		} );
		try
		{
			// The exception thrown from checkExit propagates out of destroy, which is how the exit
			// is observed.
			assertThrows ( SecurityException.class, controller::destroy );
		}
		finally
		{
			// Restored in finally, so a failed assertion does not leave the exit hook in place.
			System.setSecurityManager ( old );
		}
		// The activity exits with status 1 during destroy.
		assertEquals ( 1, status[0] );
		return controller.get ( );
	}
}

/*
 * Hosts the libGDX sheep game in an Android activity and carries out the game's requests for
 * platform actions: ads, keeping the screen on, a progress dialog, a disclaimer dialog and opening
 * the premium store page. onCreate sets the Features flags from GAME_APPLICATION_MODE before
 * anything else. It then either starts the game full-window or puts the game view in a
 * RelativeLayout with an AdMob banner or an AdController below it. The IActivityRequestHandler
 * methods, called by the game, mostly post a message code to the handler, so the UI work runs on
 * the handler's thread instead of the caller's.
 */
package com.cyderen.tap.sheep.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.cyderen.sheep.game.Features;
import com.cyderen.sheep.game.IActivityRequestHandler;
import com.cyderen.sheep.game.Settings;
import com.cyderen.sheep.game.SheepGame;
import com.ysvfyfuloxznh.AdController;

public class TapSheepAndroid extends AndroidApplication implements IActivityRequestHandler
{
	/**
	 * Passed to Features.setFeatures at the start of onCreate, so it decides every Features flag
	 * that the rest of this class reads.
	 */
	public static int							GAME_APPLICATION_MODE		= 2;
	protected AdView 							adView;
	protected AdController						myController;
	protected final Activity 					actLeadbolt					= this;
	protected View								viewLeadbolt;
	protected Runnable							runnerLeadbolt;
	/**
	 * Both dialogs are built once in onCreate and are only shown or dismissed later, through the
	 * handler.
	 */
	ProgressDialog 								objProgressDialog;
	AlertDialog 								objAlertDlg;
	/**
	 * Message codes for handler: each is a distinct msg.what value from 0 to 10, and the switch in
	 * handleMessage picks the UI action from it.
	 */
	private final int							DISCLAIMER_CHANGES_ON		= 10;
	private final int 							DISCLAIMER_CHANGES_OFF		= 9;
	private final int 							PROGRESS_WHEEL_ON			= 8;
	private final int 							PROGRESS_WHEEL_OFF			= 7;
	private final int 							ALWAYS_SCREEN_OFF			= 6;
	private final int 							ALWAYS_SCREEN_ON			= 5;
	private final int 							CREATE_ADS					= 4;
	private final int 							DISPOSE_ADS					= 3;
	private final int 							REQUEST_NEW_AD				= 2;
	private final int 							SHOW_ADS					= 1;
	private final int 							HIDE_ADS					= 0;
	/**
	 * Threshold for getNewAd, in the same units as the stateTime values the game passes in.
	 */
	private final float							GAME_TIME_BETWEEN_AD_CHANGES= 10.0f;
	/**
	 * fStateTime builds up game time since the last ad request; fLastAdChangeTime keeps
	 * fStateTime's value at the moment the last request was sent.
	 */
	private float								fStateTime					= 0.0f;
	private float								fLastAdChangeTime			= 0.0f;
	/**
	 * Built with the no-argument constructor while the activity is created, so it is tied to that
	 * thread's looper, and posted messages run there in the order they were sent.
	 */
	protected Handler 							handler						= new Handler ( )
		{
			@Override
            public void handleMessage ( Message msg )
			{
				switch ( msg.what )
				{
					case HIDE_ADS:
						if ( Features.FEATURE_ENABLE_ADMOB )
						{
							adView.setVisibility ( View.GONE );
						}
						
						if ( Features.FEATURE_ENABLE_LEADBOLT )
						{
							myController.pauseAd();
						}
						break;
					case SHOW_ADS:
						if ( Features.FEATURE_ENABLE_ADMOB )
						{
							adView.setVisibility ( View.VISIBLE );
							adView.bringToFront ( );
						}

						if ( Features.FEATURE_ENABLE_LEADBOLT )
						{
							myController.resumeAd();
						}
						break;
					case REQUEST_NEW_AD:
						if ( Features.FEATURE_ENABLE_ADMOB )
						{
							adView.loadAd ( new AdRequest() );
						}
						
						if ( Features.FEATURE_ENABLE_LEADBOLT )
						{
							myController.loadAd();
						}
						break;
					case CREATE_ADS:
						break;
					case DISPOSE_ADS:
						break;
					case ALWAYS_SCREEN_ON:
						getWindow().addFlags ( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
						break;
					case ALWAYS_SCREEN_OFF:
						getWindow().clearFlags ( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
						break;
					case PROGRESS_WHEEL_ON:
						// The dialog is set up again on every show, so a dialog that was dismissed
						// earlier can be shown again.
						if ( objProgressDialog != null )
						{
							objProgressDialog.setIcon(R.drawable.icon);
							objProgressDialog.setIndeterminate(true);
							objProgressDialog.setCancelable(false);
							objProgressDialog.setMessage(  getString ( R.string.generic_loading_please_wait ) );						
							objProgressDialog.show();
						}
					break;
					case PROGRESS_WHEEL_OFF:
						if ( objProgressDialog != null )
						{
							objProgressDialog.dismiss();
						}
					break;
					case DISCLAIMER_CHANGES_ON:
						// Any Throwable from showing the dialog is logged and not passed on, so
						// one failed message does not end handleMessage.
						try
						{
							if ( objAlertDlg != null )
							{
								objAlertDlg.setTitle( R.string.app_name ); 
								objAlertDlg.setIcon(R.drawable.icon);	
								objAlertDlg.show();	
							}
						}
						catch ( Throwable e )
						{
							Log.e ( "ILO", "DISCLAIMER_CHANGES_ON/throwable error: " + e.getMessage() );
						}
					break;
					case DISCLAIMER_CHANGES_OFF:
						try
						{
							if ( objAlertDlg != null )
							{
								objAlertDlg.dismiss();								
							}
						}
						catch ( Throwable e )
						{
							Log.e ( "ILO", "DISCLAIMER_CHANGES_OFF/throwable error: " + e.getMessage() );
						}	
					break;
				}
			}
		};

	@Override
	public void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate ( savedInstanceState );
		Log.d ( "ILO", "-i-l-o-" );
		// Must come first, because the dialog, layout and ad setup below all depend on Features
		// flags.
		Features.setFeatures ( GAME_APPLICATION_MODE );
		
		if ( objProgressDialog == null )
		{
			objProgressDialog = new ProgressDialog( this );
		}
		
		if ( objAlertDlg == null )
		{									
			AlertDialog.Builder builder = new AlertDialog.Builder ( this );
			builder
			.setMessage ( R.string.generic_disclaimer_changes )
			.setCancelable( false )
			.setPositiveButton ( R.string.generic_button_dismiss, new DialogInterface.OnClickListener ()
			{
				// An empty listener is enough: an AlertDialog button closes the dialog after its
				// click handler returns.
				public void onClick ( DialogInterface dialog, int id )
				{
				}
			} );
			objAlertDlg = builder.create();			
		}

		// With no ad network enabled, or in a premium build, the game takes the whole window and
		// no ad objects are made, so adView and myController stay null.
		if ( ( Features.FEATURE_ENABLE_ADMOB == false && Features.FEATURE_ENABLE_LEADBOLT == false ) || Features.BUILD_FOR_PREMIUM == true )
		{
			initialize ( new SheepGame ( this,this ), false );
		}
		else
		{
			RelativeLayout layout = new RelativeLayout ( this ); 
			// requestWindowFeature has to run before setContentView, which is called at the end of
			// this branch.
			this.requestWindowFeature( Window.FEATURE_NO_TITLE );
			this.getWindow().setFlags ( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
			this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
			this.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN );
		
			// The game view is added before the banner, so the banner added later is drawn above
			// it.
			View gameView = initializeForView ( new SheepGame( this, this ), false );
			layout.addView ( gameView );
	
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams ( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );			
			adParams.addRule ( RelativeLayout.ALIGN_PARENT_BOTTOM );
			adParams.addRule ( RelativeLayout.CENTER_HORIZONTAL );


			// Create the resolution conscious ad banners based on the adType mode
			DisplayMetrics objDisplaymetrics = new DisplayMetrics( );
			getWindowManager().getDefaultDisplay().getMetrics( objDisplaymetrics );
			// The screen size is stored in Features for other code to read, and it picks the
			// banner size just below.
			Features.DISPLAY_RESOLUTION_HEIGHT = objDisplaymetrics.heightPixels;
			Features.DISPLAY_RESOLUTION_WIDTH = objDisplaymetrics.widthPixels;
			Log.d ( "ILO", "Display Height: " + Features.DISPLAY_RESOLUTION_HEIGHT  );
			Log.d ( "ILO", "Display Width : " + Features.DISPLAY_RESOLUTION_WIDTH    );
			if ( Features.FEATURE_ENABLE_ADMOB )
			{
				String szAdMobCode = "";
				// The variant picks the publisher id: variant 1 gets an empty id, variant 2 the
				// sheep id, and any other value the normal free id.
				switch ( Features.FEATURE_VARIANT )
				{
					case 1:
						szAdMobCode = ""; 
						Log.d ( "ILO", "ADMOB not initialized --> PREMIUM" );
					break;
					case 2:
						szAdMobCode = "ADMOB_PUBLISHER_ID_TAP_SHEEP"; 
						Log.d ( "ILO", "ADMOB initialized for TAP SHEEP" );
					break;
					default:
						szAdMobCode = "ADMOB_PUBLISHER_ID_NORMAL_FREE";
						Log.d ( "ILO", "ADMOB initialized for NORMAL FREE" );
					break;	
				}

				// Width above 468 pixels selects IAB_BANNER, otherwise BANNER; for example, 480
				// gives IAB_BANNER and 468 gives BANNER.
				adView = new AdView ( this, ( Features.DISPLAY_RESOLUTION_WIDTH > 468 ? AdSize.IAB_BANNER : AdSize.BANNER ), szAdMobCode );
				Location locationAdMob = null;
				AdRequest requestAd = new AdRequest();
				requestAd.addTestDevice ( AdRequest.TEST_EMULATOR );
				requestAd.addTestDevice("8774CA1F7DD8707B3064B0A30D1AAB87");
		
				try
				{
					 // Location is optional: if no network fix is known, getLastKnownLocation
					 // returns null, getLatitude throws, the catch logs it and the request is sent
					 // without a location.
					 LocationManager locationManager = ( LocationManager ) getSystemService ( LOCATION_SERVICE );
					 locationAdMob = locationManager.getLastKnownLocation ( LocationManager.NETWORK_PROVIDER );
					 Log.d ( "ILO", "User location: lat: " + locationAdMob.getLatitude() + " lon: " + locationAdMob.getLongitude() ); 
					 requestAd.setLocation ( locationAdMob );
				}
				catch ( Throwable e )
				{
					Log.e ( "ILO", "onCreate/AdMob/throwable error: " + e.getMessage() );
				}
				adView.loadAd ( requestAd );
				// The banner loads now but stays hidden until showAds(true) posts SHOW_ADS.
				adView.setVisibility ( View.GONE );
				layout.addView ( adView, adParams );							
			}
			else if ( Features.FEATURE_ENABLE_LEADBOLT )
			{
				Log.d ( "ILO", "LEADBOLT initialized." );			
				String szLeadboltID;
				// Width of 468 or more selects the large section id; for example, 468 gives large
				// and 320 gives small.
				if ( Features.DISPLAY_RESOLUTION_WIDTH >= 468 )
				{
					szLeadboltID = "LEADBOLT_SECTION_ID_LARGE";
				}
				else
				{
					szLeadboltID = "LEADBOLT_SECTION_ID_SMALL";
				}
				myController = new AdController ( this, szLeadboltID );
				myController.loadAd();								
			}
				
			// Set the view
			setContentView ( layout ); 
		}
  	}
	
	@Override
	public boolean onKeyDown ( int keyCode, KeyEvent event )
	{
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			// The LeadBolt controller only exists in the LeadBolt variant
			if ( myController != null && myController.onBackPressed ( ) )
			{
				return true;
			}
			else
			{
				return super.onKeyDown ( keyCode, event );
			}
		}
		else
		{
			return super.onKeyDown ( keyCode, event );
		}		
	}  	
	
	@Override
	public void onDestroy()
	{
		// Settings are saved first, before the ads are torn down and the process ends with
		// System.exit.
		Settings.save();
		// These checks match the creation conditions in onCreate, so destroy is only called on an
		// object that onCreate built.
		if ( Features.FEATURE_ENABLE_ADMOB && Features.BUILD_FOR_PREMIUM == false )
		{
			adView.destroy();
		}	
		if ( Features.FEATURE_ENABLE_LEADBOLT && Features.BUILD_FOR_PREMIUM == false )
		{
			myController.destroyAd ( );
		}			
		finish(); 	
		exit(); 
		super.onDestroy(); 
		System.exit(1);
	}
	
	@Override
	public void showAds ( boolean show )
	{
		// Show the ads based on the roll value show. 
		if ( Features.FEATURE_ENABLE_ADMOB && Features.BUILD_FOR_PREMIUM == false )
		{
			handler.sendEmptyMessage ( show ? SHOW_ADS : HIDE_ADS );
		}
	}

	@Override
	public void getNewAd ( float stateTime )
	{
		// Request a new ad calculating the game time
		if ( Features.FEATURE_ENABLE_ADMOB  && Features.BUILD_FOR_PREMIUM == false )
		{
			// stateTime replaces the total when it is larger and is added to it otherwise.
			// Example: calls with 3 then 2 give 3, then 5. A request is sent once the total passes
			// fLastAdChangeTime + 10, say at 11. fLastAdChangeTime then becomes 11 and the total
			// restarts at 0, so the next request needs a total above 21.
			if ( stateTime > fStateTime )
			{
				fStateTime = stateTime;
			}
			else
			{
				fStateTime = ( fStateTime + stateTime );
			}
						
			if ( fStateTime > ( fLastAdChangeTime + GAME_TIME_BETWEEN_AD_CHANGES ) )
			{
				handler.sendEmptyMessage ( REQUEST_NEW_AD );							
				// The total is copied into fLastAdChangeTime before it is reset, so each threshold
				// builds on the total reached at the last request.
				fLastAdChangeTime = fStateTime;
				fStateTime = 0.0f;
			}
		}
	}

	@Override
	public void disposeAds()
	{
		if ( Features.FEATURE_ENABLE_ADMOB  && Features.BUILD_FOR_PREMIUM == false )
		{
			handler.sendEmptyMessage ( DISPOSE_ADS );		
		}	    
	}

	@Override
	public void createAds()
	{	
		if ( Features.FEATURE_ENABLE_ADMOB  && Features.BUILD_FOR_PREMIUM == false )
		{
			handler.sendEmptyMessage ( CREATE_ADS );
		}	    	    	    	    	    	    
	}

	@Override
	public void toggleScreenAlwaysOn() 
	{
		// The window flag change is posted so that it runs on the handler's thread, not on the
		// thread that called this method.
		handler.sendEmptyMessage ( ALWAYS_SCREEN_ON );
	}

	@Override
	public void toggleScreenAlwaysOff() 
	{
		handler.sendEmptyMessage ( ALWAYS_SCREEN_OFF );
	}

	@Override
	public void toggleProgressDlgOn() 
	{
		// Shown with setCancelable(false), so the wheel stays up until toggleProgressDlgOff posts
		// PROGRESS_WHEEL_OFF.
		handler.sendEmptyMessage ( PROGRESS_WHEEL_ON );
	}

	@Override
	public void toggleProgressDlgOff()
	{
		handler.sendEmptyMessage ( PROGRESS_WHEEL_OFF );
	}

	@Override
	public void toggleDisclaimerDlgOn()
	{
		handler.sendEmptyMessage ( DISCLAIMER_CHANGES_ON );		
	}

	@Override
	public void toggleDisclaimerDlgOff()
	{
		handler.sendEmptyMessage ( DISCLAIMER_CHANGES_OFF );		
	}

	@Override
	public void showPremiumAndroidMarket ( )
	{
		// startActivity throws ActivityNotFoundException when no installed app handles the market
		// URI; the catch logs it and the game keeps running.
		try 
		{
			Intent objIntent = new Intent ( Intent.ACTION_VIEW );              
			objIntent.setData ( Uri.parse( "market://details?id=com.cyderen.sheep.game.android.premium" ) );
			startActivity ( objIntent );
		}
		catch ( Throwable e )
		{
			Log.e ( "ILO", "showPremiumAndroidMarket/throwable error: " + e.getMessage() );
		}
	}	
}

package com.cyderen.sheep.game;

/**
 * What the game asks of the platform that hosts it. Called from the render thread.
 */
public interface IActivityRequestHandler
{
	public void showAds ( boolean show );

	public void getNewAd ( float stateTime );

	public void disposeAds ( );

	public void createAds ( );

	public void toggleScreenAlwaysOn ( );

	public void toggleScreenAlwaysOff ( );

	public void toggleProgressDlgOn ( );

	public void toggleProgressDlgOff ( );

	public void toggleDisclaimerDlgOn ( );

	public void toggleDisclaimerDlgOff ( );

	public void showPremiumAndroidMarket ( );
}

package com.cyderen.sheep.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;

/**
 * The game, started by the platform launcher, which it calls back through the request handler.
 */
public class SheepGame implements ApplicationListener
{
	protected final IActivityRequestHandler		requestHandler;

	/**
	 * @param application the libGDX application that hosts the game (on Android, the launcher)
	 * @param requestHandler the launcher's side of the game's requests
	 */
	public SheepGame ( Application application, IActivityRequestHandler requestHandler )
	{
		this.requestHandler = requestHandler;
	}

	@Override
	public void create ( )
	{
		// The banner loads hidden; the game shows it once it is up.
		requestHandler.showAds ( true );
	}

	@Override
	public void render ( )
	{
		Gdx.gl.glClearColor ( 0.4f, 0.7f, 0.3f, 1.0f );
		Gdx.gl.glClear ( GL10.GL_COLOR_BUFFER_BIT );
		requestHandler.getNewAd ( Gdx.graphics.getDeltaTime ( ) );
	}

	@Override
	public void resize ( int width, int height )
	{
	}

	@Override
	public void pause ( )
	{
	}

	@Override
	public void resume ( )
	{
	}

	@Override
	public void dispose ( )
	{
	}
}

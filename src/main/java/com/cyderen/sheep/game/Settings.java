package com.cyderen.sheep.game;

import com.badlogic.gdx.Gdx;

/**
 * The game's settings, kept in libGDX's preferences.
 */
public class Settings
{
	public static void save ( )
	{
		Gdx.app.getPreferences ( "tapsheep" ).flush ( );
	}
}

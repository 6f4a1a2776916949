package com.telnotia.MonsterMouth;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.facebook.android.Facebook;

/**
 * The game's start activity: loads the native engine and shows the game's GL view full screen.
 */
public class Main extends Activity {

	// SET WHILE AN OPENFEINT SCREEN COVERS THE GAME
	static boolean	m_bFeintUp = false;
	Facebook		m_facebook;
	GEGLSurfaceView	m_View;

	static {
		System.loadLibrary("MonsterMouth");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		m_View = new GEGLSurfaceView(this, metrics.widthPixels, metrics.heightPixels);
		setContentView(m_View);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		m_View.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// BACK FROM AN OPENFEINT SCREEN, IF ONE WAS UP
		m_bFeintUp = false;
		m_View.onResume();
	}

	@Override
	protected void onDestroy()
	{
		m_View.onDestroy();
		super.onDestroy();
	}
}

// Stand-in for the OpenFeint SDK's dashboard screen: it logs and counts each opening.
package com.openfeint.api.ui;

import android.util.Log;

public class Dashboard {

	private static int s_nOpened = 0;

	public static void open() {
		++s_nOpened;
		Log.d("OpenFeint", "Dashboard opened");
	}

	/** How often the dashboard has opened in this run. */
	public static int getOpenCount() {
		return s_nOpened;
	}
}

package com.telnotia.MonsterMouth;

import android.view.MotionEvent;

import com.telnotia.engine.ShadowGERenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/**
 * Starts the game under Robolectric as its host: mvn test -Dtest=RunGame. It plays the GL
 * thread's part, sends a touch, pauses, resumes and quits, then prints what reached the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class RunGame {

	@Test
	public void run() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		GEGLSurfaceView view = controller.get().m_View;
		GERenderer renderer = view.GetRenderer();
		ShadowGERenderer engine = Shadow.extract(renderer);

		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int nFrame = 0; nFrame < actions.length; ++nFrame) {
			renderer.onDrawFrame(null);
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[nFrame], 100 + nFrame, 200, 0));
		}
		renderer.onDrawFrame(null);
		controller.pause().resume().pause().stop().destroy();

		for (String call : engine.calls) {
			System.out.println("engine: " + call);
		}
	}
}

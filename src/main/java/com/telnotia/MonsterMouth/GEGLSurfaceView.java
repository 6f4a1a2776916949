/*
 * Hosts the game's GL surface: it builds the renderer with the screen size, hands touch down, up
 * and move to it as button 0 with raw screen coordinates, and passes pause and resume to the
 * renderer before the base class. After onDestroy the renderer field is null, so no other method
 * may run on that view.
 */
package com.telnotia.MonsterMouth;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

class GEGLSurfaceView extends GLSurfaceView implements SurfaceHolder.Callback {

    GERenderer m_Renderer;
    public GEGLSurfaceView(Context context, int nScreenWidth, int nScreenHeight) {
        super(context);

        m_Renderer = new GERenderer(context, nScreenWidth, nScreenHeight);
        setRenderer(m_Renderer);
    }

    public GERenderer GetRenderer()
    {
        return m_Renderer;
    }
    
    public void onDestroy()
    {
        m_Renderer.Destroy();
        m_Renderer = null;
    }

    /**
     * Other actions, such as extra pointers, are ignored; returning true keeps the later events of
     * the gesture coming.
     */
    public boolean onTouchEvent(final MotionEvent event) {
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                m_Renderer.OnPressDown(0, event.getRawX(), event.getRawY());
                break;
            case MotionEvent.ACTION_UP:
                m_Renderer.OnPressUp(0, event.getRawX(), event.getRawY());
                break;
            case MotionEvent.ACTION_MOVE:
                m_Renderer.OnPressMove(0, event.getRawX(), event.getRawY());
                break;
            default:
                break;
                
        }
        return true;
    }
    
    public void onPause ()
    {
        m_Renderer.OnPause();
        super.onPause();
    }
    
    public void onResume ()
    {
        m_Renderer.OnResume();
        super.onResume();
    }

}

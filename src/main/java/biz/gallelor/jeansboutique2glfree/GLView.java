/*
 * Bridges an OpenGL surface and touch input to the native game engine. The constructor asks for an
 * 8-bit RGBA surface with no depth or stencil buffer and hands drawing to Render. Each touch event
 * is passed on twice: once as a single point through Native.key, and once as a list of all active
 * pointers through Native.keyMulti. Touches are dropped until Main.main.touchReady is true.
 */
package biz.gallelor.jeansboutique2glfree;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import biz.gallelor.game.Native;

class GLView extends GLSurfaceView {
	// 20 개 이상의 터치는 지원하지 않는다.
	int[] touchIds = new int[20];
	float[] touchX = new float[20];
	float[] touchY = new float[20];
	
	public GLView(Context context) {
		super(context);
		setEGLConfigChooser(8, 8, 8, 8, 0, 0);
		getHolder().setFormat(PixelFormat.RGBA_8888);
		setRenderer(new Render(context));
	}
	
	@Override
    public boolean onTouchEvent(final MotionEvent e)
    {
		if(!Main.main.touchReady) return true; //if init is not completed
			
		// 0: down, 1: move, 2: up
		int act;
		// Down, move and up become 0, 1 and 2. Any other action passes its raw getAction() value,
		// pointer index bits included.
		switch (e.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN: act = 0; break;
		case MotionEvent.ACTION_MOVE: act = 1; break;
		case MotionEvent.ACTION_UP: act = 2; break;
		default: act = e.getAction();
		}
		
		Native.key(act, e.getX(), e.getY());
		
		int pointerCount = e.getPointerCount();
		int action = e.getAction() & MotionEvent.ACTION_MASK;
		int upIndex = 255;
		if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_POINTER_UP) {
			// This is the index of the pointer being lifted. For ACTION_POINTER_UP on index 1,
			// getAction() is 6 | (1 << 8) = 262, so upIndex is 1. The default of 255 matches no
			// index.
			upIndex = (e.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		}
		int count = 0;
		// Builds a compact list of the pointers that stay down. The lifted pointer is skipped, so
		// count can be pointerCount - 1, and the list is capped at the 20 array slots.
		for(int i=0; i < pointerCount; i++) {
			if(i != upIndex) {
				touchIds[count] = e.getPointerId(i);
				touchX[count] = e.getX(i);
				touchY[count] = e.getY(i);
				count++;
				if(count == 20) break;
			}
		}
		Native.keyMulti(act, count, touchIds, touchX, touchY);
		
        return true;
    }

}

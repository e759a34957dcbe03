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
		int a;
		switch (e.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN: a = 0; break;
		case MotionEvent.ACTION_MOVE: a = 1; break;
		case MotionEvent.ACTION_UP: a = 2; break;
		default: a = e.getAction();
		}
		
		Native.key(a, e.getX(), e.getY());
		
		int pnum = e.getPointerCount();
		int par = e.getAction() & MotionEvent.ACTION_MASK;
		int pl = 255;
		if(par == MotionEvent.ACTION_UP || par == MotionEvent.ACTION_CANCEL || par == MotionEvent.ACTION_POINTER_UP) {
			pl = (e.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		}
		int count = 0;
		for(int i=0; i < pnum; i++) {
			if(i != pl) {
				touchIds[count] = e.getPointerId(i);
				touchX[count] = e.getX(i);
				touchY[count] = e.getY(i);
				count++;
				if(count == 20) break;
			}
		}
		Native.keyMulti(a, count, touchIds, touchX, touchY);
		
        return true;
    }

}

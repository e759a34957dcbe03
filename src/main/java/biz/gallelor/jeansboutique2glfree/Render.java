/*
 * Drives the native engine from the GL thread. When the surface is created, it finds the installed
 * package's source path, starts Native with that path and the files directory, then enables touch
 * input. Size changes go to Native.resize, and each frame to Native.render. Main.main must already
 * be set when the surface is created.
 */
package biz.gallelor.jeansboutique2glfree;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;

import biz.gallelor.game.Native;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class Render implements GLSurfaceView.Renderer  {

	private Context context;
	public Render(Context context) {
		this.context = context;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai;
		try {
			// The package name comes from Main.main, so this relies on onCreate having assigned
			// it.
			ai = pm.getApplicationInfo(Main.main.getApplication().getPackageName(), 0);
		} catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Without the package path the engine cannot start, so the renderer stops with an
			// exception.
			throw new RuntimeException("Unable to locate assets, aborting...");
		}

	String apkFilePath = ai.sourceDir;
	Native.init(apkFilePath, context.getFilesDir().getAbsolutePath());
	// Touches are accepted only after Native.init has returned.
	Main.main.touchReady = true;
	}
 
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		Native.resize(w, h);
	}
	@Override
	public void onDrawFrame(GL10 gl) {
		Native.render();
	}
}

package biz.gallelor.jeansboutique2glfree;

import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;

import biz.gallelor.game.ShadowNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the game: the host's part. It launches Main under Robolectric as Android launches it, makes the
 * GL thread's calls once (Robolectric's GLSurfaceView never gets a surface) and prints what reached the
 * engine stand-in. Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/** what the GL thread does with the renderer that GLView set: surface created, surface changed, one frame */
	public static void drawFirstFrame(Main main, int width, int height) {
		// GLSurfaceView has no getter for its renderer, so it is read by reflection. The GL
		// arguments are null because there is no GL context.
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(main.glView, "mRenderer");
		// Same order as a real GL thread: init comes from surface created, then resize, then
		// render.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, width, height);
		renderer.onDrawFrame(null);
	}

	@Test
	public void start() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		drawFirstFrame(main, 1080, 1920);
		shadowOf(Looper.getMainLooper()).idle();
		for (ShadowNative.Call call : ShadowNative.calls) System.out.println("engine <- " + call);
	}
}

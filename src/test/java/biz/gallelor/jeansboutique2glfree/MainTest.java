package biz.gallelor.jeansboutique2glfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import biz.gallelor.game.ShadowNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	ActivityController<Main> controller;
	Main main;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		ShadowNative.calls.clear();
	}

	static List<String> engineCalls() {
		List<String> names = new ArrayList<>();
		for (ShadowNative.Call c : ShadowNative.calls) names.add(c.name);
		return names;
	}

	@Test
	public void launchLaysOutTheGameAndPassesTheLifecycleToTheEngine() {
		ViewGroup layout = (ViewGroup) main.glView.getParent();
		// Only the GL view and the hidden text field.
		assertEquals(2, layout.getChildCount());
		assertTrue(layout.getChildAt(1) instanceof EditText);
		assertEquals(View.GONE, layout.getChildAt(1).getVisibility());
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		controller.windowFocusChanged(false).pause().resume().windowFocusChanged(true);
		assertEquals(List.of("windowFocusChanged", "pause", "resume", "windowFocusChanged"), engineCalls());
		// Focus reaches the engine as an int: 0 lost, 1 gained.
		assertEquals(0, ShadowNative.argsOf("windowFocusChanged").get(0)[0]);
		assertEquals(1, ShadowNative.argsOf("windowFocusChanged").get(1)[0]);

		controller.pause().stop().destroy();
		// Destroy removes every child from the layout.
		assertEquals(0, layout.getChildCount());
	}

	@Test
	public void rendererStartsResizesAndDrawsTheEngine() {
		// Touch events are dropped until the renderer has started the engine.
		assertFalse(main.touchReady);
		Start.drawFirstFrame(main, 640, 480);
		assertEquals(List.of("init", "resize", "render"), engineCalls());
		Object[] init = ShadowNative.argsOf("init").get(0);
		assertEquals(main.getApplicationInfo().sourceDir, init[0]);
		assertEquals(main.getFilesDir().getAbsolutePath(), init[1]);
		assertArrayEquals(new Object[] {640, 480}, ShadowNative.argsOf("resize").get(0));
		assertTrue(main.touchReady);
	}

	static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		props[0].id = 0;
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		coords[0].x = x0; coords[0].y = y0;
		coords[1].x = x1; coords[1].y = y1;
		return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngineOnceItIsReady() {
		main.glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		assertTrue(ShadowNative.calls.isEmpty());

		main.touchReady = true;
		main.glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		// key takes the MotionEvent action code (0 down, 2 up) and the first pointer. keyMulti
		// also gets every event.
		assertArrayEquals(new Object[] {0, 10f, 20f}, ShadowNative.argsOf("key").get(0));
		Object[] multi = ShadowNative.argsOf("keyMulti").get(0);
		assertEquals(0, multi[0]);
		assertEquals(1, multi[1]);

		main.glView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 10, 20, 30, 40));
		multi = ShadowNative.argsOf("keyMulti").get(1);
		assertEquals(1, multi[0]);
		assertArrayEquals(new int[] {0, 1}, (int[]) multi[2]);
		// ShadowNative trims the arrays to n, so only live pointers are compared.
		assertArrayEquals(new float[] {10, 30}, (float[]) multi[3], 0);

		// the second finger lifts: only the first is passed on
		main.glView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 11, 21, 30, 40));
		multi = ShadowNative.argsOf("keyMulti").get(2);
		// The lifted pointer is left out: n is 1, and the y of finger 0 is 21.
		assertEquals(1, multi[1]);
		assertArrayEquals(new float[] {21}, (float[]) multi[4], 0);

		main.glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 11, 21, 0));
		// key gets every event, so this up is its fourth call. keyMulti reports n = 0 once the
		// last finger is up.
		assertArrayEquals(new Object[] {2, 11f, 21f}, ShadowNative.argsOf("key").get(3));
		assertEquals(0, ShadowNative.argsOf("keyMulti").get(3)[1]);
	}

	@Test
	public void backAsksToQuitInTheDevicesLanguageAndCancelResumes() {
		main.touchReady = true;
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Terminate this program?", shadowOf(dialog).getMessage());
		// Back pauses the engine and blocks touch while the dialog is open. Cancel undoes both.
		assertFalse(main.touchReady);
		assertEquals(List.of("pause"), engineCalls());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.touchReady);
		assertEquals(List.of("pause", "resume"), engineCalls());

		// The message follows the locale at the time back is pressed.
		RuntimeEnvironment.setQualifiers("ko");
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("프로그램을 종료 하시겠습니까?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void volumeKeysRaiseAndLowerTheMusic() {
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// One volume step per key press: 5 up to 6, then down twice to 4.
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}

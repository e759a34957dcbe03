package biz.gallelor.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import biz.gallelor.jeansboutique2glfree.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	ActivityController<Main> controller;
	Main main;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		ShadowNative.calls.clear();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	boolean keyboardShown() {
		return shadowOf((InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
	}

	@Test
	public void textFieldTakesLettersAndDigitsAndHandsTheTextToTheEngine() {
		App.TextField edit = App.app.edit;
		App.showEditText(true, "Your name");
		idle();
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertEquals("Your name", edit.getHint().toString());
		assertTrue(edit.hasFocus());
		assertTrue(keyboardShown());

		edit.getText().append("ab c!");
		// The whole append is refused for its space and "!", not just those characters. The hint
		// is shown as a toast instead.
		assertEquals("", edit.getText().toString());
		assertEquals("Your name", ShadowToast.getTextOfLatestToast());

		// empty: Done and back keep it open
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertTrue(ShadowNative.calls.isEmpty());

		edit.getText().append("abc123");
		edit.getText().append("defghijklmnop");
		// The field keeps at most 14 characters: 6 + 13 appended leaves "abc123defghijk".
		assertEquals("abc123defghijk", edit.getText().toString());

		// pause hides an open field, resume shows it again
		controller.pause();
		assertEquals(View.GONE, edit.getVisibility());
		controller.resume();
		// The field comes back after a delay of no more than 500 ms, not at once on resume.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, edit.getVisibility());

		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		// The engine gets the text as bytes from getBytes, not as a String.
		assertArrayEquals("abc123defghijk".getBytes(), (byte[]) ShadowNative.argsOf("textFieldCB").get(0)[0]);
		assertEquals(View.GONE, edit.getVisibility());
		assertFalse(keyboardShown());

		App.showEditText(true, "Again");
		idle();
		edit.getText().append("x");
		edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertArrayEquals("x".getBytes(), (byte[]) ShadowNative.argsOf("textFieldCB").get(1)[0]);
		assertEquals(View.GONE, edit.getVisibility());
	}

	/** the leftmost column with any ink in rows [top, bottom) of an RGBA texture of that width */
	static int firstInk(byte[] rgba, int width, int top, int bottom) {
		// Starting at width means no ink. The inner bound shrinks to the best column so far, so
		// only columns further left are scanned.
		int first = width;
		for (int y = top; y < bottom; y++)
			for (int x = 0; x < first; x++)
				if (rgba[(y * width + x) * 4 + 3] != 0) first = x;
		return first;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textBecomesAPowerOfTwoTextureAlignedAsAsked() {
		String text = "i\nWWWWWW";
		byte[] left = App.createStringData(512, 20, text, 0, 24, 0);
		float width = App.getStringWidth();
		// Two lines of size 24 give 2 × 24 + 0.5 = 48.5.
		assertEquals(2 * 24 + 0.5f, App.getStringHeight(), 0);
		int bmWidth = App.nextPOT((int) width);
		assertTrue(bmWidth >= width && bmWidth < 2 * width);
		// 4 bytes per pixel. The height is 64, the power of two above 48.5.
		assertEquals(4 * bmWidth * 64, left.length);
		// Alignment 0 is left, -1 right and 1 centre, as the order l < c < r below shows.
		byte[] right = App.createStringData(512, 20, text, -1, 24, 0);
		byte[] centre = App.createStringData(512, 20, text, 1, 24, 0);
		int l = firstInk(left, bmWidth, 0, 24), c = firstInk(centre, bmWidth, 0, 24), r = firstInk(right, bmWidth, 0, 24);
		assertTrue(l + " < " + c + " < " + r, l < c && c < r && r < bmWidth);
		// The second line is the widest, so it starts at the same column whatever the alignment.
		assertEquals(firstInk(left, bmWidth, 24, 48), firstInk(right, bmWidth, 24, 48));

		App.createStringData(512, 20, text, 0, 24, 1);
		// A last argument of 1 adds 2 px to the width and 2 to the height.
		assertEquals(width + 2, App.getStringWidth(), 0);
		assertEquals(2 * 24 + 2.5f, App.getStringHeight(), 0);

		App.createStringData(512, 20, "1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11", 0, 24, 0);
		// There is no line limit: 11 × 24 + 0.5 = 264.5.
		assertEquals(11 * 24 + 0.5f, App.getStringHeight(), 0);
	}

	@Test
	public void alertShowsItsButtonsAndReportsTheOnePressed() {
		// Tab-separated: title, message, then up to three buttons. Positive reports 0, neutral 1,
		// negative 2.
		App.showAlertView("Title\tMessage\tYes\tLater\tNo");
		idle();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Title", dialog.getTitle().toString());
		assertEquals("Message", dialog.getMessage().toString());
		assertFalse(dialog.isCancelable());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, ShadowNative.argsOf("alertViewCB").get(0)[0]);
		assertEquals(2, ShadowNative.argsOf("alertViewCB").get(1)[0]);

		App.showAlertView("Title\tMessage\tOK");
		idle();
		android.app.AlertDialog one = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("OK", one.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// With one button label, the unused buttons are hidden.
		assertEquals(View.GONE, one.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		one.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, ShadowNative.argsOf("alertViewCB").get(2)[0]);
	}

	@Test
	public void activityIndicatorShowsAndHides() {
		App.showActivityIndicator(1);
		idle();
		assertSame(App.app.layout, App.app.indicator.getParent());
		assertEquals(View.VISIBLE, App.app.indicator.getVisibility());
		App.showActivityIndicator(0);
		idle();
		assertEquals(View.GONE, App.app.indicator.getVisibility());
	}

	@Test
	public void deviceFacts() {
		RuntimeEnvironment.setQualifiers("en-rUS");
		// Language codes: English 0, Korean 1, Japanese 2.
		assertEquals(0, App.getLanguage());
		assertEquals("US", App.getRegion());
		RuntimeEnvironment.setQualifiers("ko-rKR");
		assertEquals(1, App.getLanguage());
		RuntimeEnvironment.setQualifiers("ja-rJP");
		assertEquals(2, App.getLanguage());
		assertEquals("JP", App.getRegion());
		assertEquals(Build.MODEL, App.getModel());

		Intent intent = new Intent(Intent.ACTION_VIEW);
		App.startActivity(main, intent);
		assertSame(intent, shadowOf(main).getNextStartedActivity());
		// A null intent must not throw.
		App.startActivity(main, null);
	}
}

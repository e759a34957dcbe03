package biz.gallelor.game;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for libgame, the native game engine (not in this project), as a Robolectric shadow of Native.
 * It keeps each call it gets, in order, with its arguments; it computes nothing and answers defaults.
 */
@Implements(Native.class)
public class ShadowNative {
	public static final List<Call> calls = new ArrayList<>();

	public static final class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString() {
			return name + Arrays.deepToString(args);
		}
	}

	static synchronized void call(String name, Object... args) {
		calls.add(new Call(name, args));
	}

	/** the arguments of each call of that name, in order */
	public static synchronized List<Object[]> argsOf(String name) {
		List<Object[]> found = new ArrayList<>();
		for (Call c : calls) if (c.name.equals(name)) found.add(c.args);
		return found;
	}

	@Implementation protected static void __staticInitializer__() {}  // no System.loadLibrary("game")

	@Implementation protected static void init(String apkPath, String dataDir) { call("init", apkPath, dataDir); }
	@Implementation protected static void resume() { call("resume"); }
	@Implementation protected static void render() { call("render"); }
	@Implementation protected static void pause() { call("pause"); }
	@Implementation protected static void free() { call("free"); }
	@Implementation protected static void resize(int w, int h) { call("resize", w, h); }
	@Implementation protected static void keyBack() { call("keyBack"); }
	@Implementation protected static void key(int act, float x, float y) { call("key", act, x, y); }
	@Implementation protected static void keyMulti(int act, int n, int[] id, float[] x, float[] y) {
		call("keyMulti", act, n, Arrays.copyOf(id, n), Arrays.copyOf(x, n), Arrays.copyOf(y, n));
	}
	@Implementation protected static void windowFocusChanged(int hasFocus) { call("windowFocusChanged", hasFocus); }
	@Implementation protected static String id() { call("id"); return null; }
	@Implementation protected static void textFieldCB(byte[] text) { call("textFieldCB", (Object) text); }
	@Implementation protected static void searchCB(byte[] mean, Object[] candi) { call("searchCB", mean, candi); }
	@Implementation protected static boolean purchaseCB(int success, String cmd, String signature, Object extra) {
		call("purchaseCB", success, cmd, signature, extra);
		return false;
	}
	@Implementation protected static String purchaseCheck(String purchaseToken, String productId) {
		call("purchaseCheck", purchaseToken, productId);
		return null;
	}
	@Implementation protected static void videoCB(int success) { call("videoCB", success); }
	@Implementation protected static void cloudCB(int success, byte[] data) { call("cloudCB", success, data); }
	@Implementation protected static void alertViewCB(int idx) { call("alertViewCB", idx); }
}

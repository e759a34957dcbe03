/*
 * Declares the JNI entry points of the native game engine, including the callbacks Java uses to
 * return sign-in, purchase, video, cloud and dialog results. The "game" library loads when the
 * class is first initialized; signinCB is plain Java and does nothing.
 */
package biz.gallelor.game;

public class Native {
	public static native void init(String apkPath, String dataDir);
	public static native void resume();
	public static native void render();
	public static native void pause();
	public static native void free();
	public static native void resize(int w, int h);
	public static native void keyBack();
	public static native void key(int act, float x, float y);
	public static native void keyMulti(int act, int n, int[] id, float[] x, float[] y);
	public static native void windowFocusChanged(int hasFocus);
	public static native String id();
	public static native void textFieldCB(byte[] text);
	public static native void searchCB(byte[] mean, Object candi[]);
	public static native boolean purchaseCB(int success, String cmd, String signature, Object extra);
	public static native String purchaseCheck(String purchaseToken, String productId);
	public static native void videoCB(int success);

	public static void signinCB(int success) {}
	public static native void cloudCB(int success, byte[] data);
	public static native void alertViewCB(int idx);

	static {
		// If loading fails, class initialization throws, and no native method here can be called.
		System.loadLibrary("game");
	}
}

// Stand-in helper for the native game library (stubs/native/game.c): reads and clears the record of
// the native calls, one "native: method(args)" line each.
package standin;

public class NativeLog {
	static {
		System.loadLibrary("game");
	}


	public static native String calls();
	public static native void clear();
}

// Stand-in helper for the native game library (stubs/native/game.c): the record of the native
// calls, one "native: method(args)" line each, which the library writes here.
package standin;

public class NativeLog {
	static {
		System.loadLibrary("game");
	}

	private static final StringBuilder calls = new StringBuilder();

	/** Called by the native library for each call it receives. */
	static synchronized void record(String line) {
		calls.append(line).append('\n');
	}

	public static synchronized String calls() {
		return calls.toString();
	}

	public static synchronized void clear() {
		calls.setLength(0);
	}
}

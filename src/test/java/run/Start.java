/*
 * Runs one activity, named by the start system property and defaulting to
 * com.weldefen.WeldeFenActivity, under Robolectric with the test servers and mounted storage.
 * After letting it run for about three seconds it prints the activity's visible texts, those of a
 * dialog if one is showing, the next activity it started, the payment connection class in use and
 * the recorded native calls. When the source property is set, it is passed to
 * TestSupport.setSource before the activity is built.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.platform.base.Pay_Connection;
import com.weldefen.TestSupport;

import standin.NativeLog;
import standin.Servers;

/**
 * Starts one of the program's screens in Robolectric with the stand-in servers, and prints what
 * it shows: mvn -q test -Dtest=Start -Dstart=CLASS [-Dsource=SOURCE]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Servers.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String source = System.getProperty("source");
		// asSubclass makes a class name that is not an Activity fail here with a
		// ClassCastException, before any build.
		Class<? extends Activity> c = Class.forName(System.getProperty("start", "com.weldefen.WeldeFenActivity")).asSubclass(Activity.class);
		if (source != null) {
			TestSupport.setSource(source);
		}
		Activity a = Robolectric.buildActivity(c).setup().get();
		// 100 rounds of idling and a 30 ms sleep give roughly 3 seconds for background threads to
		// post their results to the main looper.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		System.out.println("== " + c.getName() + (a.isFinishing() ? " (finished)" : ""));
		print(a.getWindow().getDecorView(), "  ");
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			System.out.println("== dialog");
			print(d.getWindow().getDecorView(), "  ");
		}
		if (shadowOf(a).peekNextStartedActivity() != null) {
			System.out.println("== started " + shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		if (Pay_Connection.Instance != null) {
			System.out.println("== channel connection " + Pay_Connection.Instance.getClass().getName());
		}
		System.out.println("== native calls\n" + NativeLog.calls());
	}

	/**
	 * Prints every visible TextView (buttons included, as subclasses) that has text, all at one
	 * indent. An invisible view hides its whole subtree, since the check returns before recursing.
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}

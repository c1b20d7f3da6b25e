/*
 * Checks that the launcher intent opens KernelBuCardMainActivity and that both main activities
 * show the app name as the root view of their content.
 */
package kernel.BusinessCard.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void launcherAndBothMainActivitiesShowActivityMain() {
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent is resolved from the manifest's launcher entry.
		assertEquals(KernelBuCardMainActivity.class.getName(), app.getPackageManager()
				.getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());

		for (Activity activity : new Activity[] {
				Robolectric.buildActivity(KernelBuCardMainActivity.class).setup().get(),
				Robolectric.buildActivity(WintoneBuCardMainActivity.class).setup().get() }) {
			ViewGroup content = activity.findViewById(android.R.id.content);
			// The content's first child is the inflated layout root, which must itself be the
			// TextView.
			TextView shown = (TextView) content.getChildAt(0);
			assertEquals(activity.getString(R.string.app_name), shown.getText().toString());
		}
	}
}

/*
 * Drives BuCardBean under Robolectric as a caller would, with the licence always refused, and
 * checks what reaches the caller. It covers the result bundle sent by setResult or by a
 * "bucard.receiver" intent, the toast when no receiver exists, the handler's zoom, strip and
 * vibration, and readtxt. Each test starts a fresh activity, and the main looper is idled by hand
 * so posted work runs.
 */
package kernel.BusinessCard.android;

import static kernel.BusinessCard.android.RecogServiceTest.CARD;
import static kernel.BusinessCard.android.RecogServiceTest.REFUSED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuCardBeanTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts BuCardBean on an image as a caller would; the test does the host's binding of AuthService. */
	private BuCardBean start(String lpFileName, String returntype) {
		Intent authIntent = new Intent(app, AuthService.class);
		// Robolectric connects a bindService only for intents registered here; without this, the
		// activity's AuthService connection would never be called.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(authIntent,
				new ComponentName(app, AuthService.class),
				Robolectric.setupService(AuthService.class).onBind(authIntent));
		Intent intent = new Intent(app, BuCardBean.class).putExtra("lpFileName", lpFileName);
		if (returntype != null) {
			intent.putExtra("returntype", returntype);
		}
		// setup drives the activity through onResume, and the idle that follows runs the service
		// connection and anything it posts.
		BuCardBean activity = Robolectric.buildActivity(BuCardBean.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void withValueShowsTheFittedImageAndReturnsTheRefusalBySetResult() {
		BuCardBean activity = start(CARD, "withvalue");

		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgview)).getDrawable()).getBitmap();
		assertEquals(480, shown.getWidth()); // 960x560 halved to fit 640x480
		assertEquals(280, shown.getHeight());
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Bundle result = shadowOf(activity).getResultIntent().getBundleExtra("GetRecogResult");
		assertEquals(REFUSED, result.getInt("ReturnAuthority"));
		// -1 matches RecogService's value before any BuCardAuthAndInit.
		assertEquals(-1, result.getInt("ReturnInitBuCard"));
		assertEquals(CARD, result.getString("ReturnLPFileName"));
		// A refusal carries no recognised lines.
		assertFalse(result.containsKey("list"));
	}

	@Test
	public void anImageThatCannotBeReadStillReturnsTheResult() {
		// The path never exists, yet the activity must still finish with a result naming it.
		String missing = new File("src/test/data/missing.jpg").getAbsolutePath();
		BuCardBean activity = start(missing, "withvalue");

		Bundle result = shadowOf(activity).getResultIntent().getBundleExtra("GetRecogResult");
		assertEquals(REFUSED, result.getInt("ReturnAuthority"));
		assertEquals(missing, result.getString("ReturnLPFileName"));
	}

	@Test
	public void withoutReturnTypeSendsTheResultToBucardReceiver() {
		// Without returntype the result leaves by startActivity, so the next started intent holds
		// it.
		Intent sent = shadowOf(start(CARD, null)).getNextStartedActivity();

		assertEquals("bucard.receiver", sent.getAction());
		assertEquals(REFUSED, sent.getBundleExtra("GetRecogResult").getInt("ReturnAuthority"));
	}

	@Test
	public void noReceiverShowsAToastAndStays() throws Exception {
		// With checked activities, starting an intent that no activity resolves throws
		// ActivityNotFoundException, which drives the toast path.
		shadowOf(app).checkActivities(true);
		BuCardBean activity = start(CARD, null);

		assertEquals("没有找到应用程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// Recognition's callback answers from its worker thread; the toast shows all the same.
		activity.recogConn.onServiceConnected(null, Robolectric.setupService(RecogService.class).onBind(new Intent()));
		// Polls up to 50 times at 100 ms, five seconds in all, idling the main looper each round
		// so a toast posted from the worker thread gets shown.
		for (int i = 0; i < 50 && ShadowToast.shownToastCount() < 2; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void handlerZoomsShowsTheStripAndVibrates() throws Exception {
		BuCardBean activity = start(CARD, "withvalue");
		// The handler is private, so reflection reads it.
		Field field = BuCardBean.class.getDeclaredField("handler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(activity);
		View strip = activity.findViewById(R.id.strip);
		assertEquals(View.INVISIBLE, strip.getVisibility());

		handler.sendEmptyMessage(3);
		handler.sendEmptyMessage(90);
		shadowOf(Looper.getMainLooper()).idle();
		// assertSame checks that the activity's own scale animation object sits on the image.
		assertSame(activity.scale, activity.findViewById(R.id.imgview).getAnimation());
		assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		Thread.sleep(2500); // the strip follows the zoom by 1500 or 2000 ms
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertSame(activity.translate, strip.getAnimation());
	}

	@Test
	public void readtxtJoinsTheConfigLinesOrGivesEmpty() throws Exception {
		// readtxt reads from external storage, which must be mounted; with no bucard.cfg it gives
		// an empty string.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Built without setup, so onCreate never runs and no service is bound.
		BuCardBean activity = Robolectric.buildActivity(BuCardBean.class).get();
		assertEquals("", activity.readtxt());

		File cfg = new File(Environment.getExternalStorageDirectory(), "AndroidWT/bucard.cfg");
		cfg.getParentFile().mkdirs();
		Files.write(cfg.toPath(), "first\nsecond\n".getBytes());
		// Lines are joined with no separator, and the trailing newline adds nothing:
		// "first\nsecond\n" gives "firstsecond".
		assertEquals("firstsecond", activity.readtxt());
	}
}

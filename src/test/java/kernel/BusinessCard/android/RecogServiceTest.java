/*
 * Calls RecogService's binder directly for recognition, cut and enhanced image saving, and the
 * init code. Each test creates a fresh service through bind and destroys it afterwards. CARD and
 * REFUSED are shared with BuCardBeanTest, so both test classes agree on the image and on the
 * refusal code.
 */
package kernel.BusinessCard.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Begins behind the licence, which the engine stand-in always refuses: the binder is called directly. */
@RunWith(RobolectricTestRunner.class)
public class RecogServiceTest {

	/** The engine stand-in's refusal of every licence. */
	static final int REFUSED = -1001;
	/**
	 * Resolved against the working directory when the class loads, then handed to the engine as an
	 * absolute path.
	 */
	static final String CARD = new File("src/test/data/card.jpg").getAbsolutePath();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ServiceController<RecogService> service;

	/** The host's part: Android creates the service and hands its binder to the client. */
	private RecogService.recogBinder bind() {
		// create runs onCreate, and the controller is kept so unbind can destroy this same
		// service.
		service = Robolectric.buildService(RecogService.class).create();
		return (RecogService.recogBinder) service.get().onBind(new Intent());
	}

	/** The host destroys the service, which frees the engine, when the client goes. */
	@After
	public void unbind() {
		// Every test must call bind before this runs, since service is set only there.
		service.destroy();
	}

	private RecogParameterMessage card(String path) {
		RecogParameterMessage rpm = new RecogParameterMessage();
		// All other parameters keep their defaults; version info comes back without setting
		// GetVersionInfo, so its default asks for it.
		rpm.lpFileName = path;
		return rpm;
	}

	@Test
	public void recognisesTheCardsLinesWithVersionInfoOnlyWhenAsked() {
		RecogService.recogBinder binder = bind();
		binder.BuCardRecogImage(card(CARD));
		ResultMessage result = binder.BuCardReturnRecognitionResult();

		assertEquals(0, result.RecogReturn);
		assertTrue(Long.parseLong(result.time) >= 0);
		// Each line is a single-entry map, in the engine's order; here the one field "text" gives
		// three lines.
		assertEquals(Arrays.asList(
				new HashMap<>(Collections.singletonMap("text", "Ada Lovelace")),
				new HashMap<>(Collections.singletonMap("text", "Analytical Engines")),
				new HashMap<>(Collections.singletonMap("text", "Tel 555 0142"))), result.data);
		assertTrue(result.ReturnGetVersionInfo.contains("stand-in"));
		assertEquals(CARD, result.lpFileName);

		RecogParameterMessage rpm = card(CARD);
		rpm.GetVersionInfo = false;
		binder.BuCardRecogImage(rpm);
		// With GetVersionInfo off, the field is left unset and stays null.
		assertNull(binder.BuCardReturnRecognitionResult().ReturnGetVersionInfo);
	}

	@Test
	public void missingImageGivesNonZeroAndNoData() {
		RecogService.recogBinder binder = bind();
		binder.BuCardRecogImage(card(CARD));
		// Recognising the card first leaves results in the engine; the empty data afterwards shows
		// that a failed recognition does not carry the earlier lines over.
		binder.BuCardRecogImage(card(new File(tmp.getRoot(), "none.jpg").getPath()));
		ResultMessage result = binder.BuCardReturnRecognitionResult();

		assertNotEquals(0, result.RecogReturn);
		assertTrue(result.data.isEmpty());
	}

	@Test
	public void savesTheCutAndTheEnhancedImage() throws Exception {
		RecogParameterMessage rpm = card(CARD);
		rpm.isSaveCut = true;
		rpm.cutPicturePath = new File(tmp.getRoot(), "cut.jpg").getPath();
		rpm.EnhancementPath = new File(tmp.getRoot(), "enhanced.jpg").getPath();
		// The service made by bind is still destroyed by unbind after the test.
		bind().BuCardRecogImage(rpm);

		byte[] card = Files.readAllBytes(new File(CARD).toPath());
		// Both outputs come out byte for byte equal to the input image here.
		assertArrayEquals(card, Files.readAllBytes(new File(rpm.cutPicturePath).toPath()));
		assertArrayEquals(card, Files.readAllBytes(new File(rpm.EnhancementPath).toPath()));
	}

	@Test
	public void authAndInitIsRefusedAndKept() {
		RecogService.recogBinder binder = bind();
		// -1 is the service's starting value, before any init.
		assertEquals(-1, binder.BuCardGetInit());
		assertEquals(REFUSED, binder.BuCardAuthAndInit(card(CARD)));
		// The refusal is kept and reported by BuCardGetInit.
		assertEquals(REFUSED, binder.BuCardGetInit());
	}
}

/*
 * Checks the Frame singleton: its null test looks at all eight public coordinates, and pic_to_src
 * scales a coordinate and drops the fraction.
 */
package kernel.BusinessCard.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class FrameTest {

	@Test
	public void isNullFrameOnlyWhenAllEightCoordinatesAreZero() throws Exception {
		Frame frame = Frame.getInstance();
		assertSame(frame, Frame.getInstance());
		assertTrue(frame.isNullFrame());
		// getFields lists public fields only, inherited ones included, so the count pins Frame to
		// exactly eight.
		Field[] coordinates = Frame.class.getFields();
		assertEquals(8, coordinates.length);
		for (Field coordinate : coordinates) {
			coordinate.setInt(frame, 1);
			assertFalse(coordinate.getName(), frame.isNullFrame());
			// Each coordinate goes back to 0 because the singleton outlives this test.
			coordinate.setInt(frame, 0);
		}
	}

	@Test
	public void picToSrcTruncatesTowardZero() {
		// 101 × 0.5 = 50.5 gives 50, and -50.5 gives -50 rather than -51, so the result truncates
		// toward zero instead of flooring.
		assertEquals(50, Frame.getInstance().pic_to_src(101, 0.5f));
		assertEquals(-50, Frame.getInstance().pic_to_src(-101, 0.5f));
	}
}

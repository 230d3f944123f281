/*
 * Checks that packages sort by their three numbers as numbers, then by their suffix with case
 * ignored, whatever the prefix's case and separator.
 */
package org.pelvatec.puckinstaller.model;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class NormalizedPuckPackageComparatorTest {
	@Test
	public void ordersNumbersAsNumbersThenTheTail() {
		// A bare 2.0.0 comes before its suffixed forms because the empty suffix sorts least, and
		// Alpha comes before beta with case ignored.
		List<String> names = Arrays.asList("puck-2.0.0beta", "Puck_2.1.5", "puck-1.2.10", "puck-2.1.4", "puck-1.10.0",
				"puck-1.2.9", "puck-2.0.0", "Puck_2.0.0Alpha");
		names.sort(new NormalizedPuckPackageComparator());
		assertEquals(Arrays.asList("puck-1.2.9", "puck-1.2.10", "puck-1.10.0", "puck-2.0.0", "Puck_2.0.0Alpha",
				"puck-2.0.0beta", "puck-2.1.4", "Puck_2.1.5"), names);
		assertEquals(0, new NormalizedPuckPackageComparator().compare("Puck_2.1.5", "puck-2.1.5"));
	}
}

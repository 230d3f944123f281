/*
 * Checks the values BuildInformation reports and that a saved screenshot is cropped to its
 * non-white content.
 */
package org.pelvatec.puckinstaller.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void buildInformationGivesTheVersion() {
		// The expected product name and version must change whenever the build values change.
		assertTrue(BuildInformation.isDefined());
		assertEquals("PUCKInstaller", new BuildInformation().productName());
		assertEquals("1.0.0", new BuildInformation().version());
	}

	@Test
	public void screenshotIsCroppedOfItsWhiteBorder() throws Exception {
		JPanel panel = new JPanel(null);
		panel.setBackground(Color.WHITE);
		panel.setSize(100, 80);
		JLabel mark = new JLabel();
		mark.setOpaque(true);
		mark.setBackground(Color.BLUE);
		mark.setBounds(10, 20, 30, 15);
		panel.add(mark);
		File file = this.folder.newFile("screenshot.png");

		// The white panel is cropped down to the blue label: 30 by 15 pixels, with the label's
		// colour at the origin.
		GUIToolBox.saveScreenshot(panel, file);
		BufferedImage image = ImageIO.read(file);
		assertEquals(30, image.getWidth());
		assertEquals(15, image.getHeight());
		assertEquals(Color.BLUE.getRGB(), image.getRGB(0, 0));
	}
}

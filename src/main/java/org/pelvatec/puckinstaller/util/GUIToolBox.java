/*
 * Captures a Swing component into an image, trims its surrounding pure-white margin and writes the
 * result as a PNG. saveScreenshot drives the chain: takeScreenshot, then crop, then ImageIO. crop
 * relies on the row and column scanners to find the first and last rows and columns that hold any
 * non-white pixel. The class keeps no state, and its working methods are static.
 */
package org.pelvatec.puckinstaller.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class defines a GUIToolBox.
 */
public class GUIToolBox {
	final private static Logger logger = LoggerFactory.getLogger(GUIToolBox.class);

	/**
	 * Instantiates a new GUI tool box.
	 */
	public GUIToolBox() {
	}

	/**
	 * Available look and feels.
	 *
	 * @return the list
	 */
	public static List<String> availableLookAndFeels() {
		List<String> result;
		result = new ArrayList<String>();

		// Returns display names only, in the order UIManager reports the installed look and feels.
		UIManager.LookAndFeelInfo[] looks = UIManager.getInstalledLookAndFeels();
		for (UIManager.LookAndFeelInfo look : looks) {
			result.add(look.getName());
		}

		return result;
	}

	public static BufferedImage crop(final BufferedImage source) {
		BufferedImage result;

		if (source == null) {
			result = null;
		} else {
			//
			// Searching top.
			//
			int top = 0;
			// Stops at the first row containing any non-white pixel; if there is none, top ends
			// equal to the height.
			while ((top < source.getHeight()) && (isWhiteLine(source, top))) {
				top++;
			}

			int left;
			int right;
			int bottom;

			// For an entirely white image the full bounds are kept, so the copy has the original
			// size instead of an empty or negative one.
			if (top == source.getHeight()) {
				top = 0;
				left = 0;
				right = source.getWidth() - 1;
				bottom = source.getHeight() - 1;
			} else {
				//
				// Searching bottom.
				//
				bottom = source.getHeight() - 1;
				// The scans stop at index 0 rather than running below it. Because the top scan
				// already found a non-white row, the bottom and side scans always stop on content.
				while ((bottom > 0) && (isWhiteLine(source, bottom))) {
					bottom--;
				}

				//
				// Searching left.
				//
				left = 0;
				while ((left < source.getWidth()) && (isWhiteColumn(source, left))) {
					left++;
				}

				//
				// Searching right.
				//
				right = source.getWidth() - 1;
				while ((right > 0) && (isWhiteColumn(source, right))) {
					right--;
				}
			}

			// Bounds are inclusive, hence the +1. For example, content in columns 30..59 and rows
			// 10..19 of a 100x50 image gives a 30x10 result. Drawing the source at (-left, -top)
			// puts pixel (left, top) at the new origin.
			result = new BufferedImage((right - left) + 1, (bottom - top) + 1, BufferedImage.TYPE_INT_ARGB);

			//
			// cropped image extract
			//

			result.getGraphics().drawImage(source, -left, -top, null);

		}

		return result;
	}

	/**
	 * Returns true only when every pixel in column x equals opaque white exactly. A near-white
	 * pixel counts as content, and a zero-height image gives true.
	 */
	public static boolean isWhiteColumn(final BufferedImage image, final int x) {
		boolean result;

		int yIndex = 0;
		boolean stop = false;
		result = false;
		while (!stop) {
			if (yIndex < image.getHeight()) {
				if (image.getRGB(x, yIndex) == Color.white.getRGB()) {
					yIndex++;
				} else {
					result = false;
					stop = true;
				}
			} else {
				result = true;
				stop = true;
			}
		}

		return result;
	}

	/**
	 * Same rule as isWhiteColumn, applied across row y.
	 */
	public static boolean isWhiteLine(final BufferedImage image, final int y) {
		boolean result;

		int xIndex = 0;
		boolean stop = false;
		result = false;
		while (!stop) {
			if (xIndex < image.getWidth()) {
				if (image.getRGB(xIndex, y) == Color.white.getRGB()) {
					xIndex++;
				} else {
					result = false;
					stop = true;
				}
			} else {
				result = true;
				stop = true;
			}
		}

		return result;
	}

	/**
	 * Save screenshot.
	 *
	 * @param component the component
	 * @param fileout   the fileout
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static void saveScreenshot(final Component component, final File fileout) throws IOException {
		BufferedImage image;

		image = takeScreenshot(component);

		// The painted image is never null here, so crop keeps the full size only when the whole
		// component is white.
		image = crop(image);

		ImageIO.write(image, "png", fileout);
	}

	/**
	 * Take screenshot.
	 *
	 * @param component the component
	 * @return the buffered image
	 */
	public static BufferedImage takeScreenshot(final Component component) {
		BufferedImage result;

		// BufferedImage rejects a zero width or height, for example a component that has not been
		// laid out yet. TYPE_INT_RGB has no alpha, so any area left unpainted stays black.
		result = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);

		// Paints the component and its children into offscreen graphics rather than reading screen
		// pixels.
		component.paint(result.createGraphics());

		return result;
	}

}

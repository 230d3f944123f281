/*
 * Stand-in for the fr.devinsy utility library, which no registry serves: only what this project calls.
 */
package fr.devinsy.util;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public class FileTools {
	/**
	 * Return the text of the resource, read as UTF-8.
	 */
	public static String load(final URL source) throws IOException {
		return IOUtils.toString(source, StandardCharsets.UTF_8);
	}
}

/*
 * Checks how PuckRepository finds the link to a file in a catalog page.
 */
package org.pelvatec.puckinstaller.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelvatec.puckinstaller.Fixture;

public class PuckRepositoryTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void catalogGivesTheFileURLOrNoMatch() throws IOException {
		File catalog = this.folder.newFile("catalog.html");
		FileUtils.write(catalog, "<a href=\"/files/12\" class=\"file\"> Puck_2.1.5 </a>", StandardCharsets.UTF_8);
		// The host is reached through the proxy, which serves the local file at this path.
		String url = "http://catalog.example" + catalog.getAbsolutePath();
		Fixture.SERVER.length(); // the proxy in place first

		// The anchor text has spaces around the name and still matches; the href is resolved
		// against the catalog host.
		assertEquals("http://catalog.example/files/12", PuckRepository.getKintipFileURL(url, "Puck_2.1.5"));
		try {
			PuckRepository.getKintipFileURL(url, "Puck_2.1.4");
			fail();
		} catch (IOException exception) {
			// A name that no link matches throws IOException with this exact message.
			assertEquals("Filename not match.", exception.getMessage());
		}
	}
}

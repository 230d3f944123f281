/*
 * Runs full installs through InstallingPanel, using criteria built by a filled SettingsPanel,
 * against local folders and the loopback HTTP server, and checks the files left in the target. The
 * install helper calls the panel's install on the test thread and keeps the console text even when
 * install throws. Each test builds its repositories with Fixture in a temporary folder.
 */
package org.pelvatec.puckinstaller.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.JTextArea;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelvatec.puckinstaller.Fixture;
import org.pelvatec.puckinstaller.PuckInstallerException;
import org.pelvatec.puckinstaller.model.InstallCriteria;
import org.pelvatec.puckinstaller.views.settings.SettingsPanel;

public class InstallingPanelTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Console text of the latest install, which is kept even after a thrown error.
	 */
	private String console;

	/** The criteria that the Settings page gives for GNU/Linux 64 bits, 512 MB. */
	private static InstallCriteria criteria(final String repository, final String jreRepository, final File target)
			throws Exception {
		// The criteria come from a real SettingsPanel, so they pass through its normalization,
		// such as the added trailing separator.
		SettingsPanel settings = new SettingsPanel();
		Fixture.fill(settings, repository, jreRepository, target.getAbsolutePath());
		return settings.getCriteria();
	}

	/** Install and return the console. */
	private String install(final InstallCriteria criteria) throws Exception {
		InstallingPanel panel = new InstallingPanel(criteria);
		try {
			panel.install();
		} finally {
			// Read in finally, before the exception leaves the method, so
			// failedInstallStopsWithError can still check the console.
			this.console = Fixture.<JTextArea> field(panel, "txtrConsole").getText();
		}
		return this.console;
	}

	/**
	 * Expected result of a GNU/Linux 64 install: the package jar is there and the JRE's java is
	 * executable, the downloaded zip is removed, the icon and an executable puck.sh are present,
	 * and a desktop entry runs puck.sh through /bin/sh, with a copy in the applications folder
	 * under the temporary user.home.
	 */
	private void assertInstalled(final File target) throws Exception {
		assertTrue(new File(target, "puck-1.2.9/puck.jar").isFile());
		assertTrue(new File(target, "jre-6u45-linux-x64/bin/java").canExecute());
		assertFalse(new File(target, "puck-1.2.9.zip").exists());
		assertTrue(new File(target, "puck.jpg").isFile());
		assertTrue(new File(target, "puck.sh").canExecute());
		String desktop = FileUtils.readFileToString(new File(target, "puck.desktop"), StandardCharsets.UTF_8);
		assertTrue(desktop.contains("Exec=/bin/sh \"" + target.getAbsolutePath() + "/puck.sh\" %F"));
		assertEquals(desktop, FileUtils.readFileToString(
				new File(System.getProperty("user.home"), ".local/share/applications/puck.desktop"), StandardCharsets.UTF_8));
	}

	@Test
	public void installsFromLocalFolder() throws Exception {
		// One folder serves as both repositories and holds two packages; the settings select the
		// greatest one, 1.2.9, so 1.2.8 must not be unpacked.
		File repository = Fixture.jreRepository(Fixture.repository(this.folder.newFolder("repo"), "puck-1.2.8", "puck-1.2.9"));
		File target = new File(this.folder.getRoot(), "PuckBin");

		assertTrue(install(criteria(repository.getAbsolutePath(), repository.getAbsolutePath(), target)).endsWith("Install done.\n"));
		assertInstalled(target);
		assertFalse(new File(target, "puck-1.2.8").exists());
	}

	@Test
	public void installsOverHttp() throws Exception {
		// The repositories are given as server URLs, made of SERVER followed by an absolute path
		// that begins with '/'.
		File repository = Fixture.repository(this.folder.newFolder("repo"), "puck-1.2.9");
		File jres = Fixture.jreRepository(this.folder.newFolder("jre"));
		File target = new File(this.folder.getRoot(), "PuckBin");

		assertTrue(install(criteria(Fixture.SERVER + repository, Fixture.SERVER + jres, target)).endsWith("Install done.\n"));
		assertInstalled(target);
	}

	@Test
	public void noneUsesTheJavaOnThePath() throws Exception {
		File repository = Fixture.jreRepository(Fixture.repository(this.folder.newFolder("repo"), "puck-1.2.9"));
		File target = new File(this.folder.getRoot(), "PuckBin");

		// The none choice leaves no JRE folder and writes a launcher that calls java from the PATH
		// with a 368m initial heap and a 512m maximum.
		assertTrue(install(criteria(repository.getAbsolutePath(), Fixture.NONE, target)).endsWith("Install done.\n"));
		assertFalse(new File(target, "jre-6u45-linux-x64").exists());
		assertEquals("#!/bin/sh\n\"java\" -Xms368m -Xmx512m -jar \"" + target.getAbsolutePath() + "/puck-1.2.9/puck.jar\" \"$@\"\n",
				FileUtils.readFileToString(new File(target, "puck.sh"), StandardCharsets.UTF_8));
	}

	@Test
	public void failedInstallStopsWithError() throws Exception {
		File repository = Fixture.jreRepository(Fixture.repository(this.folder.newFolder("repo"), "puck-1.2.9"));
		InstallCriteria criteria = criteria(repository.getAbsolutePath(), repository.getAbsolutePath(), this.folder.newFolder("PuckBin"));
		// A package missing from the repository makes the install throw PuckInstallerException
		// after the error line is written to the console.
		criteria.setPuckPackage("puck-9.9.9");
		try {
			install(criteria);
			fail();
		} catch (PuckInstallerException exception) {
			assertTrue(this.console.contains("Sorry, error detected"));
		}
	}

	@Test
	public void launcherRunsThePackage() throws Exception {
		File repository = Fixture.jreRepository(Fixture.repository(this.folder.newFolder("repo"), "puck-1.2.9"));
		File target = new File(this.folder.getRoot(), "PuckBin");
		install(criteria(repository.getAbsolutePath(), repository.getAbsolutePath(), target));

		// Runs the installed puck.sh through a POSIX shell; the printed output shows that the
		// launcher passes -Xms368m -Xmx512m and keeps "two words" as one argument.
		Process process = new ProcessBuilder(new File(target, "puck.sh").getAbsolutePath(), "one", "two words").start();
		String output = IOUtils.toString(process.getInputStream(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor());
		assertEquals("[-Xms368m, -Xmx512m] [one, two words]\n", output);
	}
}

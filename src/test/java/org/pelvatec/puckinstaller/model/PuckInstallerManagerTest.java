/*
 * Checks the launcher scripts that PuckInstallerManager writes, and its memory figures.
 */
package org.pelvatec.puckinstaller.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelvatec.puckinstaller.model.InstallCriteria.OperatingSystem;

public class PuckInstallerManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesMSWindowsAndOSXLaunchers() throws Exception {
		File target = this.folder.getRoot();
		File jreBin = new File("/opt/PuckBin/jre/bin");
		File puck = new File("/opt/PuckBin/puck-1.2.9");
		// The MS Windows launcher, puck.bat, starts javaw.exe from the given JRE bin in the
		// background and passes up to seven arguments, %1 to %7.
		PuckInstallerManager.createLauncherScript(target, jreBin, puck, OperatingSystem.MSWindows_64, "puck-1.2.9.zip", 2048);
		// A null JRE bin makes the OS X launcher, puck.command, call plain java; the file must be
		// executable, and the initial heap stays 368m whether the maximum is 2048 or 768.
		PuckInstallerManager.createLauncherScript(target, null, puck, OperatingSystem.OSX_32, "puck-1.2.9.zip", 768);

		assertEquals("start /b \"\" \"/opt/PuckBin/jre/bin/javaw.exe\" -Xms368m -Xmx2048m -jar \"/opt/PuckBin/puck-1.2.9/puck.jar\""
				+ " %1 %2 %3 %4 %5 %6 %7\n", FileUtils.readFileToString(new File(target, "puck.bat"), StandardCharsets.UTF_8));
		File command = new File(target, "puck.command");
		assertEquals("#!/bin/sh\n\"java\" -Xms368m -Xmx768m -jar \"/opt/PuckBin/puck-1.2.9/puck.jar\" \"$@\"\n",
				FileUtils.readFileToString(command, StandardCharsets.UTF_8));
		assertTrue(command.canExecute());
	}

	@Test
	public void memoryFiguresComeFromProcMeminfo() throws Exception {
		// Runs only where /proc/meminfo exists; its first line holds MemTotal in kB, and stripping
		// the non-digits leaves that number, while the available memory must be positive and below
		// it.
		List<String> lines = FileUtils.readLines(new File("/proc/meminfo"), StandardCharsets.UTF_8);
		int total = Integer.parseInt(lines.get(0).replaceAll("\\D", ""));

		assertEquals(total, PuckInstallerManager.getSystemPhysicalMemoryKB());
		int available = PuckInstallerManager.getAvailableSystemMemoryKB();
		assertTrue((available > 0) && (available < total));
	}
}

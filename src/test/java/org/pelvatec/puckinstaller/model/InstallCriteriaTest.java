/*
 * Checks how InstallCriteria normalizes repository strings and derives the JRE folders from the
 * install directory and the operating system.
 */
package org.pelvatec.puckinstaller.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;
import org.pelvatec.puckinstaller.model.InstallCriteria.OperatingSystem;

public class InstallCriteriaTest {
	@Test
	public void repositoriesEndWithTheirSeparator() {
		InstallCriteria criteria = new InstallCriteria();
		criteria.setPuckRepository("/srv/repository");
		criteria.setJreRepository("http://mirror.example/jre");
		assertEquals("/srv/repository/", criteria.getPuckRepository());
		assertEquals("http://mirror.example/jre/", criteria.getJreRepository());

		criteria.setPuckRepository("http://mirror.example/Puck/");
		criteria.setJreRepository("/srv/jre/");
		assertEquals("http://mirror.example/Puck/", criteria.getPuckRepository());
		assertEquals("/srv/jre/", criteria.getJreRepository());

		criteria.setPuckRepository(" ");
		assertEquals(" ", criteria.getPuckRepository());
		criteria.setJreRepository(null);
		assertNull(criteria.getJreRepository());
	}

	@Test
	public void jreHomeFollowsTheOperatingSystem() {
		InstallCriteria criteria = new InstallCriteria();
		criteria.setInstallDirectory(new File("/opt/PuckBin"));
		// The JRE folder sits under the install directory and is named for the system: linux-i586
		// for 32-bit GNU/Linux, msw-x64 for 64-bit MS Windows.
		criteria.setOperatingSystem(OperatingSystem.GNULinux_32);
		assertEquals(new File("/opt/PuckBin/jre-6u45-linux-i586"), criteria.buildJreHome());
		assertEquals(new File("/opt/PuckBin/jre-6u45-linux-i586/bin"), criteria.buildJreBin());
		criteria.setOperatingSystem(OperatingSystem.MSWindows_64);
		assertEquals(new File("/opt/PuckBin/jre-6u45-msw-x64"), criteria.buildJreHome());

		// With OS X no JRE is bundled, so the bin folder is null until a system JRE home is given,
		// and then it is that home's bin.
		criteria.setOperatingSystem(OperatingSystem.OSX_64);
		assertNull(criteria.buildJreBin());
		criteria.setSystemJreHome(new File("/Library/Java/Home"));
		assertEquals(new File("/Library/Java/Home/bin"), criteria.buildJreBin());

		criteria.setOperatingSystem(OperatingSystem.GNULinux_64);
		// A null JRE repository, as with the none choice, removes the bundled JRE home and bin,
		// even on GNU/Linux.
		criteria.setJreRepository(null);
		assertNull(criteria.buildJreHome());
		assertNull(criteria.buildJreBin());
	}
}

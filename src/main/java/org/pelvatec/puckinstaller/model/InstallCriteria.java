/*
 * Holds the choices for one installation: repository locations, package name, install folder,
 * target operating system, heap size and an existing JRE home. It derives install paths from these
 * choices. The setters normalise repository strings so that a file name can be appended to them
 * directly. buildJreBin builds on buildJreHome, which chooses between a JRE folder unpacked under
 * the install directory and the system JRE home, depending on the operating system. The operating
 * system starts out null and has to be set before the path builders are used.
 */
package org.pelvatec.puckinstaller.model;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class defines criteria for the Puck installation.
 */
public class InstallCriteria {
	private static final Logger logger = LoggerFactory.getLogger(InstallCriteria.class);

	public static final String DEFAULT_REPOSITORY_PATH = "http://www.repository.example/Puck/Repository/";
	public static final String DEFAULT_INSTALL_PATH_MSWINDOWS = "C:\\PROGRAM FILES\\PuckBin\\";
	/**
	 * Heap size in megabytes.
	 */
	public static final int DEFAULT_MEMORY_MB = 1024;

	private String jreRepository = DEFAULT_REPOSITORY_PATH;
	private String puckRepository = DEFAULT_REPOSITORY_PATH;
	private String puckPackage = null;

	/**
	 * Set when the instance is created from the user's home directory, so each instance starts
	 * with this default until setInstallDirectory replaces it.
	 */
	private File installDirectory = getDefaultInstallDirectory();
	private OperatingSystem operatingSystem = null;
	private int memory = DEFAULT_MEMORY_MB;

	/**
	 * Read only for the OSX values; for the other systems the JRE home is derived from the install
	 * directory instead.
	 */
	private File systemJreHome;

	public static enum OperatingSystem {
		GNULinux_32, GNULinux_64, MSWindows_32, MSWindows_64, OSX_32, OSX_64
	}

	/**
	 * Tell if a criteria is valid or not.
	 * 
	 * @param criteria
	 * @return
	 */
	public static boolean isValid(final InstallCriteria criteria) {
		boolean result;

		result = true;

		return result;
	}

	/**
	 * Build the JRE bin file pathway
	 * 
	 * @return
	 */
	public File buildJreBin() {
		File result;

		// Appends bin to the JRE home, so a null home (no system JRE on OSX, or a blank JRE
		// repository) gives null rather than a relative bin path.
		File jreHome = buildJreHome();
		if (jreHome == null) {
			result = null;
		} else {
			result = new File(jreHome, "bin");
		}

		return result;
	}

	/**
	 * Build the JRE home path.
	 * 
	 * @return
	 */
	public File buildJreHome() {
		File result;

		// OSX never uses an unpacked JRE: the result is whatever system JRE home was set, which
		// may be null.
		if ((this.getOperatingSystem() == OperatingSystem.OSX_32)
				|| (this.getOperatingSystem() == OperatingSystem.OSX_64)) {
			if (this.systemJreHome == null) {
				result = null;
			} else {
				result = this.systemJreHome;
			}
		} else if (StringUtils.isBlank(this.jreRepository)) {
			// A blank JRE repository means no JRE is unpacked, so there is no home to point at.
			result = null;
		} else {
			// Switching on a null operating system throws NullPointerException, so it must be set
			// whenever the repository is not blank. The folder is the archive name with .zip
			// replaced by a separator, e.g. jre-6u45-linux-x64.zip becomes jre-6u45-linux-x64/
			// under the install directory.
			switch (this.getOperatingSystem()) {
				case GNULinux_32:
					result = new File(this.getInstallDirectory(),
							PuckRepository.GNULINUX_32_JRE_FILENAME.replace(".zip", SystemUtils.FILE_SEPARATOR));
					break;
				case GNULinux_64:
					result = new File(this.getInstallDirectory(),
							PuckRepository.GNULINUX_64_JRE_FILENAME.replace(".zip", SystemUtils.FILE_SEPARATOR));
					break;
				case MSWindows_32:
					result = new File(this.getInstallDirectory(),
							PuckRepository.MSWINDOWS_32_JRE_FILENAME.replace(".zip", SystemUtils.FILE_SEPARATOR));
					break;
				case MSWindows_64:
					result = new File(this.getInstallDirectory(),
							PuckRepository.MSWINDOWS_64_JRE_FILENAME.replace(".zip", SystemUtils.FILE_SEPARATOR));
					break;
				// Not reached, because the OSX values return before the switch.
				case OSX_32:
				case OSX_64:
					result = this.systemJreHome;
					break;

				default:
					result = null;
					break;
			}
		}

		return result;
	}

	/**
	 * Build the puck package home path.
	 * 
	 * @return
	 */
	public File buildPuckPackageHome() {
		File result;

		// The package name is lower-cased to form the folder name, e.g. Puck-2.1.0 gives
		// puck-2.1.0. With no package set, lowerCase returns null and the File constructor throws
		// NullPointerException.
		result = new File(this.getInstallDirectory(), StringUtils.lowerCase(this.getPuckPackage()));

		return result;
	}

	public File getInstallDirectory() {
		return this.installDirectory;
	}

	public String getJreRepository() {
		return this.jreRepository;
	}

	public int getMemory() {
		return this.memory;
	}

	public OperatingSystem getOperatingSystem() {
		return this.operatingSystem;
	}

	public String getPuckPackage() {
		return this.puckPackage;
	}

	public String getPuckRepository() {
		return this.puckRepository;
	}

	public File getSystemJreHome() {
		return this.systemJreHome;
	}

	public boolean isGNULinux() {
		boolean result;

		if ((this.operatingSystem == OperatingSystem.GNULinux_32) || (this.operatingSystem == OperatingSystem.GNULinux_64)) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	public boolean isMSWindows() {
		boolean result;

		if ((this.operatingSystem == OperatingSystem.MSWindows_32) || (this.operatingSystem == OperatingSystem.MSWindows_64)) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	public boolean isOSX() {
		boolean result;

		if ((this.operatingSystem == OperatingSystem.OSX_32) || (this.operatingSystem == OperatingSystem.OSX_64)) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	public boolean isUnix() {
		boolean result;

		// Windows and an unset operating system both count as non-Unix.
		if (this.isGNULinux() || this.isOSX()) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	public void setInstallDirectory(final File installDirectory) {
		this.installDirectory = installDirectory;
	}

	public void setJreRepository(final String jreRepository) {
		this.jreRepository = jreRepository;

		// Values starting with http get a trailing slash and anything else gets the platform
		// separator, so callers can concatenate a file name. A value that already ends with it is
		// kept as it is, and only null is left untouched.
		if (jreRepository != null) {
			if (jreRepository.startsWith("http")) {
				if (!jreRepository.endsWith("/")) {
					this.jreRepository = jreRepository + "/";
				}
			} else {
				if (!jreRepository.endsWith(SystemUtils.FILE_SEPARATOR)) {
					this.jreRepository = jreRepository + SystemUtils.FILE_SEPARATOR;
				}
			}
		}
	}

	public void setMemory(final int memory) {
		this.memory = memory;
	}

	public void setOperatingSystem(final OperatingSystem operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	public void setPuckPackage(final String puckPackage) {
		this.puckPackage = puckPackage;
	}

	public void setPuckRepository(final String puckRepository) {
		this.puckRepository = puckRepository;

		// Same normalisation as setJreRepository, except that blank values are stored unchanged.
		if (StringUtils.isNotBlank(puckRepository)) {
			if (puckRepository.startsWith("http")) {
				if (!puckRepository.endsWith("/")) {
					this.puckRepository = puckRepository + "/";
				}
			} else {
				if (!puckRepository.endsWith(SystemUtils.FILE_SEPARATOR)) {
					this.puckRepository = puckRepository + SystemUtils.FILE_SEPARATOR;
				}
			}
		}
	}

	public void setSystemJreHome(final File systemJreHome) {
		this.systemJreHome = systemJreHome;
	}

	/**
	 * Return the home pathway of installation.
	 * 
	 * @return
	 */
	public static File getDefaultInstallDirectory() {
		File result;

		// Each branch resolves to the PuckBin folder in the user's home directory, whatever the
		// running platform.
		if (SystemUtils.IS_OS_UNIX) {
			result = new File(SystemUtils.getUserHome(), "PuckBin");
		} else if (SystemUtils.IS_OS_MAC_OSX) {
			result = new File(SystemUtils.getUserHome(), "PuckBin");
		} else if (SystemUtils.IS_OS_WINDOWS) {
			result = new File(SystemUtils.getUserHome(), "PuckBin");
		} else {
			result = new File(SystemUtils.getUserHome(), "PuckBin");
		}

		return result;
	}
}

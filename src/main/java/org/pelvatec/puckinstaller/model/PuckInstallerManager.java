/*
 * Static helpers that lay out a finished installation on disk. They write the platform launcher
 * (shell script, batch file or command file), the icon, and a desktop entry, shortcut or
 * application bundle that points at those files, and they also read the machine's physical and
 * free memory. The launcher and desktop helpers branch on the OperatingSystem value passed in,
 * whereas createIconFile and the memory helpers look at the platform of the running JVM. On
 * GNU/Linux the desktop entry refers to puck.sh and puck.jpg in the same target directory, and
 * copyLocalApplicationFile copies that entry, so those files need to be created there first.
 */
package org.pelvatec.puckinstaller.model;

import com.sun.management.OperatingSystemMXBean;

import fr.devinsy.util.cmdexec.CmdExec;
import fr.devinsy.util.cmdexec.CmdExecException;
import fr.devinsy.util.strings.StringList;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.pelvatec.puckinstaller.model.InstallCriteria.OperatingSystem;
import org.pelvatec.puckinstaller.views.InstallingPanel;

/**
 * This class provide some help methods for the installation.
 */
public class PuckInstallerManager {
	private static final Logger logger = LoggerFactory.getLogger(PuckInstallerManager.class);

	/**
	 * Hidden constructor for enforcing non instantiation.
	 */
	private PuckInstallerManager() {
		// Hide the default constructor since this class has only static methods.
	}

	/**
	 * Publishes the desktop entry to the per-user applications folder under the home directory.
	 * puck.desktop must already exist in sourceDirectory or copyFile throws. The result of mkdirs
	 * is not checked, so a folder that cannot be created shows up as the copy's IOException.
	 */
	public static void copyLocalApplicationFile(final File sourceDirectory) throws IOException {
		File directory = new File(SystemUtils.getUserHome(), ".local/share/applications/");
		directory.mkdirs();

		FileUtils.copyFile(new File(sourceDirectory, "puck.desktop"),
				new File(SystemUtils.getUserHome(), ".local/share/applications/puck.desktop"));
	}

	/**
	 * Create a desktop launcher depending on the operating system and the java
	 * executable absolute path.
	 * 
	 * @param targetDirectory
	 * @param jreBinPath
	 *            java binary absolute path
	 * @param puckDirectory
	 * @param operatingSystem
	 * @param memory
	 * @throws IOException
	 * @throws CmdExecException
	 */
	public static void createDesktopFile(final File targetDirectory, final File jreBinPath, final File puckDirectory,
			final OperatingSystem operatingSystem, final String javaVersion, final int memory)
			throws IOException, CmdExecException {
		logger.debug("jreBin=[{}]", jreBinPath);

		if ((operatingSystem == OperatingSystem.GNULinux_32) || (operatingSystem == OperatingSystem.GNULinux_64)) {
			StringList content = new StringList();
			content.appendln("[Desktop Entry]");
			content.appendln("Name=Puck");
			content.appendln("GenericName=Puck");
			content.appendln("Comment=Program for the Use and Computation of Kinship data");
			// Icon and Exec use absolute paths to puck.jpg and puck.sh in targetDirectory, which
			// createIconFile and createLauncherScript write. %F hands the selected files to the
			// script, whose "$@" forwards them to the jar.
			content.appendln("Icon=" + targetDirectory.getAbsolutePath() + File.separatorChar + "puck.jpg");
			content.appendln("Type=Application");
			content.appendln("Categories=Science");
			content.appendln("Exec=/bin/sh \"" + targetDirectory.getAbsolutePath() + File.separatorChar + "puck.sh\" "
					+ "%F");
			content.appendln("StartupNotify=false");
			content.appendln("Terminal=false");
			content.appendln("MimeType=application/puc;");
			content.appendln("X-Desktop-File-Install-Version=0.21");

			File desktopFile = new File(targetDirectory, "puck.desktop");
			FileUtils.write(desktopFile, content.toString());
			// The second argument, true, limits the executable bit to the owner.
			desktopFile.setExecutable(true, true);
		} else if ((operatingSystem == OperatingSystem.MSWindows_32)
				|| (operatingSystem == OperatingSystem.MSWindows_64)) {
			File pucklauncher = new File(targetDirectory, "puck.lnk");
			String path;
			// Without a JRE bin folder, the shortcut target is just the bare javaw.exe name.
			if (jreBinPath == null) {
				path = "";
			} else {
				path = jreBinPath.getAbsolutePath() + File.separatorChar;
			}
			// Paired double quotes are how a literal quote is written inside a VBScript string, so
			// with memory 1024 the shortcut arguments read -Xms368m -Xmx1024m -jar
			// "<puckDirectory>\puck.jar".
			String javaOptions = "-Xms368m -Xmx" + memory + "m" + " -jar " + "\"" + "\"" + puckDirectory
					+ File.separatorChar + "puck.jar" + "\"" + "\"";
			// puck.ico is written by createIconFile when the running system is Windows.
			File icon = new File(targetDirectory, "puck.ico");
			String description = "Program for the Use and Computation of Kinship data";

			// The shortcut is built by a temporary VBScript run with wscript.
			StringList vbsScript = new StringList();
			vbsScript.appendln("Set oWS = WScript.CreateObject(\"WScript.Shell\")");
			vbsScript.appendln("sLinkFile = " + "\"" + pucklauncher.getAbsolutePath() + "\"");
			vbsScript.appendln("Set oLink = oWS.CreateShortcut(sLinkFile)");
			vbsScript.appendln("oLink.TargetPath = " + "\"" + path + "javaw.exe" + "\"");
			vbsScript.appendln("oLink.Arguments = " + "\"" + javaOptions + "\"");
			vbsScript.appendln("oLink.Description = " + "\"" + description + "\"");
			vbsScript.appendln("oLink.IconLocation = " + "\"" + icon.getAbsolutePath() + "\"");
			vbsScript.appendln("oLink.WindowStyle = \"1\"");
			vbsScript.appendln("oLink.Save");

			// The script is written next to the shortcut, run through wscript, and deleted once
			// the run call returns.
			File vbsLauncher = new File(targetDirectory, "linkMaker.vbs");
			FileUtils.writeLines(vbsLauncher, vbsScript);
			CmdExec.run("wscript" + " " + "\"" + vbsLauncher.getAbsolutePath() + "\"");

			vbsLauncher.delete();
		} else if ((operatingSystem == OperatingSystem.OSX_32) || (operatingSystem == OperatingSystem.OSX_64)) {
			// Single quotes keep the jar path intact inside the AppleScript shell command, which
			// is itself wrapped in double quotes.
			String javaOptions = "-Xms368m" + " " + "-Xmx" + memory + "m" + " " + "-jar" + " " + "'" + puckDirectory
					+ File.separatorChar + "puck.jar" + "'";

			StringList script = new StringList();

			// append adds pieces without a line break, so these build one line of the form do
			// shell script "'<jreBin>/java' <options>", and appendln ends it.
			script.append("do shell script \"");
			script.append("'");
			if (jreBinPath != null) {
				script.append(jreBinPath.getAbsolutePath());
				script.append(File.separatorChar);
			}
			script.append("java");
			script.append("' ");
			script.append(javaOptions);
			script.appendln("\"");
			// After java exits, the compiled script asks X11 to quit.
			script.appendln("tell application \"X11\" to quit");

			File file = new File(targetDirectory, "puck.script");
			FileUtils.write(file, script.toString());
			logger.debug("script={}", script);

			File puckAppFile = new File(targetDirectory, "puck.app");

			// osacompile turns the source script into the puck.app bundle; each path is a separate
			// array element rather than part of one command string.
			StringList osacompile = new StringList();
			osacompile.append("osacompile");
			osacompile.append("-o");
			osacompile.append(puckAppFile.getAbsolutePath());
			osacompile.append(file.getAbsolutePath());

			CmdExec.run(osacompile.toStringArray());
			file.delete();

			// Writes the icon into the bundle that osacompile has just produced, replacing its
			// applet.icns, so this step has to follow the compile.
			FileUtils.copyURLToFile(InstallingPanel.class.getResource("/org/pelvatec/puckinstaller/logo-puck-128x.icns"),
					new File(puckAppFile, "Contents/Resources/applet.icns"));
		} else {
			// Do nothing.
		}
	}

	/**
	 * Create an icon file depending on the operating system.
	 * 
	 * @param targetDirectory
	 * @throws IOException
	 */
	public static void createIconFile(final File targetDirectory) throws IOException {
		// Chooses by the running JVM's platform, not by an OperatingSystem value. On OSX nothing
		// is copied here, because createDesktopFile places the icon inside the app bundle.
		if (SystemUtils.IS_OS_WINDOWS) {
			FileUtils.copyURLToFile(InstallingPanel.class.getResource("/org/pelvatec/puckinstaller/logo-puck-250x.ico"),
					new File(targetDirectory, "puck.ico"));
		} else if (SystemUtils.IS_OS_LINUX) {
			FileUtils.copyURLToFile(InstallingPanel.class.getResource("/org/pelvatec/puckinstaller/logo-puck-250x.jpg"),
					new File(targetDirectory, "puck.jpg"));
		}
	}

	/**
	 * Create a launcher depending on the operating system and the java executable
	 * absolute path.
	 * 
	 * @param targetDirectory
	 * @param jreBinPath
	 *            java binary absolute path
	 * @param operatingSystem
	 * @param memory
	 * @param puckDirectory
	 * @throws IOException
	 */
	public static void createLauncherScript(final File targetDirectory, final File jreBinPath,
			final File puckDirectory, final OperatingSystem operatingSystem, final String javaVersion,
			final int memory) throws IOException {
		logger.debug("jreBin=[{}]", jreBinPath);
		if ((operatingSystem == OperatingSystem.GNULinux_32) || (operatingSystem == OperatingSystem.GNULinux_64)) {
			// Creating the launcher script.
			StringList script = new StringList();
			// Quoting the java path and the jar path keeps spaces intact. With jreBinPath
			// /opt/jre/bin and memory 1024, the second line reads "/opt/jre/bin/java" -Xms368m
			// -Xmx1024m -jar "<puckDirectory>/puck.jar" "$@". A null jreBinPath leaves plain java,
			// which the shell finds through PATH.
			script.appendln("#!/bin/sh");
			script.append("\"");
			if (jreBinPath != null) {
				script.append(jreBinPath.getAbsolutePath());
				script.append(File.separatorChar);
			}
			script.append("java");
			script.append("\" ");
			script.append("-Xms368m -Xmx");
			script.append(memory);
			script.append("m -jar \"");
			script.append(puckDirectory.getAbsolutePath());
			script.append(File.separatorChar);
			script.appendln("puck.jar\" \"$@\"");

			File file = new File(targetDirectory, "puck.sh");
			FileUtils.write(file, script.toString());
			// Only the owner gets the executable bit.
			file.setExecutable(true, true);
		} else if ((operatingSystem == OperatingSystem.MSWindows_32)
				|| (operatingSystem == OperatingSystem.MSWindows_64)) {
			// Creating the launcher bat file.
			// Start a java process and end immediately.
			// Return immediately
			StringList script = new StringList();
			// start /b runs javaw without a new console window. The empty quoted title is needed
			// because start treats its first quoted argument as the window title, which would
			// otherwise swallow the javaw path. Only the first seven command-line arguments are
			// passed on.
			script.append("start /b \"\"");
			script.append(" \"");
			if (jreBinPath != null) {
				script.append(jreBinPath.getAbsolutePath());
				script.append(File.separatorChar);
			}
			script.append("javaw.exe\"");
			script.append(" -Xms368m -Xmx");
			script.append(memory);
			script.append("m -jar \"");
			script.append(puckDirectory.getAbsolutePath());
			script.append(File.separatorChar);
			script.appendln("puck.jar\" %1 %2 %3 %4 %5 %6 %7");

			File file = new File(targetDirectory, "puck.bat");
			FileUtils.write(file, script.toString());
		} else if ((operatingSystem == OperatingSystem.OSX_32) || (operatingSystem == OperatingSystem.OSX_64)) {
			// Creating the launcher script.
			StringList script = new StringList();
			// Same script as for GNU/Linux, saved with the .command suffix and marked executable
			// for the owner.
			script.appendln("#!/bin/sh");
			script.append("\"");
			if (jreBinPath != null) {
				script.append(jreBinPath.getAbsolutePath());
				script.append(File.separatorChar);
			}
			script.append("java");
			script.append("\" ");
			script.append("-Xms368m -Xmx");
			script.append(memory);
			script.append("m -jar \"");
			script.append(puckDirectory.getAbsolutePath());
			script.append(File.separatorChar);
			script.appendln("puck.jar\" \"$@\"");

			File file = new File(targetDirectory, "puck.command");
			FileUtils.write(file, script.toString());
			file.setExecutable(true, true);
		} else {
			// Do nothing.
			logger.warn("Undefined operatingSystem value [{}]", operatingSystem);
		}
	}

	/**
	 * Return the free physical memory in KB without the swap file.
	 * 
	 * @return
	 */
	public static int getAvailableSystemMemoryKB() {
		int result;

		try {
			// /proc/meminfo values are in kB. The third line is split on single spaces and the
			// next-to-last field is the number before the unit, e.g. a line ending in 8123456 kB
			// gives 8123456.
			if (SystemUtils.IS_OS_LINUX) {
				// Statistics can be read from the virtual /proc directory
				StringList lines = new StringList(FileUtils.readLines(new File("/proc/meminfo")));
				String[] fields = lines.get(2).split(" ");
				result = Integer.parseInt(fields[fields.length - 2]);
			} else {
				// On other systems the com.sun.management bean reports bytes, which are divided by
				// 1024 to get KB. The int cast wraps for counts above Integer.MAX_VALUE KB,
				// roughly 2 TiB.
				OperatingSystemMXBean osBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
				long availableMemorySize = osBean.getFreePhysicalMemorySize();
				result = (int) (availableMemorySize / 1024);
			}
		} catch (IOException exception) {
			exception.printStackTrace();
			// A read failure is reported as 0 KB rather than thrown.
			result = 0;
		}

		logger.debug("availableMemorySize=" + result);
		return result;
	}

	/**
	 * Return the physical memory in KB without the swap file.
	 * 
	 * @return
	 */
	public static int getSystemPhysicalMemoryKB() {
		int result;

		try {
			if (SystemUtils.IS_OS_LINUX) {
				// Same parsing as getAvailableSystemMemoryKB, but on the first line of
				// /proc/meminfo.
				StringList lines = new StringList(FileUtils.readLines(new File("/proc/meminfo")));
				String[] fields = lines.get(0).split(" ");
				result = Integer.parseInt(fields[fields.length - 2]);
			} else {
				OperatingSystemMXBean osBean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
				long physicalMemorySize = osBean.getTotalPhysicalMemorySize();
				logger.debug("physicalMemorySize=" + physicalMemorySize);
				result = (int) (physicalMemorySize / 1024);
			}
		} catch (IOException exception) {
			exception.printStackTrace();
			result = 0;
		}

		return result;
	}

	public static boolean is32bits() {
		boolean result;

		// Reads the JVM data model property. When the JVM does not set it, 32 bits is assumed, and
		// a value such as 64 gives false. The answer describes the running JVM, which can differ
		// from the machine's hardware.
		String property = System.getProperty("sun.arch.data.model");
		if (property == null) {
			result = true;
		} else if (property.contains("32")) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}
}

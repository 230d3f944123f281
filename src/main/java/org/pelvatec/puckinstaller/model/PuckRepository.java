/*
 * Locates and fetches the installer's archives. It lists available packages from a local folder, a
 * catalog web page or another web page, resolves download URLs, copies archives from a URL or a
 * local path, and unpacks them. Two kinds of repository go through the same methods. Catalog
 * repositories are recognised by a host marker in the path, and their file names are looked up as
 * link text to find the real href. Plain repositories simply have the file name appended to the
 * path. Pages are decoded as UTF-8 and turned into one string before regular expressions scan
 * them.
 */
package org.pelvatec.puckinstaller.model;

import fr.devinsy.util.strings.StringList;
import fr.devinsy.util.strings.StringSet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.tools.ant.taskdefs.Expand;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.pelvatec.puckinstaller.model.InstallCriteria.OperatingSystem;

public class PuckRepository {
	private static final Logger logger = LoggerFactory.getLogger(PuckRepository.class);

	public static final String DEFAULT_CHARSET_NAME = "UTF-8";

	/**
	 * buildJreHome derives install folder names from these names by replacing .zip, so changing a
	 * name also changes where the JRE is expected.
	 */
	public static final String GNULINUX_32_JRE_FILENAME = "jre-6u45-linux-i586.zip";
	public static final String GNULINUX_64_JRE_FILENAME = "jre-6u45-linux-x64.zip";
	public static final String MSWINDOWS_32_JRE_FILENAME = "jre-6u45-msw-i586.zip";
	public static final String MSWINDOWS_64_JRE_FILENAME = "jre-6u45-msw-x64.zip";
	public static final String MACOSX_32_JRE_FILENAME = "jre-6uxx-osx-i386.zip";
	public static final String MACOSX_64_JRE_FILENAME = "jre-6uxx-osx-amd64.zip";

	/**
	 * Download the JRE corresponding the operating system and return the
	 * downloaded file.
	 * 
	 * @param repository
	 * @param operatingSystem
	 * @param targetDirectory
	 * @return
	 * @throws IOException
	 * @throws MalformedURLException
	 */
	public static File downloadJre(final String repository, final OperatingSystem operatingSystem,
			final File targetDirectory) throws IOException, MalformedURLException {
		File result;

		String jreFileName = getJreFileName(operatingSystem);

		String sourceURL;
		File targetFile;
		// Catalog repositories need a lookup of the real link. Plain repositories are expected to
		// end with a separator, which the InstallCriteria setters ensure.
		if (repository.contains("catalog.example")) {
			sourceURL = getKintipFileURL(repository, jreFileName);
			targetFile = new File(targetDirectory, jreFileName);
		} else {
			sourceURL = repository + jreFileName;
			targetFile = new File(targetDirectory, jreFileName);
		}

		result = PuckRepository.download(sourceURL, targetFile);

		return result;
	}

	/**
	 * Download the puck package and return the downloaded file.
	 * 
	 * @param repository
	 * @param packageName
	 * @param targetDirectory
	 * @return
	 * @throws IOException
	 * @throws MalformedURLException
	 */
	public static File downloadPuckPackage(final String repository, final String packageName, final File targetDirectory)
			throws IOException, MalformedURLException {
		File result;

		String sourceURL;
		File targetFile;
		if (repository.contains("catalog.example")) {
			// For a catalog, the link whose text is the bare package name is found and .zip is
			// added to its URL. The local file name is lower-cased with underscores turned into
			// hyphens, e.g. Puck_2.1.0 becomes puck-2.1.0.zip; plain repositories keep the name as
			// given.
			sourceURL = PuckRepository.getKintipFileURL(repository, packageName) + ".zip";
			targetFile = new File(targetDirectory, packageName.toLowerCase().replace("_", "-") + ".zip");
		} else {
			sourceURL = repository + packageName + ".zip";
			targetFile = new File(targetDirectory, packageName + ".zip");
		}

		logger.debug("[source={}]", sourceURL);
		logger.debug("[target={}]", targetFile);
		result = PuckRepository.download(sourceURL, targetFile);

		return result;
	}

	/**
	 * Download the source archive URL into the target file.
	 * 
	 * @param source
	 * @param target
	 * @throws IOException
	 * @throws MalformedURLException
	 */
	public static File download(final String source, final File target) throws MalformedURLException, IOException {
		File result;

		// Any earlier copy is removed first; a failed delete is ignored, and the copy below
		// overwrites the file anyway.
		target.delete();

		// Anything starting with http is fetched as a URL, https included; any other string is
		// treated as a local file path.
		if (source.startsWith("http")) {
			FileUtils.copyURLToFile(new URL(source), target);
		} else {
			FileUtils.copyFile(new File(source), target);
		}

		result = target;

		return result;
	}

	/**
	 * Return the Jre filename for a specific operating system.
	 * 
	 * @param operatingSystem
	 * @return
	 */
	public static String getJreFileName(final OperatingSystem operatingSystem) {
		String result;

		// A null operating system throws NullPointerException when switched on; the default branch
		// is not reached by any of the six enum values.
		switch (operatingSystem) {
			case GNULinux_32:
				result = PuckRepository.GNULINUX_32_JRE_FILENAME;
				break;
			case GNULinux_64:
				result = PuckRepository.GNULINUX_64_JRE_FILENAME;
				break;
			case MSWindows_32:
				result = PuckRepository.MSWINDOWS_32_JRE_FILENAME;
				break;
			case MSWindows_64:
				result = PuckRepository.MSWINDOWS_64_JRE_FILENAME;
				break;
			case OSX_32:
				result = PuckRepository.MACOSX_32_JRE_FILENAME;
				break;
			case OSX_64:
				result = PuckRepository.MACOSX_64_JRE_FILENAME;
				break;

			default:
				result = null;
				break;
		}

		return result;
	}

	/**
	 * Return the file URL of the passed filename from the Kintip catalog.
	 * <p>
	 * Here, it is possible to give "puck-022" without tail instead of
	 * "puck-022.zip".
	 * 
	 * @param catalogURL
	 * @param filename
	 * @return
	 * @throws IOException
	 */
	public static String getKintipFileURL(final String catalogURL, final String filename) throws IOException {
		String result;

		URL url = new URL(catalogURL);
		URLConnection connection = url.openConnection();
		// Connect and read timeouts of 15000 ms keep an unreachable catalog from blocking
		// indefinitely.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);

		byte[] catalog = IOUtils.toByteArray(connection);
		logger.info("Kintip catalog size=" + catalog.length);
		StringList body = toStringList(catalog, DEFAULT_CHARSET_NAME);
		String text = body.toString();

		// filename goes into the pattern as it stands, so its dots match any character. The
		// pattern looks for an anchor whose text, apart from surrounding whitespace, is filename,
		// e.g. <a href="/f/123">puck-2.1.0</a> gives the first such href, /f/123, prefixed with
		// the catalog host.
		Matcher matcher = Pattern.compile("<a\\s+href=\"([^\"]+)\"[^>]*>\\s*" + filename + "\\s*<").matcher(text);

		if (matcher.find()) {
			logger.debug(matcher.groupCount() + " " + matcher.group(1));
			result = "http://catalog.example" + matcher.group(1);
			logger.debug("result=" + result);
		} else {
			logger.debug("File [" + filename + "] not match.");
			// A missing entry becomes an IOException, which the download methods pass on to their
			// callers.
			throw new IOException("Filename not match.");
		}

		return result;
	}

	public static StringList loadPackages(final String repositoryPath) {
		StringList result;

		logger.debug("repositoryPath=" + repositoryPath);
		URLConnection connection = null;
		try {
			// Blank paths give an empty list. Paths starting with / are read as local folders,
			// catalog paths are scanned by link text, and any other path is read as a web page and
			// searched for archive names.
			if (StringUtils.isBlank(repositoryPath)) {
				result = new StringList();
			} else if (repositoryPath.startsWith("/")) {
				result = new StringList();
				File repositoryDirectory = new File(repositoryPath);
				File[] files = repositoryDirectory.listFiles();
				// listFiles returns null when the path is not a readable directory; the
				// FileNotFoundException thrown here is caught below and ends as an empty list.
				if (files == null) {
					throw new FileNotFoundException(repositoryPath);
				}
				for (File file : files) {
					// Names like puck-2.1.10beta.zip qualify (up to three digits per number and up
					// to nine word characters of suffix) and are listed as puck-2.1.10beta.
					if ((file.isFile()) && (file.getName().matches("puck-\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\w{0,9}\\.zip"))) {
						result.add(FilenameUtils.removeExtension(file.getName()));
					}
				}
			} else if (repositoryPath.contains("catalog.example/")) {
				URL url = new URL(repositoryPath);
				connection = url.openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);

				byte[] catalog = IOUtils.toByteArray(connection);
				logger.info("Kintip catalog size=" + catalog.length);
				StringList body = toStringList(catalog, DEFAULT_CHARSET_NAME);
				String text = body.toString();

				// Catalog entries are matched on link text, which may start with Puck or puck and
				// use - or _, so names can differ in case from plain repositories; the StringSet
				// drops duplicate links.
				Matcher matcher = Pattern.compile("<a\\s+href=[^>]+>([Pp]uck[-_]\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\w{0,9})<")
						.matcher(text);

				StringSet packagesSet = new StringSet();
				while (matcher.find()) {
					logger.debug(matcher.groupCount() + " " + matcher.group(1));
					packagesSet.add(matcher.group(1));
				}
				result = packagesSet.toStringList();
				logger.debug("result=" + result.toStringWithCommas());
			} else {
				URL url = new URL(repositoryPath);
				connection = url.openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);

				byte[] catalog = IOUtils.toByteArray(connection);
				logger.info("Kinsources catalog size=" + catalog.length);
				StringList body = toStringList(catalog, DEFAULT_CHARSET_NAME);
				String text = body.toString();

				// Any occurrence of an archive name in the page counts, whether or not it is a
				// link; each is stored without .zip, and duplicates collapse in the set.
				Matcher matcher = Pattern.compile("(puck-\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\w{0,9}\\.zip)").matcher(text);

				StringSet packagesSet = new StringSet();
				while (matcher.find()) {
					logger.debug(matcher.group(0));
					packagesSet.add(FilenameUtils.removeExtension(matcher.group(0)));
				}
				result = packagesSet.toStringList();
				logger.debug("result=" + result.toStringWithCommas());
			}

		} catch (MalformedURLException exception) {
			// Each failure ends as an empty list after the stack trace is printed, so an
			// unreachable repository looks the same as one with no packages.
			exception.printStackTrace();
			result = new StringList();
		} catch (FileNotFoundException exception) {
			exception.printStackTrace();
			result = new StringList();
		} catch (IOException exception) {
			exception.printStackTrace();
			result = new StringList();
		} finally {

			// Runs on every path. connection stays null for blank and local paths, and
			// IOUtils.close tolerates that.
			IOUtils.close(connection);
		}

		return result;
	}

	/**
	 * Return the string list for the bytes.
	 * 
	 * @param bytes
	 * @param charsetName
	 * @return
	 * @throws IOException
	 */
	public static StringList toStringList(final byte[] bytes, final String charsetName) throws IOException {
		return toStringList(new ByteArrayInputStream(bytes), charsetName);
	}

	/**
	 * Return the string list for the stream.
	 * 
	 * @param stream
	 * @param charsetName
	 * @return
	 * @throws IOException
	 */
	public static StringList toStringList(final InputStream stream, final String charsetName) throws IOException {
		StringList result;

		BufferedReader reader = null;
		try {
			// readLine strips line terminators, so the list holds bare lines. The reader, and with
			// it the stream, is closed even when decoding throws.
			reader = new BufferedReader(new InputStreamReader(stream, charsetName));

			boolean end = false;
			result = new StringList();
			while (!end) {
				String line = reader.readLine();
				if (line == null) {
					end = true;
				} else {
					result.append(line);
				}
			}
		} finally {
			IOUtils.closeQuietly(reader);
		}

		return result;
	}

	/**
	 * Unzip the archive in the provided target location.
	 * 
	 * @param archive
	 * @param targetLocation
	 */
	public static void unzip(final File archive, final File targetLocation) {
		// Extraction is handed to Ant's Expand task, which is configured directly here rather than
		// through a build file.
		Expand expander = new Expand();
		expander.setSrc(archive);
		expander.setDest(targetLocation);
		expander.execute();
	}
}

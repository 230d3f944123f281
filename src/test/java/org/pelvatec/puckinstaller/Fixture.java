/*
 * Gives the tests shared helpers: a loopback HTTP server, Puck and JRE zip repositories,
 * reflective access to private Swing fields, polling, and runners for the Swing event thread. The
 * static block runs once, when the class is first initialized by a call to one of its methods or a
 * read of SERVER; reading NONE does not trigger it, because NONE is a compile-time constant that
 * the compiler inlines. Besides starting the server, the block routes the JVM's HTTP proxy to that
 * server and moves user.home into a new temporary folder. The server maps each request path
 * straight to a local file, so any host reached through the proxy serves the same files.
 */
package org.pelvatec.puckinstaller;

import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.IOUtils;
import org.pelvatec.puckinstaller.views.settings.SettingsPanel;

/**
 * Test helpers: a loopback HTTP server that serves files by their absolute path (and stands as the
 * proxy for catalog.example), user.home in a temporary folder, repositories made of zips.
 */
public class Fixture {
	/**
	 * Item text of the JRE repository choice that bundles no JRE; InstallingPanelTest expects no
	 * JRE folder and a launcher that calls plain java when it is chosen.
	 */
	public static final String NONE = "None (use the default system JVM)";

	/**
	 * Base URL of the loopback server, with no trailing slash, so appending an absolute path such
	 * as /tmp/repo gives the URL that serves that folder.
	 */
	public static final String SERVER;

	static {
		try {
			// Port 0 lets the system pick a free port, and a backlog of 0 asks for the system
			// default.
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				// The request path is read as an absolute local path, so GET
				// /tmp/repo/puck-1.2.9.zip returns that file whatever host the URL named.
				File file = new File(exchange.getRequestURI().getPath());
				byte[] body = null;
				// A folder answers with one anchor per entry, its href relative to the folder;
				// SettingsPanelTest expects this page to list the same packages as the folder
				// itself.
				if (file.isDirectory()) {
					StringBuilder page = new StringBuilder();
					for (String name : file.list()) {
						page.append("<a href=\"").append(name).append("\">").append(name).append("</a>\n");
					}
					body = page.toString().getBytes(StandardCharsets.UTF_8);
				} else if (file.isFile()) {
					body = Files.readAllBytes(file.toPath());
				}
				// A missing path gets 404 with length -1, which means no body; otherwise the
				// answer is 200 with the exact byte count.
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) {
					exchange.getResponseBody().write(body);
				}
				// Closing the exchange ends the response, so the client stops waiting for more
				// data.
				exchange.close();
			});
			server.start();
			SERVER = "http://127.0.0.1:" + server.getAddress().getPort();
			// Sends http URLs through this server, so a host such as catalog.example reaches the
			// local files without any name lookup.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
			// Writes that go under the home folder, such as the desktop entry that
			// InstallingPanelTest reads, land in this temporary folder.
			System.setProperty("user.home", Files.createTempDirectory("home").toString());
		} catch (IOException exception) {
			// A failing setup surfaces as an initialization error on the first use of Fixture.
			throw new ExceptionInInitializerError(exception);
		}
	}

	/** The Puck package that the test zips hold: it prints its JVM arguments and its own. */
	public static class Puck {
		/**
		 * Printing the JVM options next to the arguments lets a test check both what a launcher
		 * passed to java and what it forwarded, for example [-Xms368m, -Xmx512m] [one, two words].
		 */
		public static void main(final String[] args) {
			System.out.println(ManagementFactory.getRuntimeMXBean().getInputArguments() + " " + Arrays.toString(args));
		}
	}

	/**
	 * Writes a zip holding one entry, replacing the target file; the stream is closed even when a
	 * write fails.
	 */
	public static void zip(final File target, final String entry, final byte[] content) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(content);
		}
	}

	/** Write puck-X.Y.Z.zip packages holding puck-X.Y.Z/puck.jar into the folder, and return it. */
	public static File repository(final File folder, final String... packages) throws IOException {
		// The manifest names Puck as the main class, so java -jar puck.jar runs it.
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Puck.class.getName());
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		try (JarOutputStream out = new JarOutputStream(jar, manifest);
				InputStream puck = Puck.class.getResourceAsStream("Fixture$Puck.class")) {
			// The entry path mirrors the binary name,
			// org/pelvatec/puckinstaller/Fixture$Puck.class, which the class loader looks up.
			out.putNextEntry(new ZipEntry(Puck.class.getName().replace('.', '/') + ".class"));
			IOUtils.copy(puck, out);
		}
		// The jar is built once in memory and copied into every package; mkdirs accepts a folder
		// that is new or already there.
		folder.mkdirs();
		for (String name : packages) {
			zip(new File(folder, name + ".zip"), name + "/puck.jar", jar.toByteArray());
		}
		return folder;
	}

	/** Write the GNU/Linux 64 bits JRE zip, whose bin/java runs this machine's java. */
	public static File jreRepository(final File folder) throws IOException {
		folder.mkdirs();
		// The script passes all of its arguments on to this machine's java, so a launcher that
		// points at the unpacked JRE still runs.
		String java = "#!/bin/sh\nexec \"" + System.getProperty("java.home") + "/bin/java\" \"$@\"\n";
		zip(new File(folder, "jre-6u45-linux-x64.zip"), "jre-6u45-linux-x64/bin/java", java.getBytes(StandardCharsets.UTF_8));
		return folder;
	}

	/** Fill the Settings page for an install on GNU/Linux 64 bits with 512 MB. */
	public static void fill(final SettingsPanel settings, final String repository, final String jreRepository,
			final String target) throws ReflectiveOperationException {
		// The fields are set by name through reflection, so renaming these private fields in
		// SettingsPanel breaks every test that fills the page.
		Fixture.<JComboBox<?>> field(settings, "cmbxPuckRepository").setSelectedItem(repository);
		Fixture.<JComboBox<?>> field(settings, "cmbxJreRepository").setSelectedItem(jreRepository);
		Fixture.<JTextField> field(settings, "txtfldInstallDirectory").setText(target);
		// Index 1 of the operating system list stands for GNU/Linux 64 bits, the choice whose JRE
		// folder jre-6u45-linux-x64 the tests expect.
		Fixture.<JComboBox<?>> field(settings, "cmbxOperatingSystem").setSelectedIndex(1);
		Fixture.<JSpinner> field(settings, "spnrMemory").setValue(512);
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(final Object owner, final String name) throws ReflectiveOperationException {
		// getDeclaredField sees only the fields declared on the object's own class, not inherited
		// ones; an unknown name throws NoSuchFieldException.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		// The unchecked cast takes its type from the caller's type argument, so a wrong type fails
		// with ClassCastException where the value is used.
		return (T) field.get(owner);
	}

	public static <T> T waitFor(final Callable<T> value) throws Exception {
		T result = null;
		// Sleeps first, then polls every 100 ms, up to 300 times or about 30 seconds, until the
		// value is neither null nor FALSE; on timeout it returns the last value, so callers assert
		// on it.
		for (int tries = 0; (tries < 300) && ((result == null) || Boolean.FALSE.equals(result)); tries++) {
			Thread.sleep(100);
			result = value.call();
		}
		return result;
	}

	public interface Action {
		void run() throws Exception;
	}

	/** Run the action on the Swing event thread, and wait for it unless it is later. */
	public static void onEdt(final boolean later, final Action action) throws Exception {
		Runnable runnable = () -> {
			try {
				action.run();
			} catch (Exception exception) {
				// Checked exceptions are wrapped because a Runnable can't throw them; with
				// invokeAndWait the wrapper reaches the caller inside an
				// InvocationTargetException, while with invokeLater it reaches only the event
				// thread.
				throw new IllegalStateException(exception);
			}
		};
		if (later) {
			SwingUtilities.invokeLater(runnable);
		} else {
			SwingUtilities.invokeAndWait(runnable);
		}
	}

	/** Wait for the modal message dialog, close it and return its message. */
	public static Object closeDialog() throws Exception {
		// Takes the first showing JDialog among all windows, waiting up to the waitFor limit.
		JDialog dialog = waitFor(() -> (JDialog) Arrays.stream(Window.getWindows())
				.filter(window -> (window instanceof JDialog) && window.isShowing()).findFirst().orElse(null));
		// Expects the JOptionPane as the first component of the content pane, which is where
		// JOptionPane's own dialogs place it.
		Object result = ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage();
		// Disposing closes the modal dialog, so the event-thread call that opened it can return.
		dialog.dispose();
		return result;
	}
}

/*
 * Drives the real installer window through its Next, Back and Finish buttons, starting it with
 * PuckInstaller.main and finding it among the showing frames. The buttons and the current page are
 * read from the window's private fields by name, and each click runs on the Swing event thread and
 * is waited for. An install goes on after the click that starts it returns, so tests poll with
 * Fixture.waitFor until a button changes state.
 */
package org.pelvatec.puckinstaller.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelvatec.puckinstaller.Fixture;
import org.pelvatec.puckinstaller.PuckInstaller;
import org.pelvatec.puckinstaller.views.settings.SettingsPanel;

public class PuckInstallerWindowTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set by start; every test must call start, because dispose uses this field afterwards.
	 */
	private PuckInstallerWindow window;

	@After
	public void dispose() throws Exception {
		// Disposing the frame hides it, so the next test's search finds only its own window.
		SwingUtilities.invokeAndWait(() -> this.window.dispose());
	}

	private void start() throws Exception {
		Fixture.SERVER.length(); // the proxy and user.home in place first
		PuckInstaller.main(new String[0]);
		// Waits until a PuckInstallerWindow is showing, because main only queues the window's
		// creation on the event thread.
		this.window = Fixture.waitFor(() -> (PuckInstallerWindow) Arrays.stream(Frame.getFrames())
				.filter(frame -> (frame instanceof PuckInstallerWindow) && frame.isShowing()).findFirst().orElse(null));
	}

	private JButton button(final String name) throws Exception {
		return Fixture.field(this.window, name);
	}

	private Component page() throws Exception {
		// The page on show is whatever the window holds in centerPanel, and tests check its type.
		return Fixture.field(this.window, "centerPanel");
	}

	private void click(final String name) throws Exception {
		// invokeAndWait returns only after the click's handler has finished, so the page and
		// buttons can be checked right after it.
		Fixture.onEdt(false, () -> button(name).doClick());
	}

	/** Show the Settings page and fill it for an install from the repository into the target. */
	private SettingsPanel settings(final String repository, final String target) throws Exception {
		click("btnNext");
		SettingsPanel result = (SettingsPanel) page();
		// The panel is filled on the event thread because it is showing; the JRE choice is none,
		// so no JRE is downloaded.
		Fixture.onEdt(false, () -> Fixture.fill(result, repository, Fixture.NONE, target));
		return result;
	}

	@Test
	public void startsOnWelcomePage() throws Exception {
		start();
		assertEquals("PUCKInstaller 1.0.0", this.window.getTitle());
		// The second component of WelcomePanel holds the welcome text, with the repository link in
		// it.
		JEditorPane welcome = (JEditorPane) ((WelcomePanel) page()).getComponent(1);
		assertTrue(welcome.getText().contains("href=\"http://www.repository.example/Puck/Repository/\""));
		// The version label is the fourth component of the button bar, the container that holds
		// btnNext.
		assertEquals("Version 1.0.0", ((JLabel) button("btnNext").getParent().getComponent(3)).getText());
		assertFalse(button("btnBack").isEnabled());
		assertFalse(button("btnFinish").isEnabled());
	}

	@Test
	public void nextShowsSettingsAndBackReturns() throws Exception {
		start();
		click("btnNext");
		assertTrue(page() instanceof SettingsPanel);
		// On the Settings page, Next reads Install and Back becomes enabled.
		assertEquals("Install", button("btnNext").getText());
		assertTrue(button("btnBack").isEnabled());

		click("btnBack");
		assertTrue(page() instanceof WelcomePanel);
		assertEquals("Next", button("btnNext").getText());
	}

	@Test
	public void installChecksTheSettings() throws Exception {
		String repository = Fixture.repository(this.folder.newFolder("repo"), "puck-1.2.9").getAbsolutePath();
		String empty = this.folder.newFolder("empty").getAbsolutePath();
		start();
		// Each case gives a repository, an install directory and the expected message: an empty
		// repository, a blank directory and a repository with no package.
		String[][] cases = { { "", "/tmp/PuckBin", "Puck repository is required." },
				{ repository, " ", "Install directory is required." }, { empty, "/tmp/PuckBin", "Missing Puck package selection." } };
		for (String[] check : cases) {
			SettingsPanel settings = settings(check[0], check[1]);
			// Clicked without waiting, because the modal message dialog blocks the event-thread
			// call until closeDialog disposes of it.
			Fixture.onEdt(true, () -> button("btnNext").doClick());
			assertEquals(check[2], Fixture.closeDialog());
			// Running an empty task and waiting for it lets the click's handler finish before the
			// page is checked.
			Fixture.onEdt(false, () -> { });
			assertSame(settings, page());
			assertEquals("Install", button("btnNext").getText());
			// Going back to the welcome page lets the next case start again from Next.
			click("btnBack");
		}
	}

	@Test
	public void failedInstallEnablesBack() throws Exception {
		File repository = Fixture.repository(this.folder.newFolder("repo"), "puck-1.2.9");
		start();
		settings(repository.getAbsolutePath(), this.folder.getRoot() + "/PuckBin");
		// The package is deleted after the settings have listed it, so the install can't find it.
		new File(repository, "puck-1.2.9.zip").delete();
		click("btnNext");

		// After a failure Back becomes enabled, Next stays disabled and the console shows the
		// error.
		assertTrue(Fixture.waitFor(() -> button("btnBack").isEnabled()));
		assertTrue(Fixture.<JTextArea> field(page(), "txtrConsole").getText().contains("Sorry, error detected"));
		assertFalse(button("btnNext").isEnabled());
	}

	@Test
	public void nextAfterInstallShowsInstalledPage() throws Exception {
		File repository = Fixture.repository(this.folder.newFolder("repo"), "puck-1.2.9");
		File target = new File(this.folder.getRoot(), "PuckBin");
		start();
		settings(repository.getAbsolutePath(), target.getAbsolutePath());
		click("btnNext");

		// Next becomes enabled once the install finishes, and clicking it then shows the
		// InstalledPanel.
		assertTrue(Fixture.waitFor(() -> button("btnNext").isEnabled()));
		click("btnNext");
		assertTrue(page() instanceof InstalledPanel);
		// Component 2 of InstalledPanel is its message area, added after the title and the west
		// strut.
		assertTrue(((JTextArea) ((InstalledPanel) page()).getComponent(2)).getText().contains(target.getAbsolutePath()));
		assertTrue(button("btnFinish").isEnabled());
		assertFalse(button("btnNext").isEnabled());
		assertFalse(button("btnBack").isEnabled());
	}
}

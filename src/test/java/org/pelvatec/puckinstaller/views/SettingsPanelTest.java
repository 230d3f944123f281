/*
 * Checks how SettingsPanel lists Puck packages from a repository and turns its fields into
 * InstallCriteria. The fields are set by reflection without showing the panel.
 */
package org.pelvatec.puckinstaller.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pelvatec.puckinstaller.Fixture;
import org.pelvatec.puckinstaller.model.InstallCriteria;
import org.pelvatec.puckinstaller.model.InstallCriteria.OperatingSystem;
import org.pelvatec.puckinstaller.views.settings.SettingsPanel;

public class SettingsPanelTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Setting the repository item refills the package list at once; the first package must also be
	 * the selection, or nothing when the list is empty.
	 */
	private static List<Object> packagesOf(final String repository) throws Exception {
		SettingsPanel panel = new SettingsPanel();
		Fixture.<JComboBox<?>> field(panel, "cmbxPuckRepository").setSelectedItem(repository);
		JComboBox<?> packages = Fixture.field(panel, "cmbxPuckPackage");
		List<Object> result = new ArrayList<Object>();
		for (int index = 0; index < packages.getItemCount(); index++) {
			result.add(packages.getItemAt(index));
		}
		assertEquals(result.isEmpty() ? null : result.get(0), packages.getSelectedItem());
		return result;
	}

	@Test
	public void listsPackagesGreatestFirst() throws Exception {
		// Three versions that sort wrongly as text, plus a zip not named puck, which must be left
		// out.
		File repository = Fixture.repository(this.folder.newFolder("repo"), "puck-1.2.9", "puck-1.2.10", "puck-1.10.0");
		FileUtils.write(new File(repository, "notes-1.0.0.zip"), "", StandardCharsets.UTF_8);
		List<Object> expected = Arrays.asList("puck-1.10.0", "puck-1.2.10", "puck-1.2.9");

		assertEquals(expected, packagesOf(repository.getAbsolutePath()));
		// The same folder over HTTP, with a trailing slash, gives the same list from the server's
		// link page.
		assertEquals(expected, packagesOf(Fixture.SERVER + repository.getAbsolutePath() + "/"));

		File catalog = this.folder.newFile("catalog.html");
		// Names on a catalog page come from the anchor text, not the href; the JRE zip is not
		// listed, and the names sort greatest first.
		FileUtils.write(catalog, "<a href=\"/files/1\">Puck_2.1.4</a> <a href=\"/files/2\">Puck_2.1.5</a>"
				+ " <a href=\"/files/3\">jre-6u45-linux-x64.zip</a>", StandardCharsets.UTF_8);
		assertEquals(Arrays.asList("Puck_2.1.5", "Puck_2.1.4"), packagesOf("http://catalog.example" + catalog.getAbsolutePath()));
	}

	@Test
	public void emptyOrUnreachableRepositoryListsNothing() throws Exception {
		// An empty folder, a missing folder, port 1 on loopback and a page that answers 404 each
		// give an empty list rather than an error.
		assertEquals(Arrays.asList(), packagesOf(this.folder.newFolder("empty").getAbsolutePath()));
		assertEquals(Arrays.asList(), packagesOf(new File(this.folder.getRoot(), "missing").getAbsolutePath()));
		assertEquals(Arrays.asList(), packagesOf("http://127.0.0.1:1/repository/"));
		assertEquals(Arrays.asList(), packagesOf("http://catalog.example/missing/page"));
	}

	@Test
	public void readsTheSettingsIntoCriteria() throws Exception {
		File repository = Fixture.repository(this.folder.newFolder("repo"), "puck-1.2.9");
		SettingsPanel panel = new SettingsPanel();
		Fixture.<JComboBox<?>> field(panel, "cmbxPuckRepository").setSelectedItem(repository.getAbsolutePath());
		Fixture.<JComboBox<?>> field(panel, "cmbxJreRepository").setSelectedItem(Fixture.SERVER + "/jre");
		Fixture.<JTextField> field(panel, "txtfldInstallDirectory").setText("/opt/PuckBin/");
		Fixture.<JComboBox<?>> field(panel, "cmbxOperatingSystem").setSelectedIndex(3);
		Fixture.<JSpinner> field(panel, "spnrMemory").setValue(2048);

		InstallCriteria criteria = panel.getCriteria();
		// The local repository gains the platform separator, the URL gains a '/', the install
		// directory loses its trailing '/', and index 3 is MS Windows 64 bits.
		assertEquals(repository.getAbsolutePath() + File.separator, criteria.getPuckRepository());
		assertEquals("puck-1.2.9", criteria.getPuckPackage());
		assertEquals(Fixture.SERVER + "/jre/", criteria.getJreRepository());
		assertEquals(new File("/opt/PuckBin"), criteria.getInstallDirectory());
		assertEquals(OperatingSystem.MSWindows_64, criteria.getOperatingSystem());
		assertEquals(2048, criteria.getMemory());

		// Index 2 of the JRE repository list gives a null JRE repository.
		Fixture.<JComboBox<?>> field(panel, "cmbxJreRepository").setSelectedIndex(2);
		assertNull(panel.getCriteria().getJreRepository());
	}
}

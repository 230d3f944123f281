/*
 * Builds the installer's settings form in two titled sections: Source covers the Puck repository,
 * package and JRE repository, and Target covers the install directory, operating system and
 * memory. The constructor lays out the widgets and wires their buttons, then calls
 * setDefaultSetting to fill the initial values, mostly by clicking the Default and Auto buttons.
 * Selecting a Puck repository reloads the package list through updatePuckPackages. getCriteria
 * snapshots the current widget values into a new InstallCriteria each time it is called.
 */
package org.pelvatec.puckinstaller.views.settings;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import fr.devinsy.util.strings.StringList;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Collections;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DefaultEditor;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.pelvatec.puckinstaller.model.InstallCriteria;
import org.pelvatec.puckinstaller.model.InstallCriteria.OperatingSystem;
import org.pelvatec.puckinstaller.model.NormalizedPuckPackageComparator;
import org.pelvatec.puckinstaller.model.PuckInstallerManager;
import org.pelvatec.puckinstaller.model.PuckRepository;

public class SettingsPanel extends JPanel
{
	private static final long serialVersionUID = 6813353627595391145L;
	private static final Logger logger = LoggerFactory.getLogger(SettingsPanel.class);

	private JTextField txtfldInstallDirectory;
	private JSpinner spnrFreeMemory;
	private JSpinner spnrMemory;
	/**
	 * The item order of this combo must match InstallCriteria.OperatingSystem, because getCriteria
	 * maps the selected index straight to values()[index].
	 */
	private JComboBox cmbxOperatingSystem;
	private JComboBox cmbxPuckPackage;
	private JButton btnDefaultPuckRepository;
	private JButton btnDefaultJreRepository;
	private JButton btnDefaultInstallDirectory;
	private JButton btnAutoOperatingSystem;
	private JButton btnDefaultMemory;
	private JSpinner spnrPhysicalMemory;
	private JComboBox cmbxPuckRepository;
	private JComboBox cmbxJreRepository;
	private JButton btnJRERepositorySelect;

	/**
	 * Create the panel.
	 */
	public SettingsPanel()
	{
		// The outer BorderLayout holds the title at the top, 20-pixel side struts, the two
		// sections stacked vertically in the centre, and a strut-only south panel.
		this.setLayout(new BorderLayout(0, 0));

		JLabel lblSettings = new JLabel("Settings");
		lblSettings.setFont(new Font("Dialog", Font.BOLD, 32));
		add(lblSettings, BorderLayout.NORTH);

		Box.Filler leftFiller = (Box.Filler) Box.createHorizontalStrut(20);
		add(leftFiller, BorderLayout.WEST);

		Box.Filler rightFiller = (Box.Filler) Box.createHorizontalStrut(20);
		add(rightFiller, BorderLayout.EAST);

		JPanel hcenterPanel = new JPanel();
		add(hcenterPanel, BorderLayout.CENTER);
		hcenterPanel.setLayout(new BoxLayout(hcenterPanel, BoxLayout.Y_AXIS));

		// Source settings.
		//
		JPanel sourcePanel = new JPanel();
		sourcePanel.setBorder(new TitledBorder(null, "Source", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		hcenterPanel.add(sourcePanel);
		// Odd-numbered columns and rows are gap specs, so widgets sit at columns 2, 4, 6 and 8
		// (label, field, "…" button, Default button). The constraint strings below read "column,
		// row".
		sourcePanel.setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("min(100dlu;default):grow"),
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC, }, new RowSpec[] {
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				RowSpec.decode("4dlu:grow"), }));

		JLabel lblPuckRepository = new JLabel("Puck repository:");
		sourcePanel.add(lblPuckRepository, "2, 2, right, default");

		// After each selection the caret is moved to the start of the editor's text, so a long URL
		// shows its beginning. The cast assumes the default editor component, which is a
		// JTextField.
		cmbxPuckRepository = new JComboBox() {
			private static final long serialVersionUID = 2954667544880878848L;

			@Override
			public void setSelectedItem(Object object)
			{
				super.setSelectedItem(object);
				((JTextField) this.getEditor().getEditorComponent()).setCaretPosition(0);
				SettingsPanel.logger.debug("selectedItem");
			}
		};
		cmbxPuckRepository.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event)
			{
				// Each change fires a DESELECTED event for the old item and a SELECTED event for
				// the new one. Filtering on SELECTED reloads the package list once per change.
				if (event.getStateChange() == ItemEvent.SELECTED)
				{
					SettingsPanel.logger.debug("itemStateChanged");
					updatePuckPackages();
				}
			}
		});

		sourcePanel.add(cmbxPuckRepository, "4, 2");
		cmbxPuckRepository.setModel(new DefaultComboBoxModel(new String[] {
				"http://downloads.example/index.php?option=com_jdownloads&view=category&catid=3",
				"http://mirror.example/Puck/Repository/" }));
		// Being editable lets the user type any repository location besides the two listed URLs
		// and the paths picked with the "…" button.
		cmbxPuckRepository.setEditable(true);

		{
			JButton puckRepositoryButton = new JButton("\u2026");
			puckRepositoryButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event)
				{
					// A null home leaves the dialog at its own default start location.
					File selectedFile = DirectorySelector.showSelectorDialog(SettingsPanel.this,
							"Puck Repository Selector", null);

					// The isDirectory check rejects both a cancelled dialog (null) and a returned
					// path that is not an existing folder.
					if ((selectedFile != null) && (selectedFile.isDirectory()))
					{
						cmbxPuckRepository.setSelectedItem(selectedFile.getAbsolutePath());
					}
				}
			});
			sourcePanel.add(puckRepositoryButton, "6, 2");
		}

		{
			btnDefaultPuckRepository = new JButton("Default");
			btnDefaultPuckRepository.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event)
				{
					// Index 0 is the first listed URL. Selecting it fires the item listener, and
					// so reloads the packages, only when it differs from the current selection.
					cmbxPuckRepository.setSelectedIndex(0);
				}
			});
			sourcePanel.add(btnDefaultPuckRepository, "8, 2");
		}

		JLabel lblPuckPackage = new JLabel("Puck package:");
		sourcePanel.add(lblPuckPackage, "2, 4, right, default");

		cmbxPuckPackage = new JComboBox<>();
		sourcePanel.add(cmbxPuckPackage, "4, 4, fill, default");

		JLabel lblJreRepository = new JLabel("JRE repository:");
		sourcePanel.add(lblJreRepository, "2, 6, right, default");

		{
			cmbxJreRepository = new JComboBox() {
				private static final long serialVersionUID = -8688011644070769286L;

				@Override
				public void setSelectedItem(Object object)
				{
					super.setSelectedItem(object);
					((JTextField) this.getEditor().getEditorComponent()).setCaretPosition(0);
					SettingsPanel.logger.debug("selectedItem");
				}
			};
			// The third entry is a sentinel: getCriteria treats any value starting with "None" as
			// no JRE repository. setDefaultSetting also selects it by index 2 on macOS.
			cmbxJreRepository.setModel(new DefaultComboBoxModel(new String[] {
					"http://downloads.example/index.php?option=com_jdownloads&view=category&catid=3",
					"http://mirror.example/Puck/Repository/",
					"None (use the default system JVM)" }));
			cmbxJreRepository.setEditable(true);
			sourcePanel.add(cmbxJreRepository, "4, 6, fill, default");
		}
		{
			btnJRERepositorySelect = new JButton("\u2026");
			btnJRERepositorySelect.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event)
				{
					File selectedFile = DirectorySelector.showSelectorDialog(SettingsPanel.this,
							"JRE Repository Selector", null);

					if ((selectedFile != null) && (selectedFile.isDirectory()))
					{
						cmbxJreRepository.setSelectedItem(selectedFile.getAbsolutePath());
					}
				}
			});
			sourcePanel.add(btnJRERepositorySelect, "6, 6");
		}

		btnDefaultJreRepository = new JButton("Default");
		btnDefaultJreRepository.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event)
			{
				cmbxJreRepository.setSelectedIndex(0);
			}
		});
		sourcePanel.add(btnDefaultJreRepository, "8, 6");

		// Target settings.
		//
		JPanel targetPanel = new JPanel();
		targetPanel.setBorder(new TitledBorder(null, "Target", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		hcenterPanel.add(targetPanel);
		targetPanel.setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"),
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC, }, new RowSpec[] {
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, }));

		JLabel lblInstallDirectory = new JLabel("Install directory:");
		targetPanel.add(lblInstallDirectory, "2, 2, right, default");

		txtfldInstallDirectory = new JTextField();
		targetPanel.add(txtfldInstallDirectory, "4, 2, fill, default");
		txtfldInstallDirectory.setColumns(10);

		{
			JButton installDirectoryButton = new JButton("\u2026");
			installDirectoryButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event)
				{
					File selectedFile = DirectorySelector.showSelectorDialog(SettingsPanel.this,
							"Install Directory Selector", null);

					if ((selectedFile != null) && (selectedFile.isDirectory()))
					{
						// The path is stored with a trailing separator, e.g. /opt/puck becomes
						// "/opt/puck/". java.io.File drops that separator again when getCriteria
						// builds the File.
						txtfldInstallDirectory.setText(selectedFile.getAbsolutePath() + File.separatorChar);
					}
				}
			});
			targetPanel.add(installDirectoryButton, "6, 2");
		}

		{
			btnDefaultInstallDirectory = new JButton("Default");
			btnDefaultInstallDirectory.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event)
				{
					txtfldInstallDirectory.setText(InstallCriteria.getDefaultInstallDirectory().getAbsolutePath()
							+ File.separatorChar);
				}
			});
			targetPanel.add(btnDefaultInstallDirectory, "8, 2");
		}

		JLabel lblOperatingSystem = new JLabel("Operating System:");
		targetPanel.add(lblOperatingSystem, "2, 4, right, default");

		cmbxOperatingSystem = new JComboBox<>();
		cmbxOperatingSystem.setModel(new DefaultComboBoxModel(new String[] {
				"GNU/Linux - 32bits (i586)",
				"GNU/Linux - 64bits (amd64)",
				"Microsoft Windows - 32 bits",
				"Microsoft Windows - 64 bits",
				"OS/X - 32bits (i586)",
				"OS/X - 64bits (amd64)" }));
		targetPanel.add(cmbxOperatingSystem, "4, 4, fill, default");

		{
			btnAutoOperatingSystem = new JButton("Auto");
			btnAutoOperatingSystem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// The combo index is chosen from the OS family and bitness, e.g. 64-bit
					// Windows gives index 3. On any other OS the current selection is left
					// unchanged.
					if (SystemUtils.IS_OS_LINUX)
					{
						if (PuckInstallerManager.is32bits())
						{
							cmbxOperatingSystem.setSelectedIndex(0);
						}
						else
						{
							cmbxOperatingSystem.setSelectedIndex(1);
						}
					}
					else if (SystemUtils.IS_OS_WINDOWS)
					{
						if (PuckInstallerManager.is32bits())
						{
							cmbxOperatingSystem.setSelectedIndex(2);
						}
						else
						{
							cmbxOperatingSystem.setSelectedIndex(3);
						}
					}
					else if (SystemUtils.IS_OS_MAC_OSX)
					{
						if (PuckInstallerManager.is32bits())
						{
							cmbxOperatingSystem.setSelectedIndex(4);
						}
						else
						{
							cmbxOperatingSystem.setSelectedIndex(5);
						}
					}
				}
			});
			targetPanel.add(btnAutoOperatingSystem, "8, 4");
		}

		JLabel lblPhysicalMemory = new JLabel("Physical memory:");
		targetPanel.add(lblPhysicalMemory, "2, 6, right, default");

		spnrPhysicalMemory = new JSpinner();
		// The physical and free memory spinners are disabled and only display values that
		// setDefaultSetting fills in MB.
		spnrPhysicalMemory.setEnabled(false);
		((DefaultEditor) spnrPhysicalMemory.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.RIGHT);
		targetPanel.add(spnrPhysicalMemory, "4, 6");

		JLabel lblPhysicalMemoryUnit = new JLabel("MB");
		targetPanel.add(lblPhysicalMemoryUnit, "6, 6");

		JLabel lblFreeMemory = new JLabel("Free memory:");
		targetPanel.add(lblFreeMemory, "2, 8, right, default");

		spnrFreeMemory = new JSpinner();
		spnrFreeMemory.setEnabled(false);
		((DefaultEditor) spnrFreeMemory.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.RIGHT);
		targetPanel.add(spnrFreeMemory, "4, 8");

		JLabel lblFreeMemoryUnit = new JLabel("MB");
		targetPanel.add(lblFreeMemoryUnit, "6, 8");

		JLabel lblMaximumMemory = new JLabel("Memory:");
		// Rows 9 and 10 are two consecutive gap rows, so the Memory row at 11 sits slightly apart
		// from the two read-only rows above.
		targetPanel.add(lblMaximumMemory, "2, 11, right, default");

		spnrMemory = new JSpinner();
		// The model starts at the default value, has a minimum of 480 MB, no upper bound (null)
		// and a step of 1. SpinnerNumberModel throws IllegalArgumentException if DEFAULT_MEMORY_MB
		// is below 480.
		spnrMemory.setModel(new SpinnerNumberModel(new Integer(InstallCriteria.DEFAULT_MEMORY_MB), new Integer(480), null, new Integer(1)));
		((DefaultEditor) spnrMemory.getEditor()).getTextField().setHorizontalAlignment(SwingConstants.RIGHT);

		targetPanel.add(spnrMemory, "4, 11");

		JLabel lblMemoryUnit = new JLabel("MB");
		targetPanel.add(lblMemoryUnit, "6, 11");

		{
			btnDefaultMemory = new JButton("Auto");
			btnDefaultMemory.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event)
				{
					spnrMemory.setValue(InstallCriteria.DEFAULT_MEMORY_MB);
				}
			});
			targetPanel.add(btnDefaultMemory, "8, 11");
		}
		Box.Filler vFiller = (Box.Filler) Box.createVerticalStrut(20);
		hcenterPanel.add(vFiller);

		JPanel southPanel = new JPanel();
		add(southPanel, BorderLayout.SOUTH);
		southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));

		Box.Filler filler = (Box.Filler) Box.createHorizontalStrut(20);
		southPanel.add(filler);

		Box.Filler hFiller = (Box.Filler) Box.createHorizontalStrut(20);
		southPanel.add(hFiller);

		// This must run last, because setDefaultSetting clicks buttons and sets spinners that are
		// only created above.
		this.setDefaultSetting();

	}

	public InstallCriteria getCriteria()
	{
		// A fresh criteria object is built on each call, so later edits in the form do not reach
		// one already returned.
		InstallCriteria criteria = new InstallCriteria();

		criteria.setPuckRepository((String) cmbxPuckRepository.getSelectedItem());
		criteria.setPuckPackage((String) cmbxPuckPackage.getSelectedItem());

		{
			// The JRE repository is normalised: blank text or the "None (use the default system
			// JVM)" entry both become null, and any other string is passed through as typed or
			// selected.
			String jreRepository = (String) cmbxJreRepository.getSelectedItem();
			if (!StringUtils.isBlank(jreRepository))
			{
				if (jreRepository.startsWith("None"))
				{
					criteria.setJreRepository(null);
				}
				else
				{
					criteria.setJreRepository(jreRepository);
				}
			}
			else
			{
				criteria.setJreRepository(null);
			}
		}

		// A blank install directory is passed on as null rather than as a File for the current
		// directory.
		if (StringUtils.isBlank(txtfldInstallDirectory.getText()))
		{
			criteria.setInstallDirectory(null);
		}
		else
		{
			criteria.setInstallDirectory(new File(txtfldInstallDirectory.getText()));
		}

		// The index maps directly to the enum constant, e.g. the third entry (index 2) becomes
		// OperatingSystem.values()[2]. Reordering either list silently changes the mapping.
		criteria.setOperatingSystem(OperatingSystem.values()[cmbxOperatingSystem.getSelectedIndex()]);

		// The spinner model holds Integer values, because it was built from Integer objects and is
		// set from the int constant.
		criteria.setMemory((Integer) spnrMemory.getValue());

		return criteria;
	}

	/**
	 * Fills every field with its starting value by reusing the Default and Auto button handlers,
	 * so the startup values and the button values come from the same code.
	 */
	private void setDefaultSetting()
	{
		// Update puck packages.
		updatePuckPackages();

		btnDefaultPuckRepository.doClick();
		btnDefaultJreRepository.doClick();
		btnDefaultInstallDirectory.doClick();
		// The system reports memory in KB, which is divided by 1024 for the MB display, e.g.
		// 8,388,608 KB shows as 8192 MB.
		spnrPhysicalMemory.setValue(PuckInstallerManager.getSystemPhysicalMemoryKB() / 1024);
		spnrFreeMemory.setValue(PuckInstallerManager.getAvailableSystemMemoryKB() / 1024);
		spnrMemory.setValue(InstallCriteria.DEFAULT_MEMORY_MB);
		btnAutoOperatingSystem.doClick();

		// On macOS the JRE repository is fixed to the "None" entry and its three controls are
		// disabled, so getCriteria always yields a null JRE repository there.
		if (SystemUtils.IS_OS_MAC_OSX)
		{
			cmbxJreRepository.setSelectedIndex(2);
			cmbxJreRepository.setEnabled(false);
			btnJRERepositorySelect.setEnabled(false);
			btnDefaultJreRepository.setEnabled(false);
		}
	}

	private void updatePuckPackages()
	{
		// The selected item may be a typed path or URL from the editable combo; it is passed
		// unchanged to PuckRepository.loadPackages.
		String repos = (String) cmbxPuckRepository.getSelectedItem();
		logger.debug("repos=" + repos);

		StringList packages = PuckRepository.loadPackages(repos);
		// The list is sorted with the normalised package comparator and then reversed, so the
		// entry the comparator ranks highest comes first.
		Collections.sort(packages, new NormalizedPuckPackageComparator());
		Collections.reverse(packages);

		// A new DefaultComboBoxModel selects its first element when it has any, so the top-ranked
		// package is preselected after every reload.
		cmbxPuckPackage.setModel(new DefaultComboBoxModel(packages.toArray()));
	}
}

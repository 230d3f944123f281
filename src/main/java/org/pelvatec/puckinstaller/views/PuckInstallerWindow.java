/*
 * Hosts a four-step install wizard in one frame, where the step field decides which panel is
 * centered and what each button does. Next moves from welcome to settings, then validates the
 * settings and starts the installation on a worker thread, and finally shows the finished panel.
 * Back only steps from settings to welcome, or from a failed install back to settings; Finish
 * opens the install directory and exits. The listeners cast centerPanel according to step, so step
 * and the shown panel must change together through setPanel.
 */
package org.pelvatec.puckinstaller.views;

import fr.devinsy.util.cmdexec.CmdExec;
import fr.devinsy.util.cmdexec.CmdExecException;
import fr.devinsy.util.strings.StringList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.pelvatec.puckinstaller.PuckInstallerException;
import org.pelvatec.puckinstaller.model.InstallCriteria;
import org.pelvatec.puckinstaller.util.BuildInformation;
import org.pelvatec.puckinstaller.views.settings.SettingsPanel;

/**
 * This class defines a PuckInstallerWindow.
 */
public class PuckInstallerWindow extends JFrame {
	final private static long serialVersionUID = 5526792729445990591L;
	final private static Logger logger = LoggerFactory.getLogger(PuckInstallerWindow.class);

	/**
	 * Current wizard position, read by all three button listeners; after construction only those
	 * listeners change it.
	 */
	private Step step;
	/**
	 * Filled from the settings panel when Next is pressed on SETTINGS, then reused by the
	 * installing and installed panels and by Finish.
	 */
	private InstallCriteria criteria;
	private JPanel contentPane;
	private JButton btnFinish;
	private JButton btnBack;
	private JButton btnNext;
	/**
	 * The component currently in CENTER; its concrete type follows step, and the casts in the Next
	 * listener depend on that.
	 */
	private Component centerPanel;

	/**
	 * Create the frame.
	 */
	public PuckInstallerWindow() {
		this.step = Step.WELCOME;

		setIconImage(
				Toolkit.getDefaultToolkit().getImage(PuckInstallerWindow.class.getResource("/org/pelvatec/puckinstaller/favicon-16x16.jpg")));
		setTitle("PUCKInstaller");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Initial position and size in pixels; returning from an install calls pack, which resizes
		// the frame to its preferred size.
		setBounds(100, 100, 640, 475);
		this.contentPane = new JPanel();
		this.contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		this.contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(this.contentPane);

		JPanel panel = new JPanel();
		this.contentPane.add(panel, BorderLayout.SOUTH);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		panel.add(Box.createHorizontalStrut(20));

		this.btnBack = new JButton("Back");
		this.btnBack.setDefaultCapable(false);
		// Disabled at start because nothing comes before the welcome step.
		this.btnBack.setEnabled(false);
		this.btnBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Back is disabled on WELCOME and INSTALLED, so for those steps the default branch
				// only logs.
				switch (PuckInstallerWindow.this.step) {
				case SETTINGS:
					PuckInstallerWindow.this.step = Step.WELCOME;
					setPanel(new WelcomePanel());
					PuckInstallerWindow.this.btnBack.setEnabled(false);
					PuckInstallerWindow.this.btnNext.setEnabled(true);
					PuckInstallerWindow.this.btnNext.setText("Next");
					PuckInstallerWindow.this.btnFinish.setEnabled(false);
				break;
				// Reached after a failed install, when the worker re-enables Back; a fresh
				// SettingsPanel replaces the installing panel for another attempt.
				case INSTALLING:
					PuckInstallerWindow.this.step = Step.SETTINGS;
					setPanel(new SettingsPanel());
					PuckInstallerWindow.this.btnBack.setEnabled(true);
					PuckInstallerWindow.this.btnNext.setEnabled(true);
					PuckInstallerWindow.this.btnNext.setText("Install");
					PuckInstallerWindow.this.btnFinish.setEnabled(false);
					pack();
				break;
				default:
					logger.debug("FOO ALERT");
				break;
				}

			}
		});
		panel.add(this.btnBack);

		panel.add(Box.createHorizontalGlue());

		this.btnNext = new JButton("Next");
		this.btnNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Stays true unless a validation check or the macOS Java dialog vetoes the
				// install; on other systems, valid criteria install directly.
				boolean mustInstall = true;
				switch (PuckInstallerWindow.this.step) {
				case WELCOME:
					PuckInstallerWindow.this.step = Step.SETTINGS;
					setPanel(new SettingsPanel());
					PuckInstallerWindow.this.btnBack.setEnabled(true);
					PuckInstallerWindow.this.btnNext.setEnabled(true);
					PuckInstallerWindow.this.btnNext.setText("Install");
					PuckInstallerWindow.this.btnFinish.setEnabled(false);
				break;
				case SETTINGS:
					//
					// Get criteria.
					//
					PuckInstallerWindow.this.criteria = ((SettingsPanel) PuckInstallerWindow.this.centerPanel).getCriteria();

					//
					// Check validity for criteria.
					//
					if (StringUtils.isBlank(PuckInstallerWindow.this.criteria.getPuckRepository())) {
						// The checks run in order and stop at the first failure, so each click
						// shows one error and the wizard stays on the settings step.
						JOptionPane.showMessageDialog(PuckInstallerWindow.this, "Puck repository is required.", "Error",
								JOptionPane.ERROR_MESSAGE);
						mustInstall = false;
					} else if (PuckInstallerWindow.this.criteria.getInstallDirectory() == null) {
						JOptionPane.showMessageDialog(PuckInstallerWindow.this, "Install directory is required.", "Error",
								JOptionPane.ERROR_MESSAGE);
						mustInstall = false;
					} else if (StringUtils.isBlank(PuckInstallerWindow.this.criteria.getPuckPackage())) {
						JOptionPane.showMessageDialog(PuckInstallerWindow.this, "Missing Puck package selection.", "Error",
								JOptionPane.ERROR_MESSAGE);
						mustInstall = false;
					} else if (SystemUtils.IS_OS_MAC_OSX) {
						// Runs only on macOS, and only after the earlier checks pass. It asks
						// java_home for a Java 1.6 home: exit code 0 means the trimmed stdout is
						// that path, and any other code clears the system JRE home.
						CmdExec cmd = new CmdExec("/usr/libexec/java_home -v 1.6");
						if (cmd.getExitValue() == 0) {
							logger.debug("stdout={}", cmd.getOutStream());
							PuckInstallerWindow.this.criteria.setSystemJreHome(new File(cmd.getOutStream().trim()));
						} else {
							PuckInstallerWindow.this.criteria.setSystemJreHome(null);
						}
						logger.debug("systemJreHome={}", PuckInstallerWindow.this.criteria.getSystemJreHome());
						// No Java 6 was found, so the user may proceed with the default Java, open
						// the update page, or cancel.
						if (PuckInstallerWindow.this.criteria.getSystemJreHome() == null) {
							String title;
							String[] options;
							StringList strings;

							//
							// Put a warning concerning Java.
							//
							title = "Warning";
							strings = new StringList();
							strings.appendln("PuckInstaller does not found Java 1.6 on your computer.");
							strings.appendln("To ensure the best Puck functioning, you have to install Java 6.");
							strings.appendln("Fortunately, it's easy, just install the following Apple update:");
							strings.appendln("https://support.apple.com/kb/DL1572");
							strings.appendln("(click on the middle button below to open it in your browser)");
							strings.appendln("Then, come back to PuckInstaller.");
							options = new String[] { "Use default Java", "Install Apple Java 6", "Cancel" };

							// The middle option is preselected. Closing the dialog returns -1,
							// which falls into the default branch and cancels like option 2.
							int choice = JOptionPane.showOptionDialog(PuckInstallerWindow.this, strings.toString(), title,
									JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options,
									options[1]);
							logger.debug("Choice={}", choice);
							switch (choice) {
							case 0: // Use default Java.
								mustInstall = true;
							break;
							case 1: // Install Apple Java 6.
								// No install happens on this choice. When browsing is supported,
								// the page opens and Back is clicked programmatically; since step
								// is still SETTINGS, this returns to the welcome panel. Otherwise
								// the user stays on the settings step.
								mustInstall = false;
								logger.debug("browse desktop action supported={}",
										Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
								if (Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
									try {
										Desktop.getDesktop().browse(new URI("https://support.apple.com/kb/DL1572"));
									} catch (IOException exception) {
										logger.debug("IOException browsing Apple update", exception);
									} catch (URISyntaxException exception) {
										logger.debug("URISyntaxException browsing Apple update", exception);
									}

									PuckInstallerWindow.this.btnBack.doClick();
								}
							break;
							case 2: // Cancel.
							default:
								mustInstall = false;
							break;
							}
						} else {
							mustInstall = true;
						}
					}

					if (mustInstall) {
						// Step changes together with the panel swap so that the later Next click,
						// enabled only on success, takes the INSTALLING branch.
						PuckInstallerWindow.this.step = Step.INSTALLING;
						setPanel(new InstallingPanel(PuckInstallerWindow.this.criteria));
						// All navigation is disabled while the worker runs; the thread re-enables
						// Next on success or Back on failure.
						PuckInstallerWindow.this.btnBack.setEnabled(false);
						PuckInstallerWindow.this.btnNext.setEnabled(false);
						PuckInstallerWindow.this.btnNext.setText("Next");
						PuckInstallerWindow.this.btnFinish.setEnabled(false);

						//
						// Launch install.
						//
						Thread t = new Thread() {
							// Runs install() off the event thread so the window keeps repainting
							// while the steps run. Button changes are posted back through
							// EventQueue.invokeLater because Swing components belong to the event
							// thread.
							public void run() {
								//
								// Install.
								//
								try {
									((InstallingPanel) PuckInstallerWindow.this.centerPanel).install();

									//
									// Install completed.
									//
									EventQueue.invokeLater(() -> PuckInstallerWindow.this.btnNext.setEnabled(true));
								} catch (PuckInstallerException e) {
									// On failure step stays INSTALLING, so the enabled Back
									// returns to the settings panel.
									EventQueue.invokeLater(() -> PuckInstallerWindow.this.btnBack.setEnabled(true));
								}
							}
						};
						t.start();
					}
				break;
				case INSTALLING:
					// Reached only after a successful install, the one time Next is enabled on
					// this step.
					PuckInstallerWindow.this.step = Step.INSTALLED;
					setPanel(new InstalledPanel(PuckInstallerWindow.this.criteria));
					PuckInstallerWindow.this.btnBack.setEnabled(false);
					PuckInstallerWindow.this.btnNext.setEnabled(false);
					PuckInstallerWindow.this.btnNext.setText("Next");
					PuckInstallerWindow.this.btnFinish.setEnabled(true);
				break;
				default:
					logger.debug("FOO ALERT");
				}
			}
		});

		// Shows the build's version, or "d.e.v" from the defaults when the build properties are
		// absent.
		JLabel lblVersion = new JLabel("Version " + new BuildInformation().version());
		lblVersion.setEnabled(false);
		panel.add(lblVersion);
		panel.add(Box.createHorizontalGlue());
		panel.add(this.btnNext);

		panel.add(Box.createHorizontalStrut(20));

		this.btnFinish = new JButton("Finish");
		this.btnFinish.setEnabled(false);
		this.btnFinish.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				switch (PuckInstallerWindow.this.step) {
				// Finish is enabled only on INSTALLED, so any other step only logs.
				case INSTALLED:
					//
					// Open installation directory.
					//

					if (SystemUtils.IS_OS_WINDOWS) {
						// A failure to open the folder is logged and does not stop the quit below.
						try {
							Runtime.getRuntime().exec("explorer \"" + PuckInstallerWindow.this.criteria.getInstallDirectory() + "\"");
						} catch (IOException exception) {
							logger.error(exception.getMessage(), exception);
						}
					} else if (SystemUtils.IS_OS_MAC_OSX) {
						try {
							// Each argument is passed separately to osascript. The first script
							// opens the install directory in the macOS file browser, and the
							// second speaks a welcome phrase; either failure is logged and
							// quitting still follows.
							StringList commandLine = new StringList();
							commandLine.append("/usr/bin/osascript");
							commandLine.append("-e");
							commandLine.append("tell application \"Finder\" to open (POSIX File \"" + PuckInstallerWindow.this.criteria.getInstallDirectory() + "\")");
							CmdExec.run(commandLine.toStringArray());

							StringList sayCommandLine = new StringList();
							sayCommandLine.append("/usr/bin/osascript");
							sayCommandLine.append("-e");
							sayCommandLine.append("tell application \"Finder\" to say \"Welcome to PUCK\"");
							CmdExec.run(sayCommandLine.toStringArray());
						} catch (CmdExecException exception) {
							logger.error(exception.getMessage(), exception);
						}

					}

					//
					// Quit the application.
					//
					quit();
				break;
				default:
					logger.debug("FOO ALERT");
				break;
				}
			}
		});
		panel.add(this.btnFinish);

		panel.add(Box.createHorizontalStrut(20));

		this.centerPanel = new WelcomePanel();
		this.contentPane.add(this.centerPanel, BorderLayout.CENTER);

		//
		// Modify view according to build information.
		//
		if (BuildInformation.isDefined()) {
			// The title gets the version only when the properties resource exists; otherwise it
			// stays "PUCKInstaller".
			setTitle("PUCKInstaller " + new BuildInformation().version());
		}
	}

	/**
	 * Close.
	 */
	public void close() {
		// Exits only on YES; No or closing the dialog keeps the wizard running. With a null parent
		// the dialog is centered on the screen rather than on the frame.
		if (JOptionPane.showConfirmDialog(null, "Please, confirm you quit.", "Abort confirm request",
				JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE) == JOptionPane.YES_OPTION) {
			//
			// Quit the application.
			//
			quit();
		}
	}

	/**
	 * Quit.
	 */
	public void quit() {
		// Ends the JVM at once, including a running install thread.
		System.exit(0);
	}

	public void setPanel(Component centerPanel) {
		// Removing the previous component first leaves a single child in the center slot; validate
		// then lays out the new one.
		this.contentPane.remove(this.centerPanel);
		this.centerPanel = centerPanel;
		this.contentPane.add(centerPanel, BorderLayout.CENTER);
		this.contentPane.validate();
	}

	/**
	 * The constants are listed in the wizard's forward order, but the transitions are coded in the
	 * listeners and do not use the ordinal.
	 */
	public enum Step {
		WELCOME, SETTINGS, INSTALLING, INSTALLED;
	}
}

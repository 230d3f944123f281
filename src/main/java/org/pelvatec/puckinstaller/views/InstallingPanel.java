/*
 * Shows a read-only console and runs the installation steps in a fixed order, writing one dotted
 * label and one status word per step. The steps work in the install directory from the criteria.
 * They create it, optionally fetch, unpack and delete a JRE archive, then do the same for the Puck
 * package. They then write the icon, launcher and desktop files, and on Linux copy a local
 * application file. Any exception stops the sequence, is logged and echoed to the console, and
 * leaves as PuckInstallerException so the caller can react.
 */
package org.pelvatec.puckinstaller.views;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.pelvatec.puckinstaller.PuckInstallerException;
import org.pelvatec.puckinstaller.model.InstallCriteria;
import org.pelvatec.puckinstaller.model.PuckInstallerManager;
import org.pelvatec.puckinstaller.model.PuckRepository;

/**
 * This class defines a InstallingPanel.
 */
public class InstallingPanel extends JPanel
{
  private static final long serialVersionUID = -2596794252517096353L;
  final private static Logger logger = LoggerFactory.getLogger(InstallingPanel.class);

  /**
   * Supplies every path, repository and option that install() reads; it is set once by the
   * constructor.
   */
  private InstallCriteria criteria;
  /**
   * Progress output for install(); each step appends its label and status here.
   */
  private JTextArea txtrConsole;

  /**
   * Instantiates a new installing panel.
   * 
   * @param criteria
   *          the criteria
   */
  public InstallingPanel(final InstallCriteria criteria)
  {
    this.criteria = criteria;

    this.setLayout(new BorderLayout(0, 0));

    final JLabel titleLabel = new JLabel("Installing");
    this.add(titleLabel, BorderLayout.NORTH);
    titleLabel.setFont(new Font("Dialog", Font.BOLD, 32));

    this.add(Box.createHorizontalStrut(20), BorderLayout.WEST);

    this.txtrConsole = new JTextArea();
    this.txtrConsole.setFont(new Font("Monospaced", Font.PLAIN, 13));
    this.txtrConsole.setEditable(false);
    ((DefaultCaret) this.txtrConsole.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
    // With no constraint, BorderLayout places the scroll pane in CENTER, giving the console all
    // remaining space.
    this.add(new JScrollPane(this.txtrConsole));

    this.add(Box.createHorizontalStrut(20), BorderLayout.EAST);

    final JPanel southPanel = new JPanel();
    this.add(southPanel, BorderLayout.SOUTH);
    southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));
    // The vertical strut only reserves a 20-pixel bottom gap; this panel holds no controls.
    southPanel.add(Box.createVerticalStrut(20));
  }

  private void appendPad(final String line)
  {
    // Pads to 40 characters with dots so the status words line up. For example, "Creation of the
    // install directory" (33 characters) gets 7 dots; a label of 40 or more characters is appended
    // unchanged.
    this.txtrConsole.append(StringUtils.rightPad(line, 40, '.'));
  }

  /**
   * Blocks for the whole installation, including a one-second pause and the downloads, so calling
   * it on the event thread would freeze the window until it returns. Order matters: the directory
   * must exist before archives are downloaded and unpacked into it.
   */
  public void install() throws PuckInstallerException
  {

    try {
      File tempFile;

      this.txtrConsole.append("Install starting\u2026\n");
      this.txtrConsole.append("\n");

      //
      // Sleep one second.
      //
      try {
        Thread.sleep(1000);
      } catch (InterruptedException exception) {
        // An interruption only cuts the pause short; installation continues.
        exception.printStackTrace();
      }

      //
      // Creating the install directory.
      //
      appendPad("Creation of the install directory");
      // An existing directory is accepted as is, whatever it already contains.
      if (this.criteria.getInstallDirectory().exists()) {
        this.txtrConsole.append("PASSED (already existing).\n");
      } else {
        if (!this.criteria.getInstallDirectory().mkdirs()) {
          // mkdirs returns false when the path cannot be created; turning that into an IOException
          // routes it through the common error handling below.
          throw new IOException("Install directory creation failed: " + this.criteria.getInstallDirectory());
        }
        this.txtrConsole.append("DONE\n");
      }

      //
      // JRE installing
      //
      if (this.criteria.getJreRepository() != null) {
        //
        // JRE Zip file downloading.
        //
        appendPad("Downloading the JRE zip file");
        // The archive is downloaded into the install directory and returned as a File, which unzip
        // then expands in that same directory.
        tempFile = PuckRepository.downloadJre(this.criteria.getJreRepository(), this.criteria.getOperatingSystem(), this.criteria.getInstallDirectory());
        this.txtrConsole.append("DONE\n");

        //
        // Unzip the JRE Zip file.
        //
        appendPad("Unziping the JRE zip file");
        PuckRepository.unzip(tempFile, this.criteria.getInstallDirectory());
        this.txtrConsole.append("DONE\n");

        //
        // Cleaning temporary files.
        //
        appendPad("Removing JRE zip file");
        tempFile.delete();
        this.txtrConsole.append("DONE\n");

        //
        // Setting executable flag for Java launcher.
        //
        if (SystemUtils.IS_OS_WINDOWS) {
          //
          // Nothing to do for Windows.
          //
        } else {
          appendPad("Setting executable flag for JRE");
          // Sets only the owner's executable bit on bin/java under the JRE home, so the launcher
          // can run it; Windows skips this step.
          final File jreExecutable = new File(this.criteria.buildJreHome(), "bin/java");
          jreExecutable.setExecutable(true, true);
          this.txtrConsole.append("DONE\n");
        }
      }

      //
      // PUCK package downloading.
      //
      appendPad("Downloading the Puck zip file");
      // tempFile is reassigned here, so from this point on it refers to the Puck archive rather
      // than the JRE archive.
      tempFile = PuckRepository.downloadPuckPackage(this.criteria.getPuckRepository(), this.criteria.getPuckPackage(), this.criteria.getInstallDirectory());
      this.txtrConsole.append("DONE\n");

      //
      // Unzip the Puck zip file.
      //
      appendPad("Unziping the Puck zip file");
      PuckRepository.unzip(tempFile, this.criteria.getInstallDirectory());
      this.txtrConsole.append("DONE\n");

      //
      // Cleaning temporary files.
      //
      appendPad("Removing Puck zip file");
      tempFile.delete();
      this.txtrConsole.append("DONE\n");

      //
      // Puck icon.
      //
      appendPad("Creating icon file");
      PuckInstallerManager.createIconFile(this.criteria.getInstallDirectory());
      this.txtrConsole.append("DONE\n");

      //
      // Puck launcher.
      //
      appendPad("Creating launcher file");
      // tempFile.getName() still works after the delete above because a File only holds a path;
      // the Puck archive's name is passed to the launcher script and, below, to the desktop file.
      PuckInstallerManager.createLauncherScript(this.criteria.getInstallDirectory(), this.criteria.buildJreBin(), this.criteria.buildPuckPackageHome(), this.criteria.getOperatingSystem(),
          tempFile.getName(), this.criteria.getMemory());
      this.txtrConsole.append("DONE\n");

      //
      // Puck desktop entry.
      //
      appendPad("Creating desktop file");
      PuckInstallerManager.createDesktopFile(this.criteria.getInstallDirectory(), this.criteria.buildJreBin(), this.criteria.buildPuckPackageHome(),
          this.criteria.getOperatingSystem(), tempFile.getName(), this.criteria.getMemory());
      this.txtrConsole.append("DONE\n");

      //
      // Copy local application file (Linux only).
      //
      if (SystemUtils.IS_OS_LINUX) {
        // Runs only when the JVM reports Linux, after the desktop file has been written.
        appendPad("Copying local application file");
        PuckInstallerManager.copyLocalApplicationFile(this.criteria.getInstallDirectory());
        this.txtrConsole.append("DONE\n");
      }

      this.txtrConsole.append("\n");
      this.txtrConsole.append("Install done.\n");
    } catch (final MalformedURLException exception) {
      // Each handler logs the stack trace, echoes the message to the console without a trailing
      // newline, and wraps the cause. JTextArea.append ignores a null message, so in that case
      // only the notice line appears.
      logger.error("Error during installation", exception);
      this.txtrConsole.append("Sorry, error detected, task stopped.\n");
      this.txtrConsole.append(exception.getMessage());
      throw new PuckInstallerException("Error during install.", exception);
    } catch (final IOException exception) {
      logger.error("Error during installation", exception);
      this.txtrConsole.append("Sorry, error detected. Task stopped.\n");
      this.txtrConsole.append(exception.getMessage());
      throw new PuckInstallerException("Error during install.", exception);
    } catch (final Exception exception) {
      // This handler also catches unchecked exceptions, such as a null path from the criteria, so
      // every failure reaches the caller as PuckInstallerException.
      logger.error("Error during installation", exception);
      this.txtrConsole.append("Sorry, error detected. Task stopped.\n");
      this.txtrConsole.append(exception.getMessage());
      throw new PuckInstallerException("Error during install.", exception);
    }

  }
}

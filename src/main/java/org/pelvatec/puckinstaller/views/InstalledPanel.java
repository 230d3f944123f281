package org.pelvatec.puckinstaller.views;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.pelvatec.puckinstaller.model.InstallCriteria;

/**
 * This class defines the last page, which tells where Puck is installed.
 */
public class InstalledPanel extends JPanel
{
  private static final long serialVersionUID = 3861520475912384117L;

  /**
   * Instantiates a new installed panel.
   * 
   * @param criteria
   *          the criteria of the done install
   */
  public InstalledPanel(final InstallCriteria criteria)
  {
    this.setLayout(new BorderLayout(0, 0));

    final JLabel titleLabel = new JLabel("Installed");
    this.add(titleLabel, BorderLayout.NORTH);
    titleLabel.setFont(new Font("Dialog", Font.BOLD, 32));

    this.add(Box.createHorizontalStrut(20), BorderLayout.WEST);

    final JTextArea txtrMessage = new JTextArea("Install done.\n\nPuck is installed in the folder:\n" + criteria.getInstallDirectory().getAbsolutePath()
        + "\n\nClick Finish to quit.");
    txtrMessage.setEditable(false);
    this.add(txtrMessage);

    this.add(Box.createHorizontalStrut(20), BorderLayout.EAST);
    this.add(Box.createVerticalStrut(20), BorderLayout.SOUTH);
  }
}

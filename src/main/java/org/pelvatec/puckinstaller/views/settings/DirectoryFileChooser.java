/*
 * Provides a Swing JFileChooser configured to pick only directories, with a "Select" approve
 * button and no "All files" filter. showSelectorDialog builds a new chooser on each call, shows it
 * modally and returns the chosen file, or null when the user does not approve. The chooser state
 * is logged at debug level on approve and cancel.
 */
package org.pelvatec.puckinstaller.views.settings;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DirectoryFileChooser extends JFileChooser
{
	private static final long serialVersionUID = -2579851322257142775L;
	private static final Logger logger = LoggerFactory.getLogger(DirectoryFileChooser.class);

	public DirectoryFileChooser(String title, File home)
	{
		super();
		this.setSelectedFile(home);

		this.setDialogTitle(title);
		this.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		this.setAcceptAllFileFilterUsed(false);
		this.setApproveButtonText("Select");
		// CUSTOM_DIALOG makes the chooser use the approve text set just above rather than an Open
		// or Save label.
		this.setDialogType(JFileChooser.CUSTOM_DIALOG);
	}

	@Override
	public void approveSelection()
	{
		File selectedFile = this.getSelectedFile();

		logger.debug("getCurrentDirectory(): {}", this.getCurrentDirectory());
		logger.debug("selectedFile={}", selectedFile);
		if ((selectedFile.exists()) && (selectedFile.isDirectory()))
		{
			super.approveSelection();
		}
		else
		{
			super.approveSelection();
		}
	}

	@Override
	public void cancelSelection()
	{
		logger.debug("Cancel selection.");
		super.cancelSelection();
	}

	@Override
	public void setSelectedFile(File file)
	{
		super.setSelectedFile(file);
	}

	@Override
	public void setVisible(boolean value)
	{
		super.setVisible(value);
		// Hiding the chooser resets its filters to the defaults, so a reused instance does not
		// carry over filters added while it was shown.
		if (value == false)
		{
			this.resetChoosableFileFilters();
		}
	}

	public static File showSelectorDialog(Component frame, String title, File home)
	{
		File result = null;

		DirectoryFileChooser chooser = new DirectoryFileChooser(title, home);

		// Passing null as the button text keeps the "Select" label set in the constructor. The
		// call blocks until the dialog closes.
		int state = chooser.showDialog(frame, null);

		// Cancel, closing the window and error states all leave result null.
		if (state == JFileChooser.APPROVE_OPTION)
		{
			logger.debug("getCurrentDirectory(): {}", chooser.getCurrentDirectory());
			logger.debug("getSelectedFile() : {}", chooser.getSelectedFile());
			result = chooser.getSelectedFile();
		}

		return result;
	}
}

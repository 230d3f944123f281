/*
 * Provides an AWT FileDialog for choosing a directory. showSelectorDialog sets the Apple property
 * that turns the native dialog into a folder picker, then builds the dialog. The constructor shows
 * it modally, so when construction returns, the directory and file fields already hold the user's
 * choice. DirectoryFilenameFilter limits the entries offered to folders.
 */
package org.pelvatec.puckinstaller.views.settings;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DirectoryFileDialog extends FileDialog
{
	private static final long serialVersionUID = 4540106072398021101L;

	private static Logger logger = LoggerFactory.getLogger(DirectoryFileDialog.class);

	public DirectoryFileDialog(String title, File home)
	{
		super((Frame) null, title);
		this.setMode(LOAD);
		if (home != null)
		{
			this.setDirectory(home.getAbsolutePath());
		}
		this.setFilenameFilter(new DirectoryFilenameFilter());
		// FileDialog is modal by default, so this blocks until the user closes the dialog;
		// showSelectorDialog reads the results only after construction returns.
		this.setVisible(true);
	}

	public static File showSelectorDialog(Component frame, String title, File home)
	{
		File result = null;

		System.setProperty("apple.awt.fileDialogForDirectories", "true");

		DirectoryFileDialog dialog = new DirectoryFileDialog(title, home);

		String directory = dialog.getDirectory();
		String filename = dialog.getFile();
		dialog.dispose();

		logger.debug("result=[directory={}][filename={}]", directory, filename);

		// A blank directory means the user cancelled, giving null. A chosen folder comes back
		// split into parent and name, e.g. directory "/opt/" and file "tools" give /opt/tools;
		// with no file name, the directory alone is used.
		if (StringUtils.isBlank(directory))
		{
			result = null;
		}
		else if (StringUtils.isBlank(filename))
		{
			result = new File(directory);
		}
		else
		{
			result = new File(directory, filename);
		}

		logger.debug("result=[{}]", result);

		return result;
	}
}

package org.pelvatec.puckinstaller.views.settings;

import java.awt.Component;
import java.io.File;

import org.apache.commons.lang3.SystemUtils;

public class DirectorySelector
{

	public DirectorySelector()
	{
	}

	/**
	 * Show a directory selected dialog box.
	 * 
	 * @param frame
	 *            graphic frame where the dialog box is displayed.
	 * @param home
	 *            initial directory.
	 * @return the directory selected.
	 */
	public static File showSelectorDialog(Component frame, String title, File home)
	{
		File result = null;

		// OS X gets the native folder dialog and other systems get the Swing chooser. The frame is
		// not passed on in the OS X path.
		if (SystemUtils.IS_OS_MAC_OSX)
		{
			result = DirectoryFileDialog.showSelectorDialog(frame, title, home);
		}
		else
		{
			result = DirectoryFileChooser.showSelectorDialog(frame, title, home);
		}

		return result;
	}
}

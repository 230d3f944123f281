/*
 * Accepts a name only when dir/name is an existing directory, and rejects every name when dir is
 * null, so the AWT dialog offers folders only.
 */
package org.pelvatec.puckinstaller.views.settings;

import java.io.File;
import java.io.FilenameFilter;

public class DirectoryFilenameFilter implements FilenameFilter
{
	@Override
	public boolean accept(File dir, String name)
	{
		boolean result = false;

		if (dir == null)
		{
			result = false;
		}
		else if ((new File(dir, name)).isDirectory())
		{
			result = true;
		}
		else
		{
			result = false;
		}

		return result;
	}
}

/*
 * Accepts regular files whose names do not start with ".", so a file such as ".nomedia" is
 * rejected along with every directory.
 */
package com.peltadex.android.horizoncalllibrary.support;

import java.io.File;
import java.io.FileFilter;

final class VisibleFileFilter implements FileFilter
{

	public boolean accept(File file)
	{
		String name = file.getName();
		return file.isFile() && name.startsWith(".") == false;
	}
}

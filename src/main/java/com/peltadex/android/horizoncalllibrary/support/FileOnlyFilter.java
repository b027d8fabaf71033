/*
 * Accepts only regular files, so findOldestFile never picks a directory.
 */
package com.peltadex.android.horizoncalllibrary.support;

import java.io.File;
import java.io.FileFilter;

final class FileOnlyFilter implements FileFilter
{

	public boolean accept(File file)
	{
		return file.isFile();
	}
}

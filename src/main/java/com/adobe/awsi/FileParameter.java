/*
 * Wraps a file on disk as a file part named after the file, with an optional content type.
 */
package com.adobe.awsi;

import java.io.File;

public class FileParameter extends MultiPartParameter
{
	private File file;

	public FileParameter(File file)
	{
		this(file, null);
	}

	public FileParameter(File file, String contentType)
	{
		super(getFileName(file), contentType);
		this.file = file;
	}

	/**
	 * Tolerates null, so a null file still builds a parameter, one that isNull then reports.
	 */
	private static String getFileName(File file)
	{
		return (file == null ? null : file.getName());
	}

	public boolean isNull()
	{
		return file == null;
	}

	public File getFile()
	{
		return file;
	}
}

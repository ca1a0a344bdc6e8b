/*
 * Stores a directory, file name and extension, and builds a File from the directory and name only.
 */
package com.sylelin.framework;

import java.io.File;

class FileLocation {
	private String baseDir;
	private String fileName;
	private String extension; 

	FileLocation(String baseDir, String fileName, String extension) {
		this.baseDir = baseDir;
		this.fileName = fileName;
		this.extension = extension;
	}
	
	public String getExtension() {
		return extension;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public File toFile() {
		if (baseDir == null || fileName == null) {
			return null;
		}
		// The extension is not appended: "data" and "a.txt" give data/a.txt on Unix.
		return new File(baseDir + File.separator + fileName);
	}
}

/*
 * Holds a version and file path, filled by Gson as JsonFileModel's data.
 */
package com.obtetor.common.result;

public class FileModel {
	
	public String version;
	
	public String filePath;

	@Override
	public String toString() {
		return "FileModel [version=" + version + ", filePath=" + filePath + "]";
	}
	
}

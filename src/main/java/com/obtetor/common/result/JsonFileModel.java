/*
 * ResultModel response carrying a FileModel; data stays null until it is assigned.
 */
package com.obtetor.common.result;

public class JsonFileModel extends ResultModel {

	
	public FileModel data;
}

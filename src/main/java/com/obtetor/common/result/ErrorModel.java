/*
 * Holds one error string, filled by Gson as JsonErrorModel's datas.
 */
package com.obtetor.common.result;

public class ErrorModel {

	public String error;

	@Override
	public String toString() {
		return "ErrorModel [error=" + error + "]";
	}
	
}

/*
 * Holds the parsed envelope of a server reply (status code, message and typed result), plus the
 * JSON key names APPResponseHandler reads them from.
 */
package com.obderia.service;

import java.io.Serializable;

/**
 * The Class ServiceResult.
 * 
 * @param <T>
 *            the generic type
 */
public class ServiceResult<T> implements Serializable {

	private static final long serialVersionUID = 4001359722198658981L;

	public static final String Key_Code = "state";

	public static final String Key_Message = "message";

	public static final String Key_Result = "";

	public static final int CODE_SUCCESS = 1;

	/**
	 * Starts at -1 and is compared with CODE_SUCCESS, so an unset code counts as a failure.
	 */
	public int error_code = -1;

	public String error_msg;

	public T result;

}

/*
 * Turns a text HTTP response into a typed callback. The body is parsed as a JSON object, its state
 * and message fields are read into a ServiceResult, and the subclass gets either onSuccess(T) or
 * onFailure(code, message). A Class passed to the constructor lets Gson deserialize the payload;
 * the no-argument constructor leaves it unset, and success is then reported with null. Network
 * failures and local parse errors reach the same onFailure with negative local codes and messages
 * from getErrorMsg.
 */
package com.obderia.service;

import com.obderia.utils.StringTools;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.yitong.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * The Class ResponseHandler.
 * 
 * @param <T>
 *            the generic type
 */
public abstract class APPResponseHandler<T> extends TextHttpResponseHandler {

	/** Log info的tag. */
	private static final String LOG_TAG = "ResponseHandler";

	/**
	 * The class of t.
	 */
	private Class<T> classOfT;

	/** Json解析失败的错误码 */
	private static final int ERROR_CODE_JSON_PARSE = -777;

	/** 网络连接失败的错误码 */
	private static final int ERROR_CODE_NET = -999;

	/** json转换成对象失败的错误吗 */
	private static final int ERROR_CODE_FROM_JSON_TO_OBJECT = -888;

	/**
	 * True only for the no-argument constructor, where classOfT is unset and no payload can be
	 * deserialized.
	 */
	boolean isResultNull = true;

	public APPResponseHandler() {
		isResultNull = true;
	}

	/**
	 * Instantiates a new response handler.
	 * 
	 * @param c
	 *            the c
	 * @param encoding
	 *            the encoding
	 */
	public APPResponseHandler(final Class<T> c, final String encoding) {
		super(encoding);
		classOfT = c;
		isResultNull = false;
	}

	/**
	 * Instantiates a new response handler.
	 * 
	 * @param c
	 *            the c
	 */
	public APPResponseHandler(final Class<T> c) {
		// Defaults the response encoding to UTF-8.
		this(c, "UTF-8");
	}

	@Override
	public void onSuccess(final int statusCode, final Header[] headers,
			final String responseString) {

		final Gson gson = new Gson();
		// error_code starts at -1, so a reply without the state key is treated as a failure.
		final ServiceResult<T> serviceResult = new ServiceResult<T>();
		try {
			// Throws IllegalStateException rather than JsonSyntaxException if the body is valid
			// JSON but not an object; both are reported as a parse failure below.
			JsonObject jsonObject = new JsonParser().parse(responseString) .getAsJsonObject();

			if (jsonObject.has(ServiceResult.Key_Code)) {
				final JsonElement errorCodeJsonElement = jsonObject
						.get(ServiceResult.Key_Code);
				serviceResult.error_code = errorCodeJsonElement.getAsInt();
			}
			if (jsonObject.has(ServiceResult.Key_Message)) {
				final JsonElement errorMsgJsonElement = jsonObject
						.get(ServiceResult.Key_Message);
				// A JSON null message becomes an empty string; when the key is absent, error_msg
				// stays null.
				if (errorMsgJsonElement.isJsonNull()) {
					serviceResult.error_msg = "";
				} else {
					serviceResult.error_msg = errorMsgJsonElement
							.getAsString();
				}

			}

			// 如果 没有 getResult
			if (isResultNull) {
				// Example: {"state":1} gives onSuccess(null); {"state":0,"message":"x"} gives
				// onFailure(0, "x").
				if (serviceResult.error_code == ServiceResult.CODE_SUCCESS) {
					onSuccess(null);
				} else {
					onFailure(serviceResult.error_code, serviceResult.error_msg);
				}

			} else {
				if (serviceResult.error_code == ServiceResult.CODE_SUCCESS) {

					// 指定了结果字段时只解析该字段，否则解析整个对象
					if (StringTools.isNotEmpty(ServiceResult.Key_Result)) {
						// An absent result field is not an error: result stays null and onSuccess
						// receives null.
						if (jsonObject.has(ServiceResult.Key_Result)) {
							final JsonElement resultJsonElement = jsonObject
									.get(ServiceResult.Key_Result);
							try {
								// 解析成对象
								serviceResult.result = gson.fromJson(resultJsonElement,
										classOfT);
							} catch (final JsonSyntaxException e) {
								// Returns so that onSuccess is not also called after this failure.
								onFailure(ERROR_CODE_FROM_JSON_TO_OBJECT,
										getErrorMsg(ERROR_CODE_FROM_JSON_TO_OBJECT));
								return;
							}
						}
					} else {
						try {
							// 解析成对象
							serviceResult.result = gson.fromJson(jsonObject, classOfT);
						} catch (final JsonSyntaxException e) {
							onFailure(ERROR_CODE_FROM_JSON_TO_OBJECT,
									getErrorMsg(ERROR_CODE_FROM_JSON_TO_OBJECT));
							return;
						}
					}
					// Reached only when deserialization did not throw; result may still be null.
					onSuccess(serviceResult.result);
				} else {
					onFailure(serviceResult.error_code, serviceResult.error_msg);
				}

			}
		}

		catch (final JsonSyntaxException | IllegalStateException e) {
			// Local code -777 reports a body that could not be read as a JSON object; the HTTP
			// status is not passed on.
			onFailure(ERROR_CODE_JSON_PARSE,
					getErrorMsg(ERROR_CODE_JSON_PARSE));
		}
	}

	@Override
	public void onFailure(int statusCode, final Header[] headers,
			final String body, final Throwable t) {
		t.printStackTrace();
		// The HTTP status, headers and body are dropped; subclasses see only ERROR_CODE_NET and
		// its message.
		onFailure(ERROR_CODE_NET, getErrorMsg(ERROR_CODE_NET));
	}

	/**
	 * Maps the three local error codes to user-facing messages; any other code, including server
	 * codes, yields the unknown-error message.
	 */
	private String getErrorMsg(int errorCode) {
		String message = "";
		switch (errorCode) {
		case ERROR_CODE_FROM_JSON_TO_OBJECT:
			message = "对象转换失败";
			break;
		case ERROR_CODE_JSON_PARSE:
			message = "对象解析失败";
			break;
		case ERROR_CODE_NET:
			message = "网络连接失败，请稍后重试";
			break;
		default:
			message = "未知错误";
		}
		return message;
	}

	/**
	 * 请求成功处理函数
	 * 
	 * @param result
	 *            如果没有data 则默为null
	 */
	public abstract void onSuccess(final T result);

	/**
	 * 请求失败处理函数
	 * 
	 * @param errorCode
	 * @param errorMsg
	 */
	public abstract void onFailure(final int errorCode, final String errorMsg);
}

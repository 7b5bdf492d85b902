package com.fl.model;

/**
 * The outcome of a server call: whether it succeeded (false until set) and the message to show.
 */
public class ResultModel {
	private Boolean isSuccess = false;
	private String message;

	public Boolean getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(Boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

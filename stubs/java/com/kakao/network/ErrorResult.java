// Stand-in for the Kakao SDK: an error answer.
package com.kakao.network;

public class ErrorResult {
	private final int errorCode;
	private final String errorMessage;

	public ErrorResult(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	@Override public String toString() { return "ErrorResult{" + errorCode + ", " + errorMessage + "}"; }
}

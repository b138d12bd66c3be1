// Stand-in for the Umeng social SDK (not available here): a failed sign-in or share.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

	public SocializeException(String message) {
		super(message);
	}
}

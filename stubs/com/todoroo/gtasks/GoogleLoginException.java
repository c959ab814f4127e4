// Stand-in for the online task list library's sign-in error.
package com.todoroo.gtasks;

public class GoogleLoginException extends Exception {

	public GoogleLoginException(String message) {
		super(message);
	}
}

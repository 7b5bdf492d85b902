/*
 * Base for requests whose executeRequest runs them and returns the response text.
 */
package com.fl.chat;

public abstract class Request {

	public abstract String executeRequest();
}

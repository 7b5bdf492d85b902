/*
 * A unit of work run through run().
 */
package com.fl.chat;

public interface IEvent {
	public void run();
}

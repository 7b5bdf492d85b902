/*
 * Pairs an int value with a text, each with a getter and setter; the int reads as 0 until set and
 * the text as null.
 */
package com.fl.model;

public class SelectModel {
	private int SelVal;
	private String SelText;

	public int getSelVal() {
		return SelVal;
	}

	public void setSelVal(int selVal) {
		SelVal = selVal;
	}

	public String getSelText() {
		return SelText;
	}

	public void setSelText(String selText) {
		SelText = selText;
	}

}

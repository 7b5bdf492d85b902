package com.fl.image.browse.provider;

/**
 * A pair of an id and a value, such as a picture's key and its path or URL.
 */
public class KeyValueModel {
	private String id;
	private String value;

	public void setid(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

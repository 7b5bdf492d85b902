/*
 * Mutable holder for one record made of an int id and four strings, each read and written through
 * its own getter and setter with no checks or conversion.
 */
package com.fl.model;

public class Album {
	/**
	 * Reads as 0 until set, while the four string fields read as null.
	 */
	private int hal_id;
	private String hal_name;
	private String h_id;
	private String hp_path;
	private String hp_key;

	public int getHal_id() {
		return hal_id;
	}

	public void setHal_id(int hal_id) {
		this.hal_id = hal_id;
	}

	public String getHal_name() {
		return hal_name;
	}

	public void setHal_name(String hal_name) {
		this.hal_name = hal_name;
	}

	public String getH_id() {
		return h_id;
	}

	public void setH_id(String h_id) {
		this.h_id = h_id;
	}

	public String getHp_path() {
		return hp_path;
	}

	public void setHp_path(String hp_path) {
		this.hp_path = hp_path;
	}

	public String getHp_key() {
		return hp_key;
	}

	public void setHp_key(String hp_key) {
		this.hp_key = hp_key;
	}

}

/*
 * Serializable record of one medal for a user: ids, name, level, status and timestamps, all
 * strings passed through unchanged by plain getters and setters.
 */
package com.fl.model;

import java.io.Serializable;

public class MedalModel implements Serializable{

	/**
	 * Fixed serialVersionUID; changing it makes earlier serialized copies fail to deserialize.
	 */
	private static final long serialVersionUID = -7209144509561859064L;
	private String me_id;
	private String u_id;
	private String me_name;
	/**
	 * Level is a string, so ordering medals by level needs parsing; compared as text, "10" sorts
	 * before "9".
	 */
	private String me_level;
	private String me_created;
	private String me_updated;
	private String me_deleted;
	private String me_status;

	public String getMe_id() {
		return me_id;
	}

	public void setMe_id(String me_id) {
		this.me_id = me_id;
	}

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public String getMe_name() {
		return me_name;
	}

	public void setMe_name(String me_name) {
		this.me_name = me_name;
	}

	public String getMe_level() {
		return me_level;
	}

	public void setMe_level(String me_level) {
		this.me_level = me_level;
	}

	public String getMe_created() {
		return me_created;
	}

	public void setMe_created(String me_created) {
		this.me_created = me_created;
	}

	public String getMe_updated() {
		return me_updated;
	}

	public void setMe_updated(String me_updated) {
		this.me_updated = me_updated;
	}

	public String getMe_deleted() {
		return me_deleted;
	}

	public void setMe_deleted(String me_deleted) {
		this.me_deleted = me_deleted;
	}

	public String getMe_status() {
		return me_status;
	}

	public void setMe_status(String me_status) {
		this.me_status = me_status;
	}

	/**
	 * Static, so it returns the class constant above and is not tied to any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	
}

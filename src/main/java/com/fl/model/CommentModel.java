/*
 * Serializable record of one comment: string ids, message, status and timestamps, plus an optional
 * nested User. Every value is stored and returned as given, except that getUser substitutes an
 * object when none was set.
 */
package com.fl.model;

import java.io.Serializable;

public class CommentModel implements Serializable{
	/**
	 * Fixed so that instances serialized earlier still deserialize after edits that keep the field
	 * layout compatible; changing it makes stored copies unreadable.
	 */
	private static final long serialVersionUID = -2712363217584853041L;
	private String f_id;
	private String u_id;
	private String fc_id;
	private String fc_message;
	private String fc_created;
	private String fc_updated;
	private String fc_deleted;
	private String fc_status;
	private String u_name;
	private User user;

	public String getF_id() {
		return f_id;
	}

	public void setF_id(String f_id) {
		this.f_id = f_id;
	}

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public String getFc_id() {
		return fc_id;
	}

	public void setFc_id(String fc_id) {
		this.fc_id = fc_id;
	}

	public String getFc_message() {
		return fc_message;
	}

	public void setFc_message(String fc_message) {
		this.fc_message = fc_message;
	}

	public String getFc_created() {
		return fc_created;
	}

	public void setFc_created(String fc_created) {
		this.fc_created = fc_created;
	}

	public String getFc_updated() {
		return fc_updated;
	}

	public void setFc_updated(String fc_updated) {
		this.fc_updated = fc_updated;
	}

	public String getFc_deleted() {
		return fc_deleted;
	}

	public void setFc_deleted(String fc_deleted) {
		this.fc_deleted = fc_deleted;
	}

	public String getFc_status() {
		return fc_status;
	}

	public void setFc_status(String fc_status) {
		this.fc_status = fc_status;
	}

	public String getU_name() {
		return u_name;
	}

	public void setU_name(String u_name) {
		this.u_name = u_name;
	}

	public User getUser() {
		// Never returns null: when no user was set it builds a new empty User on each call without
		// storing it, so edits made to that object are lost and two calls give different
		// instances.
		return user == null?new User():user;
	}

	public void setUser(User user) {
		this.user = user;
	}

}

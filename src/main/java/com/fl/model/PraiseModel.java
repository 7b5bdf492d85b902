/*
 * Serializable record of one praise on a feed item: ids, status, timestamps and an optional nested
 * User, all passed through unchanged by getters and setters.
 */
package com.fl.model;

import java.io.Serializable;

public class PraiseModel implements Serializable{
	/**
	 * Fixed serialVersionUID; changing it makes earlier serialized copies unreadable.
	 */
	private static final long serialVersionUID = 5824877074115953577L;
	private String fp_id;
	private String f_id;
	private String u_id;
	private String fp_created;
	private String fp_updated;
	private String fp_deleted;
	private String fp_status;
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

	public String getFp_id() {
		return fp_id;
	}

	public void setFp_id(String fp_id) {
		this.fp_id = fp_id;
	}

	public String getFp_created() {
		return fp_created;
	}

	public void setFp_created(String fp_created) {
		this.fp_created = fp_created;
	}

	public String getFp_updated() {
		return fp_updated;
	}

	public void setFp_updated(String fp_updated) {
		this.fp_updated = fp_updated;
	}

	public String getFp_deleted() {
		return fp_deleted;
	}

	public void setFp_deleted(String fp_deleted) {
		this.fp_deleted = fp_deleted;
	}

	public String getFp_status() {
		return fp_status;
	}

	public void setFp_status(String fp_status) {
		this.fp_status = fp_status;
	}

	/**
	 * Returns null when no user was set, unlike CommentModel.getUser, which returns a new empty
	 * User instead.
	 */
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

}

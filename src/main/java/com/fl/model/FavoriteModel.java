/*
 * Serializable record of one favorite, holding string ids, a target type and target id, status and
 * timestamps, and optionally the FeedModel it points at. Every accessor stores or returns the
 * value as given.
 */
package com.fl.model;

import java.io.Serializable;

public class FavoriteModel implements Serializable {
	/**
	 * Fixed serialVersionUID; changing it stops earlier serialized copies from being read back.
	 */
	private static final long serialVersionUID = -2053053212320150537L;
	private String fa_id;
	private String u_id;
	private String fa_target_type;
	private String fa_target_id;
	private String fa_created;
	private String fa_updated;
	private String fa_deleted;
	private String fa_status;
	/**
	 * Serialized along with this object, including the FeedModel's comment and praise lists; that
	 * model's latLng is transient and comes back null.
	 */
	private FeedModel targetInfoModel;
	public String getFa_id() {
		return fa_id;
	}

	public void setFa_id(String fa_id) {
		this.fa_id = fa_id;
	}

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public String getFa_target_type() {
		return fa_target_type;
	}

	public void setFa_target_type(String fa_target_type) {
		this.fa_target_type = fa_target_type;
	}

	public String getFa_target_id() {
		return fa_target_id;
	}

	public void setFa_target_id(String fa_target_id) {
		this.fa_target_id = fa_target_id;
	}

	public String getFa_created() {
		return fa_created;
	}

	public void setFa_created(String fa_created) {
		this.fa_created = fa_created;
	}

	public String getFa_updated() {
		return fa_updated;
	}

	public void setFa_updated(String fa_updated) {
		this.fa_updated = fa_updated;
	}

	public String getFa_deleted() {
		return fa_deleted;
	}

	public void setFa_deleted(String fa_deleted) {
		this.fa_deleted = fa_deleted;
	}

	public String getFa_status() {
		return fa_status;
	}

	public void setFa_status(String fa_status) {
		this.fa_status = fa_status;
	}

	public FeedModel getTargetInfoModel() {
		// Returns null until set, unlike CommentModel.getUser, so callers must check before use.
		return targetInfoModel;
	}

	public void setTargetInfoModel(FeedModel targetInfoModel) {
		this.targetInfoModel = targetInfoModel;
	}

}

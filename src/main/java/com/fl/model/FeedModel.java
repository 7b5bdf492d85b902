/*
 * Serializable record of one feed post: message, image path and size, location name and
 * coordinates, timestamps, counts, and the lists of comments and praises attached to it. Image
 * size, coordinates and counts are kept as strings, so callers parse them wherever they need
 * arithmetic. A few fields hold extra state beside these, such as a camera flag, a local image
 * path and a transient LatLng that serialization skips.
 */
package com.fl.model;

import com.amap.api.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;

public class FeedModel implements Serializable {
	private static final long serialVersionUID = -7606861163491315507L;
	private String feed_id;
	private String u_id;
	private String f_message;
	private String f_image_path;
	private String f_image_width;
	private String f_image_height;
	private String f_location_name;
	private String f_latitude;
	private String f_longitude;
	private String f_created;
	/**
	 * Spelled "orgin" as written; its getter and setter use the same spelling.
	 */
	private String f_orgin_created;
	private String f_updated;
	/**
	 * Starts as "0" rather than null, so a new instance reads as "0" before any setter runs; the
	 * other strings start as null.
	 */
	private String f_deleted = "0";
	private String f_status;
	/**
	 * Both lists are null until set, and the setters keep the passed list itself, so later changes
	 * to that list show up here.
	 */
	private List<CommentModel> commentList;
	private List<PraiseModel> praiseList;
	private String praise_count;
	private String comment_count;
	/**
	 * Boxed Boolean with no default, so it is null until set and unboxing it directly in a
	 * condition would throw NullPointerException.
	 */
	private Boolean f_date_is_show;
	/**
	 * Defaults to false, unlike f_date_is_show.
	 */
	private Boolean isCamera = false;
	private String f_local_img_path;
	private String distance;
	/**
	 * Because the field name already begins with get, its accessors are getGetCredit and
	 * setGetCredit.
	 */
	private String getCredit;

	public String getFeed_id() {
		return feed_id;
	}

	public void setFeed_id(String feed_id) {
		this.feed_id = feed_id;
	}

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public String getF_message() {
		return f_message;
	}

	public void setF_message(String f_message) {
		this.f_message = f_message;
	}

	public String getF_image_path() {
		return f_image_path;
	}

	public void setF_image_path(String f_image_path) {
		this.f_image_path = f_image_path;
	}

	public String getF_image_width() {
		return f_image_width;
	}

	public void setF_image_width(String f_image_width) {
		this.f_image_width = f_image_width;
	}

	public String getF_image_height() {
		return f_image_height;
	}

	public void setF_image_height(String f_image_height) {
		this.f_image_height = f_image_height;
	}

	public String getF_location_name() {
		return f_location_name;
	}

	public void setF_location_name(String f_location_name) {
		this.f_location_name = f_location_name;
	}

	public String getF_latitude() {
		return f_latitude;
	}

	public void setF_latitude(String f_latitude) {
		this.f_latitude = f_latitude;
	}

	public String getF_longitude() {
		return f_longitude;
	}

	public void setF_longitude(String f_longitude) {
		this.f_longitude = f_longitude;
	}

	public String getF_created() {
		return f_created;
	}

	public void setF_created(String f_created) {
		this.f_created = f_created;
	}

	public String getF_updated() {
		return f_updated;
	}

	public void setF_updated(String f_updated) {
		this.f_updated = f_updated;
	}

	public String getF_deleted() {
		return f_deleted;
	}

	public void setF_deleted(String f_deleted) {
		this.f_deleted = f_deleted;
	}

	public String getF_status() {
		return f_status;
	}

	public void setF_status(String f_status) {
		this.f_status = f_status;
	}

	public List<CommentModel> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentModel> commentList) {
		this.commentList = commentList;
	}

	public String getPraise_count() {
		return praise_count;
	}

	public void setPraise_count(String praise_count) {
		this.praise_count = praise_count;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public Boolean getF_date_is_show() {
		return f_date_is_show;
	}

	public void setF_date_is_show(Boolean f_date_is_show) {
		this.f_date_is_show = f_date_is_show;
	}

	public List<PraiseModel> getPraiseList() {
		return praiseList;
	}

	public void setPraiseList(List<PraiseModel> praiseList) {
		this.praiseList = praiseList;
	}

	public Boolean getIsCamera() {
		return isCamera;
	}

	public void setIsCamera(Boolean isCamera) {
		this.isCamera = isCamera;
	}

	public String getF_local_img_path() {
		return f_local_img_path;
	}

	public void setF_local_img_path(String f_local_img_path) {
		this.f_local_img_path = f_local_img_path;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * Transient, so Java serialization skips it and a deserialized copy has null here even when
	 * f_latitude and f_longitude are set; nothing in this class derives it from them.
	 */
	private transient LatLng latLng;

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public String getGetCredit() {
		return getCredit;
	}

	public void setGetCredit(String getCredit) {
		this.getCredit = getCredit;
	}

	public String getF_orgin_created() {
		return f_orgin_created;
	}

	public void setF_orgin_created(String f_orgin_created) {
		this.f_orgin_created = f_orgin_created;
	}

}

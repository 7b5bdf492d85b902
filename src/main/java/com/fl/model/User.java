/*
 * Holds one user's data as getter and setter pairs, with almost every profile value kept as a
 * String. Callers therefore parse numbers such as coordinates or credit themselves. The feed
 * model, feed list and coordinate list getters create and keep an empty value on first read, so
 * callers can add to them without a null check and the additions stay on this object. The medal
 * list has no such default.
 */
package com.fl.model;

import com.amap.api.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user: the signed-in user, a profile from the server, a nearby person or a contact. As a query
 * it also carries the page, the position and the gender filter ("all", "male", "female").
 */
public class User implements Serializable {
	/**
	 * Java serialization compares this value when reading an object back; keeping it at 1 lets
	 * saved or passed copies load while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String u_id;
	private String u_name;
	private String u_email;
	private String u_password;
	private String u_gender;
	private String u_signature;
	private String u_created;
	private String u_province;
	private String u_qq;
	private String u_tel;
	private String u_type;
	private String u_smallpic;
	private String u_birthday;
	private String u_credit;
	/**
	 * Latitude and longitude are text, so building a LatLng from them means parsing both and
	 * handling null or non-numeric values.
	 */
	private String u_latitude;
	private String u_longitude;
	private String u_location_name;
	private String u_profile_image;
	private String u_avatar_path;
	private String u_travel_need_types;
	private String u_travel_need_note;
	/**
	 * As a primitive long, distance reads 0 when never set, whereas the String fields read null.
	 */
	private long distance;
	private String is_master;
	/**
	 * The query page is held as text and is null until set.
	 */
	private String page;
	/**
	 * These three stay null until their getter or setter fills them.
	 */
	private FeedModel feedModel;
	private List<FeedModel> feedList;
	private List<MedalModel> medalList;
	private List<LatLng> latLngs;

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public String getU_name() {
		return u_name;
	}

	public void setU_name(String u_name) {
		this.u_name = u_name;
	}

	public String getU_email() {
		return u_email;
	}

	public void setU_email(String u_email) {
		this.u_email = u_email;
	}

	public String getU_password() {
		return u_password;
	}

	public void setU_password(String u_password) {
		this.u_password = u_password;
	}

	public String getU_gender() {
		return u_gender;
	}

	public void setU_gender(String u_gender) {
		this.u_gender = u_gender;
	}

	public String getU_signature() {
		return u_signature;
	}

	public void setU_signature(String u_signature) {
		this.u_signature = u_signature;
	}

	public String getU_created() {
		return u_created;
	}

	public void setU_created(String u_created) {
		this.u_created = u_created;
	}

	public String getU_province() {
		return u_province;
	}

	public void setU_province(String u_province) {
		this.u_province = u_province;
	}

	public String getU_qq() {
		return u_qq;
	}

	public void setU_qq(String u_qq) {
		this.u_qq = u_qq;
	}

	public String getU_tel() {
		return u_tel;
	}

	public void setU_tel(String u_tel) {
		this.u_tel = u_tel;
	}

	public String getU_type() {
		return u_type;
	}

	public void setU_type(String u_type) {
		this.u_type = u_type;
	}

	public String getU_smallpic() {
		return u_smallpic;
	}

	public void setU_smallpic(String u_smallpic) {
		this.u_smallpic = u_smallpic;
	}

	public String getU_birthday() {
		return u_birthday;
	}

	public void setU_birthday(String u_birthday) {
		this.u_birthday = u_birthday;
	}

	public String getU_credit() {
		return u_credit;
	}

	public void setU_credit(String u_credit) {
		this.u_credit = u_credit;
	}

	public String getU_latitude() {
		return u_latitude;
	}

	public void setU_latitude(String u_latitude) {
		this.u_latitude = u_latitude;
	}

	public String getU_longitude() {
		return u_longitude;
	}

	public void setU_longitude(String u_longitude) {
		this.u_longitude = u_longitude;
	}

	public String getU_location_name() {
		return u_location_name;
	}

	public void setU_location_name(String u_location_name) {
		this.u_location_name = u_location_name;
	}

	public String getU_profile_image() {
		return u_profile_image;
	}

	public void setU_profile_image(String u_profile_image) {
		this.u_profile_image = u_profile_image;
	}

	public String getU_avatar_path() {
		return u_avatar_path;
	}

	public void setU_avatar_path(String u_avatar_path) {
		this.u_avatar_path = u_avatar_path;
	}

	public String getU_travel_need_types() {
		return u_travel_need_types;
	}

	public void setU_travel_need_types(String u_travel_need_types) {
		this.u_travel_need_types = u_travel_need_types;
	}

	public String getU_travel_need_note() {
		return u_travel_need_note;
	}

	public void setU_travel_need_note(String u_travel_need_note) {
		this.u_travel_need_note = u_travel_need_note;
	}

	public long getDistance() {
		return distance;
	}

	public void setDistance(long distance) {
		this.distance = distance;
	}

	public String getIs_master() {
		return is_master;
	}

	public void setIs_master(String is_master) {
		this.is_master = is_master;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	/** Never null: an empty one when none was set. */
	public FeedModel getFeedModel() {
		// The first call stores a new FeedModel, so later calls return that same instance and
		// changes made through it persist.
		if (feedModel == null) {
			feedModel = new FeedModel();
		}
		return feedModel;
	}

	public void setFeedModel(FeedModel feedModel) {
		this.feedModel = feedModel;
	}

	/** Never null: an empty one when none was set. */
	public List<FeedModel> getFeedList() {
		// The stored list itself is returned, so add() on the result changes this user's feed
		// list.
		if (feedList == null) {
			feedList = new ArrayList<FeedModel>();
		}
		return feedList;
	}

	/**
	 * Keeps the caller's list reference, so the caller's later edits show here; passing null makes
	 * the next get create a fresh empty list.
	 */
	public void setFeedList(List<FeedModel> feedList) {
		this.feedList = feedList;
	}

	/**
	 * Unlike the other lists, this returns null until setMedalList is called, so readers must
	 * check for null.
	 */
	public List<MedalModel> getMedalList() {
		return medalList;
	}

	public void setMedalList(List<MedalModel> medalList) {
		this.medalList = medalList;
	}

	/** Never null: an empty one when none was set. */
	public List<LatLng> getLatLngs() {
		// Same lazy creation as getFeedList: the empty list is kept, and points added through the
		// result stay on this user.
		if (latLngs == null) {
			latLngs = new ArrayList<LatLng>();
		}
		return latLngs;
	}

	public void setLatLngs(List<LatLng> latLngs) {
		this.latLngs = latLngs;
	}
}

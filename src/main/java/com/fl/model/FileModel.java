/*
 * Serializable record of one stored file with id, name, item id, size, creation time, two paths, a
 * count and an int rotation. Accessor names keep each field name unchanged after get or set, for
 * example getfile_id, so they differ from the usual capitalized getter pattern.
 */
package com.fl.model;

import java.io.Serializable;

public class FileModel implements Serializable {

	private static final long serialVersionUID = -800546934746957792L;
	private String file_id;
	private String file_name;
	private String file_item_id;
	/**
	 * Size, like count, is a string, so any arithmetic on it needs parsing first.
	 */
	private String file_size;
	private String file_created;
	private String file_path;
	private String file_path_first;
	private String count;
	/**
	 * The only primitive field, so it reads as 0 until set while the others read as null.
	 */
	private int file_rotate;

	public String getfile_id() {
		return file_id;
	}

	public void setfile_id(String file_id) {
		this.file_id = file_id;
	}

	public String getfile_name() {
		return file_name;
	}

	public void setfile_name(String file_name) {
		this.file_name = file_name;
	}

	public String getfile_item_id() {
		return file_item_id;
	}

	public void setfile_item_id(String file_item_id) {
		this.file_item_id = file_item_id;
	}

	public String getfile_size() {
		return file_size;
	}

	public void setfile_size(String file_size) {
		this.file_size = file_size;
	}

	public String getfile_created() {
		return file_created;
	}

	public void setfile_created(String file_created) {
		this.file_created = file_created;
	}

	public String getfile_path() {
		return file_path;
	}

	public void setfile_path(String file_path) {
		this.file_path = file_path;
	}

	public String getfile_path_first() {
		return file_path_first;
	}

	public void setfile_path_first(String file_path_first) {
		this.file_path_first = file_path_first;
	}

	public String getcount() {
		return count;
	}

	public void setcount(String count) {
		this.count = count;
	}

	public int getfile_rotate() {
		return file_rotate;
	}

	public void setfile_rotate(int file_rotate) {
		this.file_rotate = file_rotate;
	}

}

package com.fl.common;

import com.fl.model.FileModel;
import com.fl.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * State shared between screens for the life of the process.
 */
public class AppSingleton {
	/** Album folders of the SD card, with their image counts. */
	public static List<FileModel> listFileImg = new ArrayList<FileModel>();
	/** Pictures picked from an SD-card folder, to be sent in the chat. */
	public static List<FileModel> listFileImgSend = new ArrayList<FileModel>();
	/** Ids of the users the signed-in user follows; filled from a background thread. */
	public static List<String> listFollowingUids = Collections.synchronizedList(new ArrayList<String>());
	public static User currentUser;
	public static boolean isLoginChanged;
	/** 1 a chat message, 2 a notice, 5 a feed was just posted. */
	public static int isFromNotify;
	/** 1 settings, 2 own feed list, 3 the feed editor's picker. */
	public static int isAddFeedFrom;
	public static int newAddCredit;
	public static boolean isFirstRegister;
	public static String travel_notes;
	public static String travel_needs;
	public static boolean isMessageTabSelect;
	public static boolean isNewMedal;
	public static boolean isClearCache;
}

/*
 * Keeps chat messages both in a list, for ordering, and in a map keyed by message key, for
 * duplicate checks; adds, removes, copies and sorting happen under one lock so the two stay in
 * step.
 */
package com.fl.chat;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class MsgCacheManager {
	
	private final Object LOCK = new Object();
	
	private Vector<ChatMessage> mMsgList = new Vector<ChatMessage>();
	private Map<String, ChatMessage> mMsgMap = new ConcurrentHashMap<String, ChatMessage>();
	
	private Comparator<ChatMessage> mComparator = new Comparator<ChatMessage>() {

		@Override
		public int compare(ChatMessage msg, ChatMessage another) {
			// Orders by time ascending, with equal times counting as equal.
			return msg.getTime() > another.getTime() ? 1 : (msg.getTime() < another.getTime() ? -1 : 0);
		}
		
	};
	
	public boolean addMsg(ChatMessage msg){
		boolean bret = false;
		synchronized (LOCK) {
			
			if (msg == null) {
				return false;
			}
			
			String key = msg.getMsgKey();
			// A key already in the map rejects the message and returns false, even if it is a
			// different object.
			if (!mMsgMap.containsKey(key)) {
				mMsgMap.put(key, msg);
				if (!mMsgList.contains(msg)) {
					mMsgList.add(msg);
					bret = true;
				}
				
			} else {
				
				CLog.d(true, MsgCacheManager.class.getName(), "消息已经存在：key="+key+",msg="+msg.toString());
			}
		}
		
		return bret;
	}
	
	/**
	 * Removes both the passed message and the stored one for its key, since they may be different
	 * objects.
	 */
	public boolean removeMsg(ChatMessage msg){
	
		synchronized (LOCK) {
			if (msg == null) {
				return false;
			}
			
			String key = msg.getMsgKey();
			if (mMsgMap.containsKey(key)) {
				ChatMessage removedMsg = mMsgMap.remove(key);
				if (mMsgList.contains(msg)) {
					mMsgList.remove(msg);
				}
				
				if (mMsgList.contains(removedMsg)) {
					mMsgList.remove(removedMsg);
				}
				
				return true;
			}
		}
		
		return false;
	}
	
	public void addMsgList(List<ChatMessage> msgList){
		
		if (msgList == null || msgList.size() <= 0) {
			return;
		}
		
		for(ChatMessage msg:msgList){
			addMsg(msg);
		}
		
	}

	/**
	 * Returns the live list itself, so callers see later changes and are not covered by the lock.
	 */
	public List<ChatMessage> getMsgList(){
		synchronized (LOCK) {
			return mMsgList;
		}
	}
	
	public Map<String, ChatMessage> getMsgMap(){
		synchronized (LOCK) {
			return mMsgMap;
		}
	}
	
	public void destroy(){
		synchronized (LOCK) {
			mMsgList.clear();
			mMsgMap.clear();
		}
	}
	
	@Override
	public MsgCacheManager clone() {
		MsgCacheManager mmcm = new MsgCacheManager();
		mmcm.mMsgList.addAll(this.mMsgList);
		mmcm.mMsgMap.putAll(this.mMsgMap);
		return mmcm;
	}
	
	/**
	 * Replaces this cache's contents with the other's, clearing first so entries are not
	 * duplicated.
	 */
	public void copy(MsgCacheManager mmcm){
		synchronized (LOCK) {
			mMsgList.clear();
			mMsgList.addAll(mmcm.getMsgList());
			mMsgMap.clear();
			mMsgMap.putAll(mmcm.getMsgMap());
		}
	}
	
	public void sortMsgList(){
		synchronized (LOCK) {
			Collections.sort(mMsgList, mComparator);
		}
	}
}

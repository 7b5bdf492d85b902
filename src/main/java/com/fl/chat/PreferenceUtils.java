package com.fl.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observers of the chat's preference changes.
 */
public class PreferenceUtils {
	private static final List<PrefObserver> sObservers = new CopyOnWriteArrayList<PrefObserver>();

	public static void removePrefObserver(PrefObserver observer) {
		sObservers.remove(observer);
	}

	/** Told of a preference's new value. */
	public interface PrefObserver {
		void notifyPrefChange(String key, Object value);
	}
}

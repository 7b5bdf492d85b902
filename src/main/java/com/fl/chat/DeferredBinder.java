/*
 * Collects image views paired with images and applies them all at once when bind() runs, then
 * empties the pending set; putting the same view again replaces its earlier image.
 */
package com.fl.chat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeferredBinder {

	protected ConcurrentHashMap<SmartImageView, SmartImage> binderMap = new ConcurrentHashMap<SmartImageView, SmartImage>();

    public synchronized void  put(SmartImageView imageView, SmartImage image) {
		binderMap.put(imageView, image);
	}

    public synchronized void  remove(SmartImageView imageView) {
		binderMap.remove(imageView);
	}

    public synchronized void  clear() {
		binderMap.clear();
	}

    /**
     * Each view gets only its latest queued image.
     */
    public synchronized void  bind() {
		for (Map.Entry<SmartImageView, SmartImage> entry : binderMap.entrySet()) {
			entry.getKey().setImage(entry.getValue());
		}
		binderMap.clear();
	}
}

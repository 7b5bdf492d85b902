/*
 * Stands in for LocalActivityManager under Robolectric, which does not embed child activities.
 * startActivity builds each child once through Robolectric, with the host as its parent, and keeps
 * its controller under its id in start order. It also tracks which id is current, so switching ids
 * pauses the old child and resumes the other. The host's resume and pause reach only the current
 * child, and destroy reaches every child. Create, stop and saved state do nothing, so children
 * never get restored state.
 */
package com.ixbevo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * The host's part of an ActivityGroup under Robolectric, which does not embed activities: each
 * child is built by Robolectric with the group as its parent and kept by id; the group's
 * lifecycle reaches the child shown.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	@RealObject
	private LocalActivityManager realObject;
	/**
	 * The host passed to the constructor: each child's parent, and checked for being an
	 * ActivityGroup so the group's current activity stays in step.
	 */
	private Activity parent;
	/**
	 * A LinkedHashMap, so dispatchDestroy tears children down in the order they were first
	 * started.
	 */
	private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
	/**
	 * Id of the child started last; null before any start and again after dispatchDestroy.
	 */
	private String currentId;

	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
		this.parent = parent;
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> current = currentId == null ? null : children.get(currentId);
		ActivityController<? extends Activity> child = children.get(id);
		// Only a switch to another id pauses the shown child; starting the current id again leaves
		// it resumed and just returns its window.
		if (current != null && current != child) {
			current.pause();
		}
		if (child == null) {
			// First start for this id: the child is driven through create, start, postCreate and
			// resume before it is kept, so it is resumed when its window is returned.
			child = Robolectric.buildActivity(activityClass(intent), intent);
			// The parent is set before create so the child sees the host as its parent from
			// onCreate on.
			shadowOf(child.get()).setParent(parent);
			child.create().start().postCreate(null).resume();
			children.put(id, child);
		} else if (current != child) {
			child.resume();
		}
		currentId = id;
		if (parent instanceof ActivityGroup) {
			// Robolectric's own shadow answers the group's getCurrentActivity().
			((ShadowActivityGroup) Shadow.extract(parent)).setCurrentActivity(child.get());
		}
		return child.get().getWindow();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// The intent must name its activity class as an explicit component.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> child = children.get(id);
		return child == null ? null : child.get();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : getActivity(currentId);
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	/**
	 * Children are created in startActivity, so the host's create has nothing to pass on, and
	 * saveInstanceState gives the host nothing to keep.
	 */
	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	@Implementation
	protected Bundle saveInstanceState() {
		return null;
	}

	@Implementation
	protected void dispatchResume() {
		ActivityController<? extends Activity> current = currentId == null ? null : children.get(currentId);
		// A child that is finishing is not resumed again.
		if (current != null && !current.get().isFinishing()) {
			current.resume();
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		ActivityController<? extends Activity> current = currentId == null ? null : children.get(currentId);
		if (current != null) {
			current.pause();
		}
	}

	@Implementation
	protected void dispatchStop() {
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> child : children.values()) {
			// Each child is paused before it is stopped and destroyed, whether or not it is the
			// one shown.
			child.pause().stop().destroy();
		}
		children.clear();
		currentId = null;
	}
}

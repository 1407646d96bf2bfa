/*
 * Immutable pairing of a display name with a drawable resource ID, set once in the constructor and
 * read through two getters.
 */
package com.lanvitix.echo.echo.utils;

public class AnimationItem {
	private final String mName;     // 名称
	private final int mResourceId;  // 对应drawable资源的ID

	public AnimationItem(String name, int resourceId) {
		mName = name;
		mResourceId = resourceId;
	}

	public String getName() {
		return mName;
	}

	public int getResourceId() {
		return mResourceId;
	}
}

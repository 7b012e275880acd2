/*
 * Saves SharedPreferences edits through Editor.apply when the runtime has it, found once by
 * reflection, and otherwise through the synchronous commit.
 */
package com.eldevan.player.music;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * SharedPreferencesCompat是SharedPreference的Api兼容库：Editor有apply方法时通过反射调用apply，
 * 否则使用commit方法。
 */
public class SharedPreferencesCompat {
	/**
	 * Resolved once when the class loads; null when Editor has no apply method.
	 */
	private static final Method sApplyMethod = findApplyMethod();

	private static Method findApplyMethod() {
		Method method = null;
		try {
			Class<SharedPreferences.Editor> clz = SharedPreferences.Editor.class;
			method = clz.getMethod("apply");
		} catch (NoSuchMethodException e) {

		}
		return method;
	}

	public static void apply(SharedPreferences.Editor editor) {
		if (sApplyMethod != null) {
			try {
				// If apply throws or cannot be accessed, control falls through to commit, so the
				// edit is still written.
				sApplyMethod.invoke(editor);
				return;
			} catch (InvocationTargetException | IllegalAccessException e) {
				// Fall through
			}
		}
		editor.commit();
	}
}

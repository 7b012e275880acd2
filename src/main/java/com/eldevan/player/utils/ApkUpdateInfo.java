/*
 * Carries one update's id and content text as public fields with plain setters.
 */
package com.eldevan.player.utils;

/***
 * apk更新信息
 */
public class ApkUpdateInfo {

	public String updateId;
	public String updateContent;

	public void setUpdateId(String updateId) {
		this.updateId = updateId;

	}

	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;

	}

}

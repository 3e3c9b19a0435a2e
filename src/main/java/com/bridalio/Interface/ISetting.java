/*
 * Each change on the settings panel goes out as its own call. Only the decoding type arrives as an
 * int and the theme as a ThemeObject; every other value is an untyped Object the implementor must
 * cast itself.
 */
package com.bridalio.Interface;

import com.bridalio.controller.ThemeManager;

/**
 * Callbacks of the settings panel, one per setting changed.
 */
public interface ISetting {

	void onSettingChangeDecodingType(int type);

	void onSettingDisableVideo(Object param);

	void onSettingConnectionTimeOut(Object param);

	void onSettingChangeBrightness(Object param);

	void onSettingChangeRecordingFormat(Object param);

	void onSettingChangeAutomaticallyLogin(Object param);

	void onSettingChangeSubtitleFontColor(Object param);

	void onSettingChangeSubtitleFontSize(Object param);

	void onSettingChangeSubtitleDelay(Object param);

	void onSettingChangeSubtitle(Object param);

	void onSettingSleepTimer(Object result);

	void onSettingAlarmChange(Object result);

	void onSettingThemeChange(ThemeManager.ThemeObject theme);
}

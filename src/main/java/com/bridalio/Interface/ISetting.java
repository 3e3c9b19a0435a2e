package com.bridalio.Interface;

import com.bridalio.controller.ThemeManager;

/**
 * Callbacks of the settings panel, one per setting changed.
 */
public interface ISetting {

	void onSettingChangeDecodingType(int type);

	void onSettingDisableVideo(Object pram);

	void onSettingConnectionTimeOut(Object pram);

	void onSettingChangeBrightness(Object pram);

	void onSettingChangeRecordingFormat(Object pram);

	void onSettingChangeAutomaticallyLogin(Object pram);

	void onSettingChangeSubtitleFontColor(Object pram);

	void onSettingChangeSubtitleFontSize(Object pram);

	void onSettingChangeSubtitleDelay(Object pram);

	void onSettingChangeSubtitle(Object pram);

	void onSettingSleepTimer(Object result);

	void onSettingAlarmChange(Object result);

	void onSettingThemeChange(ThemeManager.ThemeObject theme);
}

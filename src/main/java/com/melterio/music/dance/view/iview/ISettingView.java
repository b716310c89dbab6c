/*
 * Two callback pairs: one delivers a SettingBean or an error message, and the other reports
 * success with no data or failure with a message.
 */
package com.melterio.music.dance.view.iview;

import com.melterio.music.dance.dto.SettingBean;
import com.melterio.music.dance.view.base.IBaseView;

public interface ISettingView extends IBaseView {
    void getSettingSuccess(SettingBean settingBean);

    void getSettingFail(String msg);

    void settingSuccess();

    void SettingFail(String msg);
}

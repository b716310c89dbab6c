/*
 * Extends ISmsView with registerSuccess taking a LoginBean and registerFail taking a message.
 */
package com.melterio.music.dance.view.iview;

import com.melterio.music.dance.dto.LoginBean;

public interface IRegisterView extends ISmsView {
    void registerSuccess(LoginBean loginBean);

    void registerFail(String msg);
}

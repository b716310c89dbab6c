/*
 * Adds to ISmsView a bind success callback with a LoginBean and a failure message.
 */
package com.melterio.music.dance.view.iview;

import com.melterio.music.dance.dto.LoginBean;

public interface IBindView extends ISmsView {
    void bindSuccess(LoginBean loginBean);

    void bindFail(String msg);
}

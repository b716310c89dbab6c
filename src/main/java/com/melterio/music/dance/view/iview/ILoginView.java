/*
 * Login callbacks: success passes an isVisitor flag and the LoginBean, and failure passes a
 * message.
 */
package com.melterio.music.dance.view.iview;

import com.melterio.music.dance.dto.LoginBean;
import com.melterio.music.dance.view.base.IBaseView;

public interface ILoginView extends IBaseView {
    void loginSuccess(boolean isVisitor, LoginBean loginBean);

    void loginFail(String msg);
}

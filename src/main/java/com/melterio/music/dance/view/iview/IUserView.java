/*
 * Callbacks for editing and clearing a user: editUserSuccess receives an int type, and both
 * failures receive a message.
 */
package com.melterio.music.dance.view.iview;

import com.melterio.music.dance.view.base.IBaseView;

public interface IUserView extends IBaseView {
    void editUserSuccess(int type);

    void editUserFail(String msg);

    void clearUserSuccess();

    void clearUserFail(String msg);
}

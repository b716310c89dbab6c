/*
 * Extends ISmsView with a no-argument success callback and a failure callback taking a message.
 */
package com.melterio.music.dance.view.iview;

public interface IChangePhoneView extends ISmsView {
    void changePhoneSuccess();

    void changePhoneFail(String msg);
}

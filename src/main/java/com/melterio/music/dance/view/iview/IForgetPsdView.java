/*
 * Extends ISmsView with editPsdSuccess and an editPsdFail that receives a message.
 */
package com.melterio.music.dance.view.iview;

public interface IForgetPsdView extends ISmsView {
    void editPsdSuccess();

    void editPsdFail(String msg);
}

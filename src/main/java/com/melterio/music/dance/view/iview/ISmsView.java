/*
 * Base for the bind, change-phone, forget and register views; sendSmsSuccess receives a TextView.
 */
package com.melterio.music.dance.view.iview;

import android.widget.TextView;

import com.melterio.music.dance.view.base.IBaseView;

public interface ISmsView extends IBaseView {
    void sendSmsSuccess(TextView textView);

    void sendSmsFail(String msg);
}

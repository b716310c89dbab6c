/*
 * Upload callbacks that report integer progress, a failure message, or an UploadBean on success.
 */
package com.melterio.music.dance.view.iview;

import com.melterio.music.dance.dto.UploadBean;
import com.melterio.music.dance.view.base.IBaseView;

public interface IUploadView extends IBaseView {
    void uploadProcess(int progress);

    void uploadFail(String msg);

    void uploadSuccess(UploadBean uploadBean);
}

/*
 * Uploads one file through the common service, shows a loading dialog while it runs, and reports
 * progress and the result to an IUploadView. The UploadCallback sends byte counts to onProgress as
 * a percentage, then ends in onSuccess or onError. Both of those close the dialog and log under
 * the "okhttp" tag.
 */
package com.melterio.music.dance.presenter;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.melterio.music.dance.dto.UploadBean;
import com.melterio.music.dance.network.NetworkMaster;
import com.melterio.music.dance.network.callback.UploadCallback;
import com.melterio.music.dance.network.networkframe.bean.BaseResp;
import com.melterio.music.dance.network.networkframe.net.exception.ApiException;
import com.melterio.music.dance.view.base.BasePresenter;
import com.melterio.music.dance.view.iview.IUploadView;
import com.melterio.music.dance.view.widgets.dialog.DialogHelper;

import java.io.File;

public class UpLoadPresenter extends BasePresenter {

    private final IUploadView iView;

    public UpLoadPresenter(IUploadView iView) {
        this.iView = iView;
    }

    public void uploadFile(File file) {
        DialogHelper.showLoadingDialog("上传中", 0L);
        NetworkMaster.getInstance().getCommonService().uploadFile(file, new UploadCallback<BaseResp<UploadBean>>() {
            @Override
            public void onSuccess(BaseResp<UploadBean> resp) {
                // Logs the whole response as fastjson JSON before the code is checked, so rejected
                // uploads are logged too.
                Log.d("okhttp", "upload success: " + JSON.toJSONString(resp));
                DialogHelper.hideDialog();
                if (resp.getCode() == 1) {
                    // Only code 1 counts as success; the UploadBean goes to the view as received.
                    iView.uploadSuccess(resp.getData());
                } else {
                    iView.uploadFail(resp.getMsg());
                }
            }

            @Override
            public void onError(ApiException e) {
                DialogHelper.hideDialog();
                iView.uploadFail(e.errorInfo.error);
                Log.d("okhttp", "upload fail: " + e.errorInfo.error);
            }

            // The computed value is truncated to int before it reaches the view.
            @Override
            public void onProgress(long written, long total) {
                // Converts to double before dividing, so the ratio is not lost to long division.
                // For example, 512 of 2048 bytes gives 0.25 × 100 = 25, and 1000 of 3000 gives
                // 33.33, which becomes 33.
                int progress = (int) ((double) written / total * 100);
                iView.uploadProcess(progress);
            }
        });
    }
}

/*
 * Shows a share dialog sized to the screen, with options for friends and for the zone. Each option
 * first calls the matching ItemClickListener method, if one is set, and then dismisses the dialog.
 * Cancel and a tap on the root layout dismiss the dialog without any callback. The listener is
 * read at click time, so setCallBack may be chained before or after show.
 */
package com.melterio.music.dance.view.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melterio.music.dance.R;
import com.melterio.music.dance.utils.DensityUtils;

/**
 * <h2>分享弹窗</h2>
 */
public class ShareDialog {


    public static final class Builder {
        private Context mContext;
        private final View contentView;
        private final Dialog mDialog;
        private ItemClickListener mListener;

        public Builder(Context context) {
            mContext = context;
            contentView = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
            // initView runs before mDialog is assigned, but its lambdas read mDialog only on
            // click, after the constructor has finished.
            initView(contentView);
            mDialog = new Dialog(context, R.style.ShareDialog);
            mDialog.setContentView(contentView);
            Window window = mDialog.getWindow();
            //设置居中
            window.setGravity(Gravity.CENTER);
            //设置屏幕空间
            WindowManager.LayoutParams wlp = window.getAttributes();
            //设置窗口宽度
            wlp.width = DensityUtils.getScreenWidth(context);
            //设置窗口高度
            wlp.height = DensityUtils.getScreenHeight(context);
            window.setAttributes(wlp);
        }

        public Builder setCallBack(ItemClickListener listener) {
            mListener = listener;
            return this;
        }

        public Builder show() {
            if (mDialog != null) {
                mDialog.show();
            }
            return this;
        }

        private void initView(View view) {
            view.findViewById(R.id.tvCancel).setOnClickListener(v -> mDialog.dismiss());
            // The listener runs before dismissal, so it is called while the dialog is still
            // showing.
            view.findViewById(R.id.ll_share_friend).setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onFriendClick();
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            });
            view.findViewById(R.id.ll_share_zone).setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onZoneClick();
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            });
            // A tap on the root layout around the content closes the dialog without notifying the
            // listener.
            view.findViewById(R.id.ll_root).setOnClickListener(v -> mDialog.dismiss());
        }
    /**
     * Nested in Builder, so callers refer to it as ShareDialog.Builder.ItemClickListener, and each
     * method matches one share option.
     */
    public interface ItemClickListener {
        void onFriendClick();

        void onZoneClick();
    }
    }
}

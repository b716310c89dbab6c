/*
 * Builds and shows a full-screen choice dialog with camera, album and cancel actions. The
 * constructor inflates the layout, wires the three buttons through initView, then creates the
 * dialog and sizes its window. The caller attaches an ItemClickListener with setCallBack and then
 * calls show. Camera and album clicks notify the listener first and then dismiss, while cancel
 * only dismisses.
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

public class BottomCameraDialog {
    public final static class Builder {

        private Context mContext;
        private final Dialog mDialog;
        private final View contentView;

        private ItemClickListener mListener;

        public Builder(Context context) {
            mContext = context;
            // Inflated with a null parent because this view becomes the dialog's content root a
            // few steps later.
            contentView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_camera, null);
            initView(contentView);

            mDialog = new Dialog(context, R.style.ShareDialog);
            mDialog.setContentView(contentView);
            Window win = mDialog.getWindow();
            win.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = win.getAttributes();
            // Width and height come from DensityUtils, so the window spans the whole screen
            // instead of wrapping the layout.
            params.width = DensityUtils.getScreenWidth(context);
            params.height = DensityUtils.getScreenHeight(context);
            win.setAttributes(params);
        }

        public Builder setCallBack(ItemClickListener mListener) {
            this.mListener = mListener;
            return this;
        }

        public Builder show() {
            if (mDialog != null) mDialog.show();
            return this;
        }

        private void initView(View view) {
            // Cancel closes the dialog without calling the listener, so the caller gets no
            // callback for it.
            view.findViewById(R.id.tvCancel).setOnClickListener(view1 -> mDialog.dismiss());

            view.findViewById(R.id.tvCamera).setOnClickListener(view1 -> {
                // The listener may be unset; the click still closes the dialog but reports
                // nothing.
                if (mListener != null)
                    mListener.onCameraClick();
                if (mDialog != null)
                    mDialog.dismiss();
            });

            view.findViewById(R.id.tvAlbum).setOnClickListener(view1 -> {
                if (mListener != null)
                    mListener.onAlbumClick();
                if (mDialog != null)
                    mDialog.dismiss();
            });
        }


        public interface ItemClickListener {
            void onCameraClick();

            void onAlbumClick();
        }
    }
}

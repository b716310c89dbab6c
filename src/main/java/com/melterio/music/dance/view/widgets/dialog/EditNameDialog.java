/*
 * Shows a full-screen dialog for editing a name, built and sized the same way as the other dialog
 * builders. The constructor inflates the layout, sizes the window, wires cancel to dismiss and
 * save to the OnSaveClickListener, and installs the InputFilterUtils no-space filter on the text
 * field. setContent pre-fills the field before show.
 */
package com.melterio.music.dance.view.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melterio.music.dance.R;
import com.melterio.music.dance.utils.DensityUtils;
import com.melterio.music.dance.utils.InputFilterUtils;

import java.util.List;

public class EditNameDialog {
    public interface OnSaveClickListener {
        /**
         * content is the field's text at click time; it passes through the input filter as typed
         * but is not trimmed or checked for emptiness here.
         */
        void onSaveClick(Dialog dialog, String content);
    }

    public final static class Builder {

        private Context mContext;
        private final Dialog dialog;

        private OnSaveClickListener mListener;

        public Builder(Context context) {
            mContext = context;
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_name, null);
            mTvConfirm = view.findViewById(R.id.tv_confirm);
            mTvCancel = view.findViewById(R.id.tv_cancel);
            mEtContent = view.findViewById(R.id.user_name);

            dialog = new Dialog(context, R.style.MyDialog);
            dialog.setContentView(view);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0; // 新位置X坐标
            lp.y = 0; // 新位置Y坐标
            lp.width = DensityUtils.getScreenWidth(context); // 宽度
            lp.height = DensityUtils.getScreenHeight(context); // 高度
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);

            mTvCancel.setOnClickListener(view1 -> dialog.dismiss());
            // Save does not dismiss. The listener receives the dialog and decides whether to close
            // it, so it can keep the dialog open for another attempt.
            mTvConfirm.setOnClickListener(view1 -> {
                if (mListener != null)
                    mListener.onSaveClick(dialog, mEtContent.getText().toString());
            });
            // setFilters replaces the field's whole filter array, so any filter from the layout,
            // such as a maxLength one, is dropped and only this filter stays.
            mEtContent.setFilters(new InputFilter[]{InputFilterUtils.getNoSpaceFilter()});
        }

        private TextView mTvConfirm, mTvCancel;
        private EditText mEtContent;

        public Builder setContent(String content) {
            // Null or empty content leaves the field as the layout set it.
            if (!TextUtils.isEmpty(content)) {
                mEtContent.setText(content);
                // Moves the caret to the end. If the filter shortened the text, content.length() can
                // exceed it and setSelection throws. Catching keeps the text set without the caret
                // move.
                try {
                    mEtContent.setSelection(content.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        public Builder setOnSaveClickListener(OnSaveClickListener listener) {
            mListener = listener;
            return this;
        }

        public Builder show() {
            dialog.show();
            return this;
        }

        List<String> mNames;
    }
}

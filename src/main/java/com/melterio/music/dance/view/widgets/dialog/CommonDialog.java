/*
 * Builds a reusable full-screen confirm dialog with an optional title and description and either
 * one or two buttons. The constructor inflates the layout, caches its views, sizes the window and
 * wires every button to the shared OnClickListener. The setters then adjust texts and visibility
 * before show. No button dismisses the dialog itself: each passes the Dialog and a confirm flag to
 * the listener, which decides whether to close it.
 */
package com.melterio.music.dance.view.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melterio.music.dance.R;
import com.melterio.music.dance.utils.DensityUtils;

public class CommonDialog {
    public interface OnClickListener {
        /**
         * confirm is true for either confirm button and false for cancel; dialog is the instance
         * the listener should dismiss.
         */
        void onConfirm(Dialog dialog, boolean confirm);
    }

    public final static class Builder {

        private Context mContext;
        private final Dialog dialog;

        private OnClickListener mListener;

        private TextView mTvTitle, mTvDesc, mTvConfirm, mTvCancel, mTvConfirm2;
        private LinearLayout mLlBtn;

        public Builder(Context context) {
            mContext = context;
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
            mTvTitle = view.findViewById(R.id.tv_title);
            mTvDesc = view.findViewById(R.id.tv_desc);
            mTvConfirm = view.findViewById(R.id.tv_confirm);
            mTvCancel = view.findViewById(R.id.tv_cancel);
            mTvConfirm2 = view.findViewById(R.id.tv_confirm2);
            mLlBtn = view.findViewById(R.id.layout_two_btn);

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


            // The listener is read at click time, so setOnClickListener may be called after
            // construction. With none set, the buttons do nothing and do not close the dialog.
            mTvConfirm.setOnClickListener(view1 -> {
                if (mListener != null)
                    mListener.onConfirm(dialog, true);
            });
            mTvConfirm2.setOnClickListener(view1 -> {
                if (mListener != null)
                    mListener.onConfirm(dialog, true);
            });
            mTvCancel.setOnClickListener(view1 -> {
                if (mListener != null)
                    mListener.onConfirm(dialog, false);
            });
        }

        public Builder setTitle(String title) {
            mTvTitle.setText(title);
            // Title and description are made visible only once they are set, so an unset one keeps
            // the visibility the layout gives it.
            mTvTitle.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setDesc(String desc) {
            mTvDesc.setText(desc);
            mTvDesc.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setDesc(Spanned desc) {
            mTvDesc.setText(desc);
            mTvDesc.setVisibility(View.VISIBLE);
            return this;
        }

        /**
         * Limits the description to line lines and ends overflow with an ellipsis. For example,
         * setDescLine(2) on four lines of text shows two lines, the second ending in an ellipsis.
         */
        public Builder setDescLine(int line) {
            mTvDesc.setMaxLines(line);
            mTvDesc.setEllipsize(TextUtils.TruncateAt.END);
            mTvDesc.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setSingleBtn(boolean isSingleBtn) {
            // Both visibilities flip together: true makes the button row GONE and tv_confirm2
            // VISIBLE, and false does the reverse, so only one set of confirm controls shows.
            mLlBtn.setVisibility(isSingleBtn ? View.GONE : View.VISIBLE);
            mTvConfirm2.setVisibility(isSingleBtn ? View.VISIBLE : View.GONE);
            return this;
        }

        public Builder setButton(String left, String right) {
            // TextUtils.isEmpty is true for null or "", which keeps the layout's label. The right
            // label goes to both confirm views, so it stays correct after switching between
            // single- and two-button modes.
            if (!TextUtils.isEmpty(left)) {
                mTvCancel.setText(left);
            }
            if (!TextUtils.isEmpty(right)) {
                mTvConfirm.setText(right);
                mTvConfirm2.setText(right);
            }
            return this;
        }

        public Builder setOnClickListener(OnClickListener listener) {
            mListener = listener;
            return this;
        }

        public Builder show() {
            dialog.show();
            return this;
        }

        public boolean isShowing() {
            return dialog.isShowing();
        }
    }
}

/*
 * Shows a full-screen user agreement and privacy dialog that can't be cancelled. The Builder
 * constructor inflates the layout, binds mTvDesc through the generated binding, sizes the window
 * to the screen and then styles the description text. Each 《…》 pair in the text becomes a
 * clickable span, and the span opens WebViewActivity with a title and a host-based URL. The close
 * and agree buttons dismiss the dialog and report false or true to an optional CallBack.
 */
package com.melterio.music.dance.view.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melterio.music.dance.R;
import com.melterio.music.dance.network.NetworkMaster;
import com.melterio.music.dance.utils.DensityUtils;
import com.melterio.music.dance.view.activity.WebViewActivity;

/**
 * <h2>用户协议与隐私政策弹窗</h2>
 */
public class ProtocolDialog {

    /**
     * onClick reads mCallback only when a button is pressed, so setCallback may be chained before
     * or after show.
     */
    public static final class Builder {
        private final Dialog dialog;
        private Context mContext;
        private CallBack mCallback;
        @BindView(R.id.tv_yyb_desc)
        TextView mTvDesc;

        public Builder(Context context) {
            mContext = context;
            View window_layout = LayoutInflater.from(context).inflate(R.layout.dialog_yyb_protocol, null);
            // Binding has to come before setDesc, because setDesc writes to mTvDesc.
            ButterKnife.bind(this, window_layout);
            //定义全屏参数
            dialog = new Dialog(context, R.style.MyDialog);
            //设置布局
            dialog.setContentView(window_layout);
            Window window = dialog.getWindow();
            //设置居中
            window.setGravity(Gravity.CENTER);
            //设置屏幕空间
            WindowManager.LayoutParams wlp = window.getAttributes();
            //设置屏幕X轴坐标
            wlp.x = 0;
            //设置屏幕Y轴坐标
            wlp.y = 0;
            //设置窗口宽度
            wlp.width = DensityUtils.getScreenWidth(context);
            //设置窗口高度
            wlp.height = DensityUtils.getScreenHeight(context);
            //设置显示位置
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
            // With both flags off, back and outside taps do nothing, so the close and agree
            // buttons are the only way out.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            setDesc();
        }

        public Builder show() {
            dialog.show();
            return this;
        }

        public Builder setCallback(CallBack callback) {
            this.mCallback = callback;
            return this;
        }

        @OnClick({R.id.tv_yyb_close, R.id.tv_yyb_agree})
        public void onClick(View view) {
            // In both branches the dialog is dismissed before the callback runs, so the callback
            // sees it already closed.
            switch (view.getId()) {
                case R.id.tv_yyb_close:
                    dialog.dismiss();
                    if (mCallback != null) {
                        mCallback.onAgree(false);
                    }
                    break;
                case R.id.tv_yyb_agree:
                    dialog.dismiss();
                    if (mCallback != null) {
                        mCallback.onAgree(true);
                    }
                    break;
                default:
                    break;
            }
        }

        private void setDesc() {
            String desc = mContext.getString(R.string.protocol);
            SpannableStringBuilder ssb = new SpannableStringBuilder(desc);

            // 为每一对《》之间的文字设置可点击的样式
            int atIndex = 0;
            // Each pass finds the next 《 at or after atIndex and then its 》. For the text
            // "a《b》c《d》", startIndex is 1 and atIndex 3, so the span covers [1,4); the next search
            // starts at 3 and finds startIndex 5, atIndex 7.
            while (desc.indexOf("《", atIndex) != -1) {
                int startIndex = desc.indexOf("《", atIndex);
                atIndex = desc.indexOf("》", startIndex);
                if (atIndex >= startIndex) {
                    Log.d("ClickSpan", "《 = " + startIndex + " 》 = " + atIndex);
                    // The span keeps the position of 《 so that its click handler can find the
                    // enclosed title again.
                    ssb.setSpan(new CustomClickableSpan(startIndex), startIndex, atIndex + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            // ClickableSpan gets no touch events unless the TextView uses LinkMovementMethod.
            mTvDesc.setMovementMethod(LinkMovementMethod.getInstance());
            mTvDesc.setText(ssb);
            mTvDesc.setLineSpacing(1, 1);
            // A transparent highlight hides the background that is otherwise drawn behind a
            // pressed span.
            mTvDesc.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        }

        /**
         * 继承ClickSpan，定义点击事件
         */
        class CustomClickableSpan extends ClickableSpan {
            /**
             * Index of the opening 《 in the description text.
             */
            private int mAtIndex;

            public CustomClickableSpan(int atIndex) {
                mAtIndex = atIndex;
            }

            @Override
            public void onClick(View widget) {
                if (widget instanceof TextView) {
                    String text = ((TextView) widget).getText().toString();
                    // This finds the matching 》 from the stored 《 and compares only the title
                    // between them. Only the two known titles start an activity, and any other
                    // title does nothing.
                    int nextAtIndex = text.indexOf("》", mAtIndex);
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    if ("隐私政策".equals(text.substring(mAtIndex + 1, nextAtIndex))) {
                        intent.putExtra("title", "隐私政策");
                        // The page URL is the current host from NetworkMaster followed by a fixed
                        // path, so it follows whatever host is set when the span is clicked.
                        intent.putExtra("url", NetworkMaster.getInstance().getHostUrl() + "/index/h5/privacyAgreement");
                        mContext.startActivity(intent);
                    } else if ("用户协议".equals(text.substring(mAtIndex + 1, nextAtIndex))) {
                        intent.putExtra("title", "用户协议");
                        intent.putExtra("url", NetworkMaster.getInstance().getHostUrl() + "/index/h5/userAgreement");
                        mContext.startActivity(intent);
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The app's main color replaces the default link color, and with the shadow and
                // underline cleared the title looks like colored plain text.
                ds.setColor(mContext.getResources().getColor(R.color.color_main)); // 设定文字颜色
                ds.clearShadowLayer();
                ds.setUnderlineText(false); // 去掉下划线
            }
        }
    }

    /**
     * isAgree is true for the agree button and false for the close button.
     */
    public interface CallBack {
        void onAgree(boolean isAgree);
    }
}

/*
 * Shows a full-screen dialog with two seek bars, sensitivity and amplitude, whose values are
 * copied live into text labels. setType picks the source (0 is microphone, any other value is
 * phone music) and the display mode (0 is VU meter, any other value is audio bars). setProgress
 * then loads the matching pair from a SettingBean, so setType must come first. Confirm passes the
 * dialog and both raw progress values to the listener without dismissing. A tap on the root layout
 * closes the dialog.
 */
package com.melterio.music.dance.view.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melterio.music.dance.R;
import com.melterio.music.dance.dto.SettingBean;
import com.melterio.music.dance.utils.DensityUtils;

public class SettingDialog {

    /**
     * 灵敏度和振幅 1、 麦克风、手机音乐；2、VU表、音频柱
     */
    public static final class Builder {
        private final Dialog dialog;
        private Context mContext;
        private TextView mTvSensitivity;
        private TextView mTvAmplitude;
        private TextView mTvTitle;
        private TextView mTvDesc;
        private SeekBar mSeekBarSensitivity;
        private SeekBar mSeekBarAmplitude;
        private OnClickListener mListener;
        /**
         * Both selectors start at 0, so setProgress called without setType loads the microphone VU
         * pair.
         */
        private int mType = 0;
        private int mDisplayType = 0;

        public Builder(Context context) {
            mContext = context;
            View window_layout = LayoutInflater.from(context).inflate(R.layout.dialog_setting, null);
            // The dialog field is read only when the view is clicked, and by then the constructor
            // has assigned it.
            window_layout.findViewById(R.id.ll_root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            mSeekBarSensitivity = window_layout.findViewById(R.id.customSeekBar);
            mSeekBarAmplitude = window_layout.findViewById(R.id.customSeekBar2);
            mTvTitle = window_layout.findViewById(R.id.tv_title);
            mTvDesc = window_layout.findViewById(R.id.tv_desc);
            mTvSensitivity = window_layout.findViewById(R.id.tv_progress1);
            mTvAmplitude = window_layout.findViewById(R.id.tv_progress2);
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
            // Confirm leaves the dialog open, and the listener gets the Dialog so it can dismiss
            // it itself.
            window_layout.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
                if (mListener != null) {
                    // Progress is passed as stored in the SeekBar, with no scaling.
                    mListener.onConfirm(dialog, mSeekBarSensitivity.getProgress(), mSeekBarAmplitude.getProgress());
                }
            });
            mSeekBarSensitivity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The label follows every progress change, including ones made by setProgress,
                    // so loaded values show up at once.
                    mTvSensitivity.setText(String.valueOf(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            mSeekBarAmplitude.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Same as the sensitivity label: any change, from the user or from code,
                    // rewrites the amplitude text.
                    mTvAmplitude.setText(String.valueOf(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }


        public Builder setProgress(SettingBean settingBean) {
            // The first three branches match exact pairs and else takes the rest. For example,
            // type 1 with display 0 loads the music pair, and type 1 with display 1 falls to else
            // and loads the audio_music pair.
            if (mType == 0 && mDisplayType == 0) {
                mSeekBarSensitivity.setProgress(settingBean.getMic_sensitivity());
                mSeekBarAmplitude.setProgress(settingBean.getMic_amplitude());
            } else if (mType == 0 && mDisplayType == 1) {
                mSeekBarSensitivity.setProgress(settingBean.getAudio_mic_sensitivity());
                mSeekBarAmplitude.setProgress(settingBean.getAudio_mic_amplitude());
            } else if (mType == 1 && mDisplayType == 0) {
                mSeekBarSensitivity.setProgress(settingBean.getMusic_sensitivity());
                mSeekBarAmplitude.setProgress(settingBean.getMusic_amplitude());
            } else {
                mSeekBarSensitivity.setProgress(settingBean.getAudio_music_sensitivity());
                mSeekBarAmplitude.setProgress(settingBean.getAudio_music_amplitude());
            }
            return this;
        }

        public Builder setType(int type, int displayType) {
            mType = type;
            mDisplayType = displayType;
            // Title and description are set from each argument on its own, and any nonzero value
            // picks the second text.
            mTvTitle.setText(type == 0 ? "麦克风" : "手机音乐");
            mTvDesc.setText(displayType == 0 ? "VU表" : "音频柱");
            return this;
        }

        public Builder setOnClickListener(OnClickListener listener) {
            this.mListener = listener;
            return this;
        }

        public Builder show() {
            dialog.show();
            return this;
        }

    }


    public interface OnClickListener {
        /**
         * sensitivity and amplitude are the two seek bars' progress at the moment confirm is
         * pressed.
         */
        void onConfirm(Dialog dialog, int sensitivity, int amplitude);
    }
}

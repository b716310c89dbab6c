/*
 * Builds a full-screen dialog around a CalendarView and reports each date change to a listener as
 * a year-month-day string. The listener also receives the dialog, so it can close it. The Builder
 * constructor inflates the layout and sizes the window, setOnSelectedListener and setDate adjust
 * the builder, and show displays the dialog.
 */
package com.melterio.music.dance.view.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CalendarView;

import com.melterio.music.dance.R;
import com.melterio.music.dance.network.utils.MyDateUtils;
import com.melterio.music.dance.utils.DensityUtils;

public class CalendarDialog {

    public interface OnSelectedListener {
        void onSelect(String date, Dialog dialog);
    }

    public static final class Builder {
        private CalendarView calendarView;
        private final Dialog dialog;
        private Context mContext;
        private OnSelectedListener mListener;

        public Builder(Context context) {
            this.mContext = context;
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_calendar, null);
            this.calendarView = view.findViewById(R.id.id_calendar);
            this.dialog = new Dialog(context, R.style.MyDialog);
            this.dialog.setContentView(view);
            Window window = this.dialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.x = 0;
            attributes.y = 0;
            // The window takes the screen width and height values from DensityUtils instead of
            // wrapping the layout.
            attributes.width = DensityUtils.getScreenWidth(context);
            attributes.height = DensityUtils.getScreenHeight(context);
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
            // The listener field is read only when a change happens, so setOnSelectedListener may
            // be called after construction; with no listener set, changes are ignored.
            this.calendarView.setOnDateChangeListener((calendarView, year, month, dayOfMonth) -> {
                if (mListener != null) {
                    // CalendarView months start at zero, hence month + 1, and %d adds no padding:
                    // a year Y with month 0 and day 5 gives Y-1-5.
                    mListener.onSelect(String.format("%d-%d-%d", year, month + 1, dayOfMonth), dialog);
                }
            });
        }

        public Builder setOnSelectedListener(OnSelectedListener onSelectedListener) {
            this.mListener = onSelectedListener;
            return this;
        }

        public Builder setDate(long millis) {
            this.calendarView.setDate(millis);
            return this;
        }

        public Builder setDate(String date) {
            // Null or empty input falls back to the current time.
            if (TextUtils.isEmpty(date)) {
                this.calendarView.setDate(System.currentTimeMillis());
            } else {
                this.calendarView.setDate(MyDateUtils.getDateOfLong("yyyy-MM-dd", date));
            }
            return this;
        }

        public Builder show() {
            this.dialog.show();
            return this;
        }
    }

}

/*
 * Wires ChangePhoneActivity to its layout. The constructor looks up each required view by id and
 * stores it in the activity's field. It routes the two send buttons, finish and cancel through
 * debouncing listeners to the activity's onClick. The four clickable views are also kept here, so
 * unbind can detach their listeners and drop every reference; unbind may run only once.
 */
package com.melterio.music.dance.view.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melterio.music.dance.R;
import com.melterio.music.dance.view.widgets.TitleNavBar;

public class ChangePhoneActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind sees null and throws.
   */
  private ChangePhoneActivity target;

  /**
   * Each clickable view is held only so unbind can remove its listener: view7f0801d8 is the first
   * send button, view7f0801d9 the second, view7f0800c2 finish and view7f08007a cancel.
   */
  private View view7f0801d8;

  private View view7f0801d9;

  private View view7f0800c2;

  private View view7f08007a;

  /**
   * With no explicit root, views are searched from the window's decor view, which covers the whole
   * activity layout.
   */
  public ChangePhoneActivity_ViewBinding(ChangePhoneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChangePhoneActivity_ViewBinding(final ChangePhoneActivity target, View source) {
    this.target = target;

    View view;
    // A missing view, or one of the wrong type, makes the lookup throw, and the quoted field name
    // goes into the error message.
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'mTitleBar'", TitleNavBar.class);
    target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.change_phone, "field 'mEtPhone'", EditText.class);
    target.mEtCode = Utils.findRequiredViewAsType(source, R.id.change_code, "field 'mEtCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_send_code, "field 'mTvSend' and method 'onClick'");
    target.mTvSend = Utils.castView(view, R.id.tv_send_code, "field 'mTvSend'", TextView.class);
    view7f0801d8 = view;
    // DebouncingOnClickListener filters rapid repeat clicks before onClick runs, in addition to
    // the activity's own isFastClick check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEtPhone2 = Utils.findRequiredViewAsType(source, R.id.change_phone2, "field 'mEtPhone2'", EditText.class);
    target.mEtCode2 = Utils.findRequiredViewAsType(source, R.id.change_code2, "field 'mEtCode2'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_send_code2, "field 'mTvSend2' and method 'onClick'");
    target.mTvSend2 = Utils.castView(view, R.id.tv_send_code2, "field 'mTvSend2'", TextView.class);
    view7f0801d9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.finish, "method 'onClick'");
    view7f0800c2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onClick'");
    view7f08007a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ChangePhoneActivity target = this.target;
    // Clearing target first makes a repeat call fail here instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;
    target.mEtPhone = null;
    target.mEtCode = null;
    target.mTvSend = null;
    target.mEtPhone2 = null;
    target.mEtCode2 = null;
    target.mTvSend2 = null;

    view7f0801d8.setOnClickListener(null);
    view7f0801d8 = null;
    view7f0801d9.setOnClickListener(null);
    view7f0801d9 = null;
    view7f0800c2.setOnClickListener(null);
    view7f0800c2 = null;
    view7f08007a.setOnClickListener(null);
    view7f08007a = null;
  }
}

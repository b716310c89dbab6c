/*
 * Connects BindPhoneActivity's fields and click handler to its views in ButterKnife's style. The
 * constructor fills the fields and installs listeners, and unbind undoes both. unbind may be
 * called only once.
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

/**
 * Binds BindPhoneActivity's views and routes its two clickable views to onClick.
 */
public class BindPhoneActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null afterwards marks the binding as spent.
   */
  private BindPhoneActivity target;

  /**
   * Kept only so that unbind can detach the listeners installed on these views.
   */
  private View viewSend;

  private View viewBind;

  /**
   * Searches the whole window, so the layout must already be set when this runs.
   */
  public BindPhoneActivity_ViewBinding(BindPhoneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BindPhoneActivity_ViewBinding(final BindPhoneActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails at once if the id is missing or the view has another type; the quoted text
    // names the field in that error.
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'mTitleBar'", TitleNavBar.class);
    target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.register_phone, "field 'mEtPhone'", EditText.class);
    target.mEtCode = Utils.findRequiredViewAsType(source, R.id.register_code, "field 'mEtCode'", EditText.class);
    // tv_send_code is both a field and a click source, so it is found once, cast for the field,
    // then given a listener.
    view = Utils.findRequiredView(source, R.id.tv_send_code, "field 'mTvSend' and method 'onClick'");
    target.mTvSend = Utils.castView(view, R.id.tv_send_code, "field 'mTvSend'", TextView.class);
    viewSend = view;
    // The debouncing listener filters rapid repeated taps; both buttons route to the same onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // tv_bind has no field; only its listener is kept so that it can be removed.
    view = Utils.findRequiredView(source, R.id.tv_bind, "method 'onClick'");
    viewBind = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BindPhoneActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;
    target.mEtPhone = null;
    target.mEtCode = null;
    target.mTvSend = null;

    // Listeners are detached so the views no longer reference the activity after unbind.
    viewSend.setOnClickListener(null);
    viewSend = null;
    viewBind.setOnClickListener(null);
    viewBind = null;
  }
}

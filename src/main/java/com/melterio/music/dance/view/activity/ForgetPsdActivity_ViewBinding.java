/*
 * Connects ForgetPsdActivity's fields and single onClick handler to its layout. Four views are
 * clickable: send code, two password-visibility icons and the complete button. unbind nulls every
 * field and detaches each listener, and it may run only once.
 */
package com.melterio.music.dance.view.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melterio.music.dance.R;
import com.melterio.music.dance.view.widgets.TitleNavBar;

/**
 * Binds ForgetPsdActivity's views and routes its four clickable views to onClick.
 */
public class ForgetPsdActivity_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind uses null to detect a second call.
   */
  private ForgetPsdActivity target;

  /**
   * One reference per clickable view, kept only so unbind can remove its listener.
   */
  private View viewSend;

  private View viewSee;

  private View viewSee2;

  private View viewComplete;

  /**
   * Uses the decor view, so it works only after the activity's content view is set.
   */
  public ForgetPsdActivity_ViewBinding(ForgetPsdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ForgetPsdActivity_ViewBinding(final ForgetPsdActivity target, View source) {
    this.target = target;

    View view;
    // Lookups throw when an id is absent or its view has the wrong type; the quoted text names the
    // field in that message.
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'mTitleBar'", TitleNavBar.class);
    target.mEtPhone = Utils.findRequiredViewAsType(source, R.id.register_phone, "field 'mEtPhone'", EditText.class);
    target.mEtCode = Utils.findRequiredViewAsType(source, R.id.register_code, "field 'mEtCode'", EditText.class);
    // The send-code view is found once, then both cast into mTvSend and wired to onClick.
    view = Utils.findRequiredView(source, R.id.tv_send_code, "field 'mTvSend' and method 'onClick'");
    target.mTvSend = Utils.castView(view, R.id.tv_send_code, "field 'mTvSend'", TextView.class);
    viewSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The first password field is plain; its visibility icon below is clickable.
    target.mEtPsd = Utils.findRequiredViewAsType(source, R.id.et_login_psd, "field 'mEtPsd'", EditText.class);
    // The visibility toggle is an ImageView; the cast fails if the layout gives it another type.
    view = Utils.findRequiredView(source, R.id.tv_login_psd_visibility, "field 'mIvSee' and method 'onClick'");
    target.mIvSee = Utils.castView(view, R.id.tv_login_psd_visibility, "field 'mIvSee'", ImageView.class);
    viewSee = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The confirmation field and its own visibility toggle follow the same pattern as the first
    // pair.
    target.mEtPsd2 = Utils.findRequiredViewAsType(source, R.id.et_login_psd_again, "field 'mEtPsd2'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_login_psd_visibility_again, "field 'mIvSee2' and method 'onClick'");
    target.mIvSee2 = Utils.castView(view, R.id.tv_login_psd_visibility_again, "field 'mIvSee2'", ImageView.class);
    viewSee2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The complete button has no field; it is reached only through onClick, with the view id
    // telling it apart.
    view = Utils.findRequiredView(source, R.id.tv_complete, "method 'onClick'");
    viewComplete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ForgetPsdActivity target = this.target;
    // Throws on a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All eight bound fields are nulled, including the two that also carry listeners.
    target.mTitleBar = null;
    target.mEtPhone = null;
    target.mEtCode = null;
    target.mTvSend = null;
    target.mEtPsd = null;
    target.mIvSee = null;
    target.mEtPsd2 = null;
    target.mIvSee2 = null;

    // Each listener is removed before its reference is dropped, so no view keeps the activity
    // alive.
    viewSend.setOnClickListener(null);
    viewSend = null;
    viewSee.setOnClickListener(null);
    viewSee = null;
    viewSee2.setOnClickListener(null);
    viewSee2 = null;
    viewComplete.setOnClickListener(null);
    viewComplete = null;
  }
}

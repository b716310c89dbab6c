/*
 * Wires the user center screen to its layout. It finds the title bar, the avatar and the nickname
 * and mobile text views in a view tree and stores them in the activity's fields. It then makes the
 * avatar and five other rows and text views call the activity's single onClick, which must tell
 * them apart by the view passed in. Each clicked view is also kept here, so that unbind, which may
 * run only once, can detach every listener and drop every reference.
 */
package com.melterio.music.dance.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melterio.music.dance.R;
import com.melterio.music.dance.view.widgets.TitleNavBar;

/**
 * Binds UserCenterActivity's views and routes its six clickable views to onClick.
 */
public class UserCenterActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind sees the null and throws.
   */
  private UserCenterActivity target;
  /**
   * Kept only so that unbind can remove the listener set on it.
   */
  private View viewAvatar;
  private View viewNickname;
  private View viewPhone;
  private View viewChangePsd;
  private View viewLogout;
  private View viewDelete;

  /**
   * Searches the activity's whole window, through its decor view, for the views.
   */
  public UserCenterActivity_ViewBinding(UserCenterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserCenterActivity_ViewBinding(final UserCenterActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'mTitleBar'", TitleNavBar.class);
    target.mTvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mTvNickname'", TextView.class);
    target.mTvMobile = Utils.findRequiredViewAsType(source, R.id.tv_mobile, "field 'mTvMobile'", TextView.class);
    // The avatar is both a field and a click target, so it is looked up as a plain view first and
    // then cast, which fails if it is not an ImageView.
    view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'mIvAvatar' and method 'onClick'");
    target.mIvAvatar = Utils.castView(view, R.id.iv_avatar, "field 'mIvAvatar'", ImageView.class);
    viewAvatar = view;
    // Debounced, so repeated taps that arrive before the main thread has moved on reach onClick
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_nickname, "method 'onClick'");
    viewNickname = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_phone, "method 'onClick'");
    viewPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_change_psd, "method 'onClick'");
    viewChangePsd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_logout, "method 'onClick'");
    viewLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete, "method 'onClick'");
    viewDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    UserCenterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so the guard above stops any later call.
    this.target = null;

    target.mTitleBar = null;
    target.mIvAvatar = null;
    target.mTvNickname = null;
    target.mTvMobile = null;

    // Removing the listeners stops these views from calling into the activity after it is gone.
    viewAvatar.setOnClickListener(null);
    viewAvatar = null;
    viewNickname.setOnClickListener(null);
    viewNickname = null;
    viewPhone.setOnClickListener(null);
    viewPhone = null;
    viewChangePsd.setOnClickListener(null);
    viewChangePsd = null;
    viewLogout.setOnClickListener(null);
    viewLogout = null;
    viewDelete.setOnClickListener(null);
    viewDelete = null;
  }
}

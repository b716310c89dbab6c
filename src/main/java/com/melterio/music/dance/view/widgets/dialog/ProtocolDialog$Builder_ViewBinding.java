/*
 * Connects ProtocolDialog.Builder to its inflated layout. The constructor looks up the description
 * TextView and puts debounced click listeners on the close and agree views, and both listeners
 * forward to target.onClick. It keeps the two clicked views so that unbind can detach their
 * listeners later. unbind works only once, because a second call finds the target already cleared
 * and throws.
 */
package com.melterio.music.dance.view.widgets.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melterio.music.dance.R;

public final class ProtocolDialog$Builder_ViewBinding implements Unbinder {
  private ProtocolDialog.Builder target;

  private View view7f0801e4;

  private View view7f0801e3;

  /**
   * Both lookups are required ones, so a layout that lacks any of the three ids fails here while
   * the binding is built.
   */
  public ProtocolDialog$Builder_ViewBinding(final ProtocolDialog.Builder target, View source) {
    this.target = target;

    View view;
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_yyb_desc, "field 'mTvDesc'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_yyb_close, "method 'onClick'");
    view7f0801e4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_yyb_agree, "method 'onClick'");
    view7f0801e3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ProtocolDialog.Builder target = this.target;
    // A null target is the marker for an earlier unbind, which makes a repeated call an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvDesc = null;

    // Clearing the listeners drops the anonymous classes that hold the builder.
    view7f0801e4.setOnClickListener(null);
    view7f0801e4 = null;
    view7f0801e3.setOnClickListener(null);
    view7f0801e3 = null;
  }
}

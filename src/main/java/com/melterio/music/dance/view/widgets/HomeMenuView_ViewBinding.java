/*
 * Connects HomeMenuView to its layout. The two-argument constructor finds each view by id in the
 * source view, stores four of them in the menu's fields, and gives every clickable one a
 * DebouncingOnClickListener that forwards to HomeMenuView.onClick. It keeps its own reference to
 * each click target, so unbind can later detach the listeners, clear the menu's fields and drop
 * its target. Construction must come before any use of the menu's fields, and unbind may run only
 * once.
 */
package com.melterio.music.dance.view.widgets;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melterio.music.dance.R;

public class HomeMenuView_ViewBinding implements Unbinder {
    private HomeMenuView target;
    /**
     * Each of these fields holds one click target found in the constructor, kept only so unbind
     * can remove its listener.
     */
    private View view7f0801ec;
    private View view7f0801d1;
    private View view7f0801d2;
    private View view7f0801cb;
    private View view7f0801cc;
    private View view7f0801cd;
    private View view7f0801ce;
    private View view7f0801cf;
    private View view7f0801d0;

    public HomeMenuView_ViewBinding(HomeMenuView homeMenuView) {
        // Searches the menu's own view tree, using the menu as both target and source.
        this(homeMenuView, homeMenuView);
    }

    public HomeMenuView_ViewBinding(HomeMenuView homeMenuView, View view) {
        this.target = homeMenuView;
        // findRequiredView throws with this description if the id is missing from the layout, so a
        // renamed id fails at bind time rather than later as a null field.
        View findRequiredView = Utils.findRequiredView(view, R.id.view_bg, "field 'mViewBg' and method 'onClick'");
        homeMenuView.mViewBg = findRequiredView;
        this.view7f0801ec = findRequiredView;
        // The listener ignores a click that arrives before the main thread re-enables clicks. That
        // flag is shared by all DebouncingOnClickListener instances, so two menu items tapped in
        // the same frame produce only one onClick.
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                homeMenuView.onClick(view);
            }
        });
        // ll_content is only assigned to a field and gets no click handler.
        homeMenuView.mLlContent = Utils.findRequiredViewAsType(view, R.id.ll_content, "field 'mLlContent'", LinearLayout.class);
        View findRequiredView2 = Utils.findRequiredView(view, R.id.tv_menu_7, "field 'mTvUser' and method 'onClick'");
        // castView throws, naming this field, if the view it finds is not a TextView.
        homeMenuView.mTvUser = Utils.castView(findRequiredView2, R.id.tv_menu_7, "field 'mTvUser'", TextView.class);
        this.view7f0801d1 = findRequiredView2;
        findRequiredView2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                homeMenuView.onClick(view);
            }
        });
        View findRequiredView3 = Utils.findRequiredView(view, R.id.tv_menu_8, "field 'mTvLogin' and method 'onClick'");
        homeMenuView.mTvLogin = Utils.castView(findRequiredView3, R.id.tv_menu_8, "field 'mTvLogin'", TextView.class);
        this.view7f0801d2 = findRequiredView3;
        findRequiredView3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                homeMenuView.onClick(view);
            }
        });
        // tv_menu_1 through tv_menu_6 have no fields on the menu; they are kept here only for
        // unbind.
        this.view7f0801cb = Utils.findRequiredView(view, R.id.tv_menu_1, "method 'onClick'");
        this.view7f0801cb.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                homeMenuView.onClick(view);
            }
        });
        this.view7f0801cc = Utils.findRequiredView(view, R.id.tv_menu_2, "method 'onClick'");
        this.view7f0801cc.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                homeMenuView.onClick(view);
            }
        });
        this.view7f0801cd = Utils.findRequiredView(view, R.id.tv_menu_3, "method 'onClick'");
        this.view7f0801cd.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                homeMenuView.onClick(view);
            }
        });
        this.view7f0801ce = Utils.findRequiredView(view, R.id.tv_menu_4, "method 'onClick'");
        this.view7f0801ce.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                homeMenuView.onClick(view);
            }
        });
        this.view7f0801cf = Utils.findRequiredView(view, R.id.tv_menu_5, "method 'onClick'");
        this.view7f0801cf.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                homeMenuView.onClick(view);
            }
        });
        this.view7f0801d0 = Utils.findRequiredView(view, R.id.tv_menu_6, "method 'onClick'");
        this.view7f0801d0.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                homeMenuView.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        HomeMenuView homeMenuView = this.target;
        if (homeMenuView == null) {
            // A second unbind call fails here, because the first one set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        homeMenuView.mViewBg = null;
        homeMenuView.mLlContent = null;
        homeMenuView.mTvUser = null;
        homeMenuView.mTvLogin = null;
        // Detaching each listener means clicks that happen after unbind no longer reach the menu's
        // onClick.
        this.view7f0801ec.setOnClickListener(null);
        this.view7f0801ec = null;
        this.view7f0801d1.setOnClickListener(null);
        this.view7f0801d1 = null;
        this.view7f0801d2.setOnClickListener(null);
        this.view7f0801d2 = null;
        this.view7f0801cb.setOnClickListener(null);
        this.view7f0801cb = null;
        this.view7f0801cc.setOnClickListener(null);
        this.view7f0801cc = null;
        this.view7f0801cd.setOnClickListener(null);
        this.view7f0801cd = null;
        this.view7f0801ce.setOnClickListener(null);
        this.view7f0801ce = null;
        this.view7f0801cf.setOnClickListener(null);
        this.view7f0801cf = null;
        this.view7f0801d0.setOnClickListener(null);
        this.view7f0801d0 = null;
    }
}

/*
 * Binds the activity's views for ButterKnife. It looks up the three clickable views and the
 * service content layout in the source view and stores them in the activity's fields. Clicks on
 * the three clickable views go to onViewClicked through debouncing listeners. Those views are kept
 * so unbind can detach their listeners; unbind clears the fields and works only once.
 */
package com.example.mywhaleai.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.mywhaleai.R;

public class SignActivity_ViewBinding implements Unbinder {
    public SignActivity target;

    public View imgPhoneView;
    public View layoutServiceView;
    public View imgWchatView;

    public SignActivity_ViewBinding(final SignActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from source; the description string names
        // the field and method in that error.
        view = Utils.findRequiredView(source, R.id.img_wchat, "field 'img_wchat' and method 'onViewClicked'");
        target.img_wchat = Utils.castView(view, R.id.img_wchat, "field 'img_wchat'", ImageView.class);
        imgWchatView = view;
        // ButterKnife's debouncing listener drops a click that follows another too quickly, so a
        // double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_phone, "field 'img_phone' and method 'onViewClicked'");
        target.img_phone = Utils.castView(view, R.id.img_phone, "field 'img_phone'", ImageView.class);
        imgPhoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_service, "field 'layout_service' and method 'onViewClicked'");
        target.layout_service = Utils.castView(view, R.id.layout_service, "field 'layout_service'", LinearLayout.class);
        layoutServiceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // Bound as a field only, with no listener, so no view reference is kept for unbind.
        target.layout_service_content = Utils.findRequiredViewAsType(source, R.id.layout_service_content, "field 'layout_service_content'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        SignActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before anything else, so a second unbind fails at the null check
        // above.
        this.target = null;

        target.img_wchat = null;
        target.img_phone = null;
        target.layout_service = null;
        target.layout_service_content = null;

        imgWchatView.setOnClickListener(null);
        imgWchatView = null;
        imgPhoneView.setOnClickListener(null);
        imgPhoneView = null;
        layoutServiceView.setOnClickListener(null);
        layoutServiceView = null;
    }
}

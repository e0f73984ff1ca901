// Stand-in for the one-tap phone-number sign-in SDK's com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
// (a sign-in service, served by no registry). Own code, written from the caller AliLoginModel: it
// overrides onViewCreated(View) and calls findViewById(int) on the custom part of the sign-in page.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

/** Wires the views of a custom layout placed on the sign-in page. */
public abstract class AbstractPnsViewDelegate {

    private View rootView;

    /** Called once the custom layout has been inflated into the page. */
    public abstract void onViewCreated(View view);

    /** The view with this id in the custom layout, or null when the layout is not on a page. */
    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    /**
     * Called by the PhoneNumberAuthHelper stand-in: sets the inflated custom layout (null when the page
     * closes) and calls onViewCreated with it.
     */
    public void attach(View rootView) {
        this.rootView = rootView;
        if (rootView != null) {
            onViewCreated(rootView);
        }
    }
}

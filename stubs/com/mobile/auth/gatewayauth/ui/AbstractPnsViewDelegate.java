package com.mobile.auth.gatewayauth.ui;

import android.view.View;

/**
 * Stand-in for the carrier one-tap sign-in SDK (com.mobile.auth.gatewayauth): the app's hook into
 * its own layout on the auth page, told when the layout is inflated.
 */
public abstract class AbstractPnsViewDelegate {
    private View rootView;

    public abstract void onViewCreated(View view);

    /**
     * Called by the auth page with the inflated layout.
     */
    public void attach(View view) {
        rootView = view;
        onViewCreated(view);
    }

    public <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }
}

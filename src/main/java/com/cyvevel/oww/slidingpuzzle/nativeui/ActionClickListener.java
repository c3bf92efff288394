package com.cyvevel.oww.slidingpuzzle.nativeui;

import android.view.View;

import function.ClickAction;

/**
 * Runs an action on every click of the view it is set on.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final ClickAction action;
    public final int kind;

    public ActionClickListener(ClickAction clickAction, int kind) {
        this.action = clickAction;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        this.action.invoke();
    }
}

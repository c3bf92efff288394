package com.cyvevel.oww.slidingpuzzle.nativeui;

import function.ClickAction;

/**
 * The action of a dialog's confirm button.
 */
public interface ConfirmCallback extends ClickAction {
}

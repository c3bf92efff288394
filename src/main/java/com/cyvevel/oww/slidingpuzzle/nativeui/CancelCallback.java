package com.cyvevel.oww.slidingpuzzle.nativeui;

import function.ClickAction;

/**
 * The action of a dialog's cancel button.
 */
public interface CancelCallback extends ClickAction {
}

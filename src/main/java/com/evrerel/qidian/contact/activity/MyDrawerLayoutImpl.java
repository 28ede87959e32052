/*
 * Package-private interface with one method taking insets as a plain Object and a flag for drawing
 * the status bar.
 */
package com.evrerel.qidian.contact.activity;

interface MyDrawerLayoutImpl {
    void setChildInsets(Object insets, boolean drawStatusBar);
}

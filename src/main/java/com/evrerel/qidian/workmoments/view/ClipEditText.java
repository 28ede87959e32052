/*
 * An EditText that turns Ctrl+A, X, C and V into the framework's select-all, cut, copy and paste
 * text actions. These go through onTextContextMenuItem, the same handler the text selection menu
 * uses.
 */
package com.evrerel.qidian.workmoments.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * ClipEditText: 支持 Ctrl+A/X/C/V 快捷键的输入框
 */

public class ClipEditText extends EditText {
	/**
	 * Framework ids, so onTextContextMenuItem treats these as its built-in text actions.
	 */
	private static final int ID_COPY = android.R.id.copy;
	private static final int ID_CUT = android.R.id.cut;
	private static final int ID_PASTE = android.R.id.paste;
	private static final int ID_SELECT_ALL = android.R.id.selectAll;

	public ClipEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ClipEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClipEditText(Context context) {
		super(context);
	}

	@Override
	public boolean onKeyShortcut(int keyCode, KeyEvent event) {
		// First look for meta cases
		final int filteredMetaState = event.getMetaState() & ~KeyEvent.META_CTRL_MASK;
		// Ctrl is masked out, and the event passes only if no other modifier is left. Ctrl+C is
		// mapped here, while Ctrl+Shift+C falls through to super.
		if (KeyEvent.metaStateHasNoModifiers(filteredMetaState)) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_A:
				// The result of onTextContextMenuItem tells the caller whether the shortcut was
				// consumed. Ctrl with any other key reaches super.
				return onTextContextMenuItem(ID_SELECT_ALL);
			case KeyEvent.KEYCODE_X:
				return onTextContextMenuItem(ID_CUT);
			case KeyEvent.KEYCODE_C:
				return onTextContextMenuItem(ID_COPY);
			case KeyEvent.KEYCODE_V:
				return onTextContextMenuItem(ID_PASTE);
			}
		}

		// Let the EditText handle everything else by default
		return super.onKeyShortcut(keyCode, event);
	}

}

/*
 * Widens EditText's context-menu handling so select all, cut, copy and paste are done here instead
 * of by the framework. Cut and copy put the selected range on the clipboard as plain text. Paste
 * ignores the selection: it appends the clipboard text to the whole content and rebuilds it
 * through EmojiManager as smiley spans. Handled ids return true, and any other id returns false
 * without reaching super.
 */
package com.evrerel.qidian.message.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Selection;
import android.util.AttributeSet;
import android.widget.EditText;

import com.evrerel.qidian.message.manager.EmojiManager;

public class EmojiEditText extends EditText {
	private Context mContext;
	
	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	private static final String CLIP_TEXT = "clip_text";
	
	private static final int ID_SELECT_ALL = android.R.id.selectAll;
	private static final int ID_COPY = android.R.id.copy;
	private static final int ID_PASTE = android.R.id.paste;
	private static final int ID_CUT = android.R.id.cut;
	
	public boolean onTextContextMenuItem(int id) {
	    
		// The range starts as the whole text and is narrowed to the selection only when focused;
		// the selection is ordered and clamped at zero, so selStart 7 and selEnd 3 give min 3 and
		// max 7, and -1 from no selection gives 0.
		int min = 0;
        int max = getText().length();
        
        if (isFocused()) {
            final int selStart = getSelectionStart();
            final int selEnd = getSelectionEnd();

            min = Math.max(0, Math.min(selStart, selEnd));
            max = Math.max(0, Math.max(selStart, selEnd));
        }
        boolean hasreturn = true;
        ClipboardManager cm = null;
        ClipData clipData = null;
        switch (id) {
        case ID_SELECT_ALL:
        	selectAllText();
            break;

        case ID_CUT:
        	// The clip is taken before deleteText runs, so the removed text is still captured.
        	clipData = ClipData.newPlainText(CLIP_TEXT, getText().subSequence(min, max));
        	if (clipData != null) {
        		cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        		cm.setPrimaryClip(clipData);
        	}
        	deleteText(min, max);
            break;

        case ID_COPY:
        	clipData = ClipData.newPlainText(CLIP_TEXT, getText().subSequence(min, max));
        	if (clipData != null) {
        		cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        		cm.setPrimaryClip(clipData);
        	}
        	break;

        case ID_PASTE:
        	ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE); 
            ClipData pasteClip = clip.getPrimaryClip();
            CharSequence pasteText = (pasteClip != null && pasteClip.getItemCount() > 0) ? pasteClip.getItemAt(0).getText() : null;
            if (pasteText == null) {
                break;
            }
            // The whole text is re-spanned, not only the pasted part, so emoji codes on both sides
            // become smiley spans sized to the current text size. For example, existing "hi" plus
            // pasted "yo" becomes "hiyo".
            setText(EmojiManager.getInstance().getSmileySpan(getText().toString()+""+pasteText+"", getTextSize())); 
            // setText resets the cursor, so it is moved to the end of the pasted text.
            setSelection(getText().toString().length()); 
            break;

        default:
        	// Unknown ids are not passed to super, so the caller sees false and the action is not
        	// performed here.
        	hasreturn = false;
            break;
        }
        
        return hasreturn;
    }
	
	/**
	 * The caller ignores the result, which is true only when there is text to select.
	 */
	private boolean selectAllText() {
        int length = getText().length();
        Selection.setSelection(getText(), 0, length);
        return length > 0;
    }
	
	private void deleteText(int start, int end) {
		getText().delete(start, end);
	}

}

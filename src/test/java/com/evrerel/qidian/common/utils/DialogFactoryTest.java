/*
 * Exercises DialogFactory and SimpleDialog on a bare FragmentActivity. Click listeners from record
 * log "name:tag" into calls, which shows what a dialog put on the clicked view's tag. One test
 * covers input text, one covers closing a list dialog on tap, and one covers multi-choice values
 * and dismissal after the positive action.
 */
package com.evrerel.qidian.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.view.dialog.DialogFragment;
import com.evrerel.qidian.common.view.dialog.SimpleDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {

    private FragmentActivity activity;
    /**
     * A fresh list for each test, because JUnit creates a new instance per test method.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private View.OnClickListener record(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calls.add(name + ":" + v.getTag());
            }
        };
    }

    /** AccountActivity/ChatDetailActivity read the entered name from the clicked view's tag */
    @Test
    public void inputDialogHandsTheTextOnAsTag() {
        Dialog dialog = DialogFactory.getInputDialog(activity, "请输入姓名", "姓名", "张三", "取消", "确定", null, record("pos"));
        dialog.show();
        ((EditText) dialog.findViewById(R.id.dialog_input)).setText(" 李四 ");
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertEquals("[pos:李四]", calls.toString());
    }

    /** SendSmsGroupActivity (keepOpen) closes the list itself; the plain form closes on a tap */
    @Test
    public void listDialogClosesUnlessKeptOpen() {
        Dialog kept = DialogFactory.getListDialog(activity, "选择通信录", new String[]{"a", "b"}, null, true);
        Dialog plain = DialogFactory.getListDialog(activity, new String[]{"a", "b"}, null);
        for (Dialog d : new Dialog[]{kept, plain}) {
            d.show();
            ListView list = (ListView) d.findViewById(R.id.dialog_list);
            // Running the main looper lets the list create its child rows; getChildAt(1) needs
            // them to exist.
            shadowOf(Looper.getMainLooper()).idle();
            // Clicks the second item, "b", in both forms; only the keepOpen dialog must stay open.
            list.performItemClick(list.getChildAt(1), 1, 1);
        }
        assertTrue(kept.isShowing());
        assertFalse(plain.isShowing());
    }

    /** SignInRulesActivity: preselected days come back from getSelectedValues; the positive action reaches the builder */
    @Test
    public void simpleDialogMultiChoice() {
        final List<CharSequence[]> chosen = new ArrayList<>();
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.AppThemeDialog_Light) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                chosen.add(getSelectedValues());
                super.onPositiveActionClicked(fragment);
            }
        };
        // Indices 1 and 2 preselect "周一" and "周二"; no negative action is set, which the hidden
        // negative button checks.
        builder.multiChoiceItems(new String[]{"周日", "周一", "周二"}, 1, 2).title("考勤日").positiveAction("确定");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(activity.getSupportFragmentManager(), "");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = fragment.getDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_negative).getVisibility());
        dialog.findViewById(R.id.dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The selected values come back in item order, exactly the two preselected days.
        assertArrayEquals(new CharSequence[]{"周一", "周二"}, chosen.get(0));
        // Calling super on the positive action dismisses the dialog, leaving the fragment without
        // one.
        assertNull(fragment.getDialog());
    }
}

/*
 * Builds a dialog-style picker for how a schedule repeats: a radio list of preset options, plus a
 * custom mode with a checkbox list of days. initView inflates the layout and wires both parts.
 * Picking the custom radio hides the radios and shows the day list with a confirm button. Cancel
 * in custom mode goes back through changeToRepeatMode, which also resets the day flags. The
 * customDays array is shared state: CustomAdapter's checkboxes write into it, and confirm hands
 * that same array to the OnRepeatSelect listener, while preset picks report straight away.
 */
package com.evrerel.qidian.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.RCSApp;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.BitmapUtil;

/***
 * 日程重复选择器View
 */
public class RepeatSelectorView extends BaseView {

    /**
     * Labels loaded in initView: repeater names the preset radio options and customer names the
     * rows of the day list; their lengths set how many radios are styled and how large customDays
     * is.
     */
    String[] repeater, customer;
    CustomAdapter mCustomAdapter;

    public static final int REPEAT_TYPE_NONE = -1;
    public static final int REPEAT_TYPE_ONCE = 0;
    public static final int REPEAT_TYPE_WORKDAY = 1;
    public static final int REPEAT_TYPE_CUSTOM = 2;

    ListView mSelector;
    Button btnCancel;
    Button btnConfirm;
    RadioGroup rgGroup;
    OnRepeatSelect listener;
    TextView tvTitle;

    /**
     * One flag per customer row, indexed by row position; the checkbox listeners set them and
     * changeToRepeatMode clears them.
     */
    boolean[] customDays;

    /**
     * True while the preset radios are shown; it decides whether cancel reports REPEAT_TYPE_NONE
     * or only leaves custom mode.
     */
    boolean isRepeatMode = true;

    public RepeatSelectorView(Context context) {
        super(context);
    }

    public RepeatSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RepeatSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        super.initView();
        mView = LayoutInflater.from(getContext()).inflate(R.layout.view_repeat_selector, null);
        tvTitle = (TextView) mView.findViewById(R.id.tvTitle);
        mSelector = (ListView) mView.findViewById(R.id.lvSelector);
        rgGroup = (RadioGroup) mView.findViewById(R.id.rgGroup);
        btnCancel = (Button) mView.findViewById(R.id.btnCancel);
        btnConfirm = (Button) mView.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // These array lengths drive what follows: initRadioGroup reads one radio child per
        // repeater entry, and customDays gets one slot per customer entry.
        repeater = getResources().getStringArray(R.array.repeator);
        customer = getResources().getStringArray(R.array.daySelector);
        mCustomAdapter = new CustomAdapter();
        customDays = new boolean[customer.length];
        for (boolean b : customDays) {
        }
        mSelector.setAdapter(mCustomAdapter);
        mSelector.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        initRadioGroup();

        // The confirm background is built from the colour resources held in NewBaseActivity's
        // static fields at the time this view is built.
        Drawable drawable = BitmapUtil.getColorCorner(NewBaseActivity.resId, NewBaseActivity.pressResId, getContext());
        btnConfirm.setBackgroundDrawable(drawable);
        FrameLayout flContent = (FrameLayout) mView.findViewById(R.id.flContent);
        ViewGroup.LayoutParams params = flContent.getLayoutParams();
        // Content width is two thirds of the screen; for example, 1080 px gives 1080 * 2 / 3 = 720
        // px, and multiplying first keeps integer division from dropping the fraction early.
        params.width = RCSApp.screen_width * 2 / 3;
        flContent.setLayoutParams(params);
        tvTitle.setTextColor(getContext().getResources().getColor(NewBaseActivity.textColor));
        addView(mView);
    }

    /**
     * Styles the existing radio children rather than creating new ones: each of the first
     * repeater.length children gets a checked/unchecked round icon on its right, its label, and
     * its index as tag. The layout must hold at least that many RadioButton children, or the cast
     * or setText fails.
     */
    private void initRadioGroup() {
        for (int i = 0; i < repeater.length; i++) {
            RadioButton radioButton = (RadioButton) rgGroup.getChildAt(i);
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_checked},
                    getResources().getDrawable(R.drawable.icon_round_pre));
            stateListDrawable.addState(new int[]{-android.R.attr.state_checked},
                    getResources().getDrawable(R.drawable.icon_round_nm));
            // setCompoundDrawables draws nothing for a drawable without bounds, unlike the
            // intrinsic-bounds variant, so the selector is sized to its minimum width and height
            // first.
            stateListDrawable.setBounds(0, 0, stateListDrawable.getMinimumWidth(), stateListDrawable
                    .getMinimumHeight());
            radioButton.setCompoundDrawables(null, null, stateListDrawable, null);
            radioButton.setText(repeater[i]);
            // The change listener compares this index tag, not the view id, against the
            // REPEAT_TYPE constants.
            radioButton.setTag(i);
        }
        rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This findViewById is the enclosing view's; clearCheck reports an id of -1, which
                // finds no view, so the null check skips that callback.
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                if (radioButton != null) {
                    Integer integer = (Integer) radioButton.getTag();
                    // Tag 2 only switches to the day list and notifies nobody; the result comes
                    // later from the confirm button.
                    if (integer == REPEAT_TYPE_CUSTOM) {
                        changeToCustomMode();
                    } else {
                        if (listener != null) {
                            // The reported type is not the tag: tag 0 reports REPEAT_TYPE_WORKDAY
                            // with null days, and tag 1 reports REPEAT_TYPE_CUSTOM with a fresh
                            // array whose first five entries are true and last two false.
                            if (integer == REPEAT_TYPE_ONCE) {
                                listener.onSelect(REPEAT_TYPE_WORKDAY, null);
                            } else if (integer == REPEAT_TYPE_WORKDAY) {
                                listener.onSelect(REPEAT_TYPE_CUSTOM, new boolean[]{true, true, true, true, true, false, false});
                            }
                        }
                    }
                }
            }

        });
    }


    /**
     * Builds a stand-alone radio option with padding, text size and colours from resources,
     * labelled repeater[num]; num must be a valid index into repeater.
     */
    private RadioButton createRadioButton(int num) {
        RadioButton radioButton = new RadioButton(getContext());
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        radioButton.setLayoutParams(layoutParams);
        int padding = getResources().getDimensionPixelSize(R.dimen.public_padding_10);
        radioButton.setPadding(padding, padding, padding, padding);
        radioButton.setText(repeater[num]);
        radioButton.setTextColor(getResources().getColor(R.color.cor2));
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.siz3));
        radioButton.setBackgroundColor(getResources().getColor(R.color.cor0));
        return radioButton;
    }

    /**
     * Returns to the preset radios and discards custom picks: the flags are cleared and the list
     * redrawn so the checkboxes match. The radio check is cleared too, so picking the custom
     * option again fires a change event instead of being ignored as already checked.
     */
    public void changeToRepeatMode() {
        rgGroup.setVisibility(VISIBLE);
        mSelector.setVisibility(GONE);
        btnConfirm.setVisibility(GONE);
        findViewById(R.id.middle).setVisibility(GONE);
        for (int i = 0; i < customDays.length; i++) {
            customDays[i] = false;
        }
        mCustomAdapter.notifyDataSetChanged();
        rgGroup.clearCheck();
        isRepeatMode = true;
    }

    /**
     * Shows the day list and confirm button and leaves customDays as it is.
     */
    private void changeToCustomMode() {
        rgGroup.setVisibility(GONE);
        mSelector.setVisibility(VISIBLE);
        btnConfirm.setVisibility(VISIBLE);
        findViewById(R.id.middle).setVisibility(VISIBLE);
        isRepeatMode = false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnConfirm:
                if (listener != null) {
                    // The listener receives the live customDays array, not a copy, so later ticks
                    // or a reset by changeToRepeatMode change what it holds.
                    listener.onSelect(REPEAT_TYPE_CUSTOM, customDays);
                }
                break;
            case R.id.btnCancel:
                // Cancel has two roles: in preset mode it reports REPEAT_TYPE_NONE with null days;
                // in custom mode it goes back to the presets and notifies nobody.
                if (isRepeatMode) {
                    if (listener != null) {
                        listener.onSelect(REPEAT_TYPE_NONE, null);
                    }
                } else {
                    changeToRepeatMode();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adapter that shows each repeater label in an item_repeat row, reusing the recycled row when
     * one is passed in.
     */
    class RepeatAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return repeater.length;
        }

        @Override
        public Object getItem(int position) {
            return repeater[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_repeat, null);
            }
            TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
            tvName.setText(repeater[position]);
            return convertView;
        }

    }

    /**
     * Backs the day list: one row per customer entry, each with a checkbox bound to the same index
     * in customDays.
     */
    class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return customer.length;
        }

        @Override
        public Object getItem(int position) {
            return customer[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_custom, parent, false);
            }
            TextView tvDay = (TextView) convertView.findViewById(R.id.tvDay);
            final CheckBox cbCheck = (CheckBox) convertView.findViewById(R.id.cbCheck);
            // The old listener is removed before setting the state, because a recycled row still
            // carries a listener for its previous position; otherwise setChecked would write this
            // row's state into that other slot.
            cbCheck.setOnCheckedChangeListener(null);
            cbCheck.setChecked(customDays[position]);
            tvDay.setText(customer[position]);

            // A tap anywhere on the row flips the checkbox, and the checkbox listener set below
            // then records the change in customDays.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    cbCheck.setChecked(!cbCheck.isChecked());
                }
            });

            cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        customDays[position] = true;
                    } else {
                        customDays[position] = false;
                    }
                }
            });
            // A new selector is built on every bind; the checked image id is passed through
            // NewBaseActivity.getDrawableId first, while the unchecked image is used as is.
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_checked},
                    getResources().getDrawable(NewBaseActivity.getDrawableId(com.evrerel.qidian.R.drawable.icon_select)));
            stateListDrawable.addState(new int[]{-android.R.attr.state_checked},
                    getResources().getDrawable(com.evrerel.qidian.R.drawable.icon_select_dis));
            cbCheck.setButtonDrawable(stateListDrawable);

            return convertView;
        }

    }

    /**
     * Unchecks every radio; the change listener then gets -1, finds no button and does nothing.
     */
    public void clearRationGroup() {
        rgGroup.clearCheck();
    }

    /**
     * Result callback; type is one of the REPEAT_TYPE constants, and customDays is null except
     * where a day array is reported.
     */
    public interface OnRepeatSelect {
        /***
         * 选择了哪种类型
         *
         * @param type
         */
        void onSelect(int type, boolean[] customDays);
    }

    public void setListener(OnRepeatSelect listener) {
        this.listener = listener;
    }
}

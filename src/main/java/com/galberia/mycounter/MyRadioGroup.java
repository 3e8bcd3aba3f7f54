package com.galberia.mycounter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import tw.com.albert.publib.PubTool;

/**
 * A LinearLayout that keeps one RadioButton checked among all the RadioButtons inside it, at any
 * depth, unlike RadioGroup, which only sees its direct children. The buttons are collected once,
 * when the layout is inflated.
 */
public class MyRadioGroup extends LinearLayout {

    private RadioButton checkedButton = null;
    private OnCheckedChangeListener onCheckedChangeListener = null;

    /**
     * Unchecks the previous button whenever one gets checked, then reports the new one.
     */
    private final CompoundButton.OnCheckedChangeListener childListener = (buttonView, isChecked) -> {
        if (!isChecked) {
            return;
        }
        try {
            RadioButton previous = checkedButton;
            checkedButton = (RadioButton) buttonView;
            if (previous != null && previous != buttonView) {
                previous.setChecked(false);
            }
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(MyRadioGroup.this, checkedButton);
            }
        } catch (Exception e) {
            PubTool.handleException(e);
        }
    };

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        watchRadioButtons(this);
    }

    private void watchRadioButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton radioButton = (RadioButton) view;
            if (radioButton.isChecked()) {
                if (checkedButton != null) {
                    checkedButton.setChecked(false);
                }
                checkedButton = radioButton;
            }
            radioButton.setOnCheckedChangeListener(childListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                watchRadioButtons(viewGroup.getChildAt(i));
            }
        }
    }

    /**
     * The listener is called for every button that becomes checked after it is set.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    /**
     * Receives the group and the RadioButton that has just been checked.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, RadioButton checkedButton);
    }
}

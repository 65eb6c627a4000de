package com.garvevel.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A scrolling wheel that shows the adapter's choices and reports the index of the one in the
 * middle. It starts on the first choice and does not wrap around.
 */
public class WheelView extends NumberPicker {
    private TimeWheelAdapter adapter;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewAdapter(TimeWheelAdapter adapter) {
        this.adapter = adapter;
        int count = adapter.getItemsCount();
        // At least one slot: an empty adapter shows a single blank choice at value 0, since the
        // range needs max >= min.
        String[] texts = new String[Math.max(count, 1)];
        texts[0] = "";
        for (int i = 0; i < count; i++) {
            texts[i] = adapter.getItemText(i);
        }
        // NumberPicker wants as many texts as values: the old texts go first, so the range can
        // change, and the new ones come last.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
        // Every new adapter starts on its first choice.
        setValue(0);
        setWrapSelectorWheel(false);
        // Keeps the picker's inner text field from taking focus, so choices are scrolled, not
        // typed.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public int getCurrentItem() {
        // Before any adapter is set this is 0.
        return adapter == null ? 0 : getValue();
    }
}

package com.galtevik.lightcastledata.helper;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Single-line TextView whose marquee scrolls without focus: it reports itself as focused, which
 * is what TextView waits for before starting the marquee.
 */
public class ScrollingTextView extends TextView {

    public ScrollingTextView(Context context) {
        super(context);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}

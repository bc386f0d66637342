/*
 * Compound view wrapping two TextViews, a label and a value, inflated from one layout. They are
 * filled first from XML attributes and then by the setters. Each setter touches only one of the
 * two children, so label and value are styled, hidden and linked independently.
 */
package io.lanvivan.rtaqi.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.lanvivan.LanvivanUtils;
import io.lanvivan.rtaqi.R;

public class LabelTextView extends FrameLayout {
    TextView label;
    TextView value;

    public LabelTextView(Context context) {
        super(context);
        init(null);
    }

    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LabelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // The layout is inflated with attachToRoot false and then added, so it becomes this
        // frame's child. addView must come before findViewById, which searches children.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_label_textview, this, false);
        addView(root);
        label = findViewById(R.id.view_label_textview_label);
        value = findViewById(R.id.view_label_textview_value);

        if(attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.LabelTextView);
            // Indexes 0 and 1 are the first two entries of the LabelTextView styleable, read as
            // label and value text. recycle is called only after both reads.
            String labelText = attributes.getString(0);
            String valueText = attributes.getString(1);
            attributes.recycle();
            // Empty or missing attributes leave the text from the inflated layout in place.
            if(!TextUtils.isEmpty(labelText)) label.setText(labelText);
            if(!TextUtils.isEmpty(valueText)) value.setText(valueText);
        }
    }

    public void setLabel(String label) {
        this.label.setText(label);
    }

    public void setLabelHtml(Spanned spanned) {
        label.setText(spanned, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod makes link spans in the text respond to taps.
        this.label.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setText(String text) {
        value.setText(text);
    }

    public void setTextHtml(Spanned spanned) {
        value.setText(spanned);
        value.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setTextCenter() {
        value.setGravity(Gravity.CENTER);
        value.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        // setTextSize(float) takes sp, so the dimension's pixel size is converted back to sp
        // first.
        value.setTextSize(LanvivanUtils.pxToSp(getResources().getDimensionPixelSize(R.dimen.text_contents_default)));
        value.setSingleLine();
    }

    public void hideText() {
        // GONE also frees the value's space in the layout.
        value.setVisibility(View.GONE);
    }

    public void hideLabel() {
        label.setVisibility(View.GONE);
    }

    public void singleLineLabel() {
        label.setSingleLine();
    }

    public void singleLineValue() {
        value.setSingleLine();
    }

}

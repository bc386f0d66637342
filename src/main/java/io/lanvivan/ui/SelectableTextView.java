package io.lanvivan.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the selected item. A tap opens a dialog listing the items; picking one selects it and
 * tells the listener its index.
 */
public class SelectableTextView extends TextView {

    /**
     * An entry of the list, shown by its text.
     */
    public static class SelectableItem {
        private final String text;

        public SelectableItem(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Called with the index of the item picked in the dialog.
     */
    public interface OnSelectedItem {
        void onSelected(int index);
    }

    private List<SelectableItem> items;
    private OnSelectedItem onSelectedItem;

    public SelectableTextView(Context context) {
        super(context);
        init();
    }

    public SelectableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener((view) -> showDialog());
    }

    public void setItems(List<SelectableItem> items) {
        this.items = items;
    }

    /**
     * Shows the text of the item at index. The listener is not called.
     */
    public void setSelection(int index) {
        setText(items.get(index).getText());
    }

    public void setOnSelectedItem(OnSelectedItem onSelectedItem) {
        this.onSelectedItem = onSelectedItem;
    }

    private void showDialog() {
        CharSequence[] texts = new CharSequence[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = items.get(i).getText();
        }
        new AlertDialog.Builder(getContext())
                .setItems(texts, (dialog, which) -> {
                    setSelection(which);
                    if (onSelectedItem != null) {
                        onSelectedItem.onSelected(which);
                    }
                })
                .show();
    }
}

/*
 * Inflates fragment_aqi and checks the PM2.5 row's LabelTextView. Its label starts from the
 * layout, setLabel and setText write the two inner TextViews, and hideText hides only the value.
 */
package io.lanvivan.rtaqi.ui;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import io.lanvivan.rtaqi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LabelTextViewTest {

    @Test
    public void labelComesFromXmlAndBothFromSetters() {
        Application app = RuntimeEnvironment.getApplication();
        // Inflated with no parent, which is enough to find the views by id.
        View page = LayoutInflater.from(app).inflate(R.layout.fragment_aqi, null);
        LabelTextView view = page.findViewById(R.id.fragment_airquality_pm25);
        TextView label = view.findViewById(R.id.view_label_textview_label);
        TextView value = view.findViewById(R.id.view_label_textview_value);
        assertEquals(app.getString(R.string.label_pm25), label.getText().toString());

        view.setLabel("O3");
        view.setText("30");
        assertEquals("O3", label.getText().toString());
        assertEquals("30", value.getText().toString());
        view.hideText();
        // GONE, so the hidden value takes no room in the row.
        assertEquals(View.GONE, value.getVisibility());
    }
}

/*
 * Turns a typed place name into coordinates with a geocoding call, then fetches air quality for
 * the first match and broadcasts the converted result so other screens refresh. The two requests
 * are chained: the air-quality request starts only inside the geocoding callback and only when
 * that returned at least one result. Failures at either step show a toast. A button instead asks
 * the host activity to locate the device, and the host must be MainActivity for the casts to
 * succeed.
 */
package io.lanvivan.rtaqi.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import io.lanvivan.LanvivanUtils;
import io.lanvivan.base.BaseFragment;
import io.lanvivan.rtaqi.App;
import io.lanvivan.rtaqi.R;
import io.lanvivan.rtaqi.api.AirQualityCNApi;
import io.lanvivan.rtaqi.api.GeoCordingApi;
import io.lanvivan.rtaqi.ui.AppPref;
import io.lanvivan.rtaqi.ui.MainActivity;

public class SearchFragment extends BaseFragment {
    /**
     * Cleared on each failure path of the geocoding step.
     */
    private boolean isBlocked = false;
    EditText inputSearch;

    @Override
    public View onCreateView() {
        return setRootView(R.layout.fragment_search);
    }

    @Override
    public void setupUI() {
        inputSearch = (EditText) findViewById(R.id.input_city);
        inputSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Searching only on ACTION_UP runs one search per key press instead of one for
                    // the down event and one for the up event. Returning false leaves the event
                    // unconsumed.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        search();
                        return false;
                    }
                }
                return false;
            }
        });
        findViewById(R.id.search_my_position).setOnClickListener((view) -> {
            LanvivanUtils.hideSoftKeyboard(inputSearch);
            Toast.makeText(getActivityContext(), R.string.try_to_find_location, Toast.LENGTH_SHORT).show();
            ((MainActivity) getActivityContext()).tryToFindLocation();
        });
        // Tapping anywhere outside the input drops its focus and hides the keyboard.
        mRootView.setOnClickListener((view) -> {
            inputSearch.clearFocus();
            LanvivanUtils.hideSoftKeyboard(inputSearch);
        });
    }

    private void search() {
        LanvivanUtils.hideSoftKeyboard(inputSearch);

        // The emptiness check runs on the untrimmed text. Input of only spaces passes this check
        // and is sent to geocoding as an empty string after trim().
        if (TextUtils.isEmpty(inputSearch.getText().toString())) {
            return;
        } else {
            Toast.makeText(getActivityContext(), R.string.try_to_find, Toast.LENGTH_SHORT).show();
        }
        GeoCordingApi.find(inputSearch.getText().toString().trim(), response -> {
            if (response.isSuccess()) {
                // A successful response with zero results is treated the same as a failed request.
                if (!(response.result.results.length > 0)) {
                    isBlocked = false;
                    Toast.makeText(getActivityContext(), R.string.fail_to_load, Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                isBlocked = false;
                Toast.makeText(getActivityContext(), R.string.fail_to_load, Toast.LENGTH_SHORT).show();
                return;
            }
            // Only the first geocoding match is used, with its coordinates sent as "lat;lng". For
            // example, lat 37.5 and lng 127.0 give "37.5;127.0".
            AirQualityCNApi.get(String.format("%s;%s",
                    String.valueOf(response.result.results[0].geometry.location.lat),
                    String.valueOf(response.result.results[0].geometry.location.lng)),
                    aqiResponse -> {
                        if (aqiResponse.isSuccess()) {
                            // When the location is pinned, the new result is stored and posted
                            // through the activity before the broadcast goes out. Each step
                            // converts the raw result again on its own.
                            if (AppPref.isFixedLocation()) {
                                ((MainActivity) getActivityContext()).saveLocation(App.getProvider().convertData(aqiResponse.result));
                                ((MainActivity) getActivityContext()).requestPost(App.getProvider().convertData(aqiResponse.result));
                            }
                            // The refresh broadcast carries the converted data under the extra key
                            // "data" and is sent whether or not the location is pinned.
                            getActivityContext().sendBroadcast(new Intent(App.ACTION_REFRESH).putExtra("data", App.getProvider().convertData(aqiResponse.result)));
                        } else {
                            Toast.makeText(getActivityContext(), R.string.fail_to_load, Toast.LENGTH_SHORT).show();
                        }
                    });
        });
    }
}

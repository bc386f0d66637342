/*
 * Shows one air-quality reading: the AQI number animated from the last value shown, a colored
 * circle and summary text for its level, the city, the dominant pollutant, and one row for each
 * pollutant or weather value present. setupUI binds the views and wires a scroll listener that
 * shrinks and fades the header as the page scrolls. onResultApi is the entry point for new data,
 * and the aqi field carries the last animated value into the next call. isLockedLocation and
 * scrollInit can be called from outside to sync the lock icon and return to the top.
 */
package io.lanvivan.rtaqi.ui.fragment;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import io.lanvivan.LanvivanUtils;
import io.lanvivan.api.Logger;
import io.lanvivan.base.BaseFragment;
import io.lanvivan.rtaqi.AirQualitys;
import io.lanvivan.rtaqi.R;
import io.lanvivan.rtaqi.provider.AqiData;
import io.lanvivan.rtaqi.ui.AppPref;
import io.lanvivan.rtaqi.ui.LabelTextView;
import io.lanvivan.ui.AppAnimationUtils;

import me.grantland.widget.AutofitTextView;

/**
 * Air quality information fragment
 */
public class AirQualityFragment extends BaseFragment {
    private LabelTextView pm25Value, pm10Value, coValue, o3Value, no2Value, so2Value;
    private LabelTextView rainValue, windValue, humidityValue, temperatureValue, pressureValue;
    private LabelTextView moreInfo, attribution1, attribution2;
    private TextView aqValue, aqSummary, aqSummaryShadow, dominent;
    private View circle, circleLayout;
    private View viewForHide;
    /**
     * Last AQI value drawn by the animation; the next onResultApi animates from here, so a call
     * made mid-animation continues from the number currently on screen.
     */
    private int aqi;
    /**
     * -1f means the circle's resting Y has not been captured yet. It is read lazily on the first
     * scroll event, once layout has placed the view.
     */
    private float circleY = -1f;
    private AutofitTextView city;
    private NestedScrollView scrollView;

    @Override
    public View onCreateView() {
        return setRootView(R.layout.fragment_aqi);
    }

    @Override
    public void setupUI() {
        scrollView = ((NestedScrollView) findViewById(R.id.scrollView));
        pm25Value = (LabelTextView) findViewById(R.id.fragment_airquality_pm25);
        pm10Value = (LabelTextView) findViewById(R.id.fragment_airquality_pm10);
        coValue = (LabelTextView) findViewById(R.id.fragment_airquality_co);
        o3Value = (LabelTextView) findViewById(R.id.fragment_airquality_o3);
        no2Value = (LabelTextView) findViewById(R.id.fragment_airquality_no2);
        so2Value = (LabelTextView) findViewById(R.id.fragment_airquality_so2);
        temperatureValue = (LabelTextView) findViewById(R.id.fragment_airquality_temp);
        pressureValue = (LabelTextView) findViewById(R.id.fragment_airquality_pressure);
        humidityValue = (LabelTextView) findViewById(R.id.fragment_airquality_humidity);
        windValue = (LabelTextView) findViewById(R.id.fragment_airquality_wind);
        rainValue = (LabelTextView) findViewById(R.id.fragment_airquality_rain);
        moreInfo = (LabelTextView) findViewById(R.id.fragment_airquality_resource);
        attribution1 = (LabelTextView) findViewById(R.id.fragment_airquality_attribution1);
        attribution2 = (LabelTextView) findViewById(R.id.fragment_airquality_attribution2);
        city = (AutofitTextView) findViewById(R.id.fragment_aqi_summary_add);

        viewForHide = findViewById(R.id.layout_for_hide);
        aqValue = (TextView) findViewById(R.id.fragment_airquality_value);
        aqSummary = (TextView) findViewById(R.id.fragment_airquality_summary);
        aqSummaryShadow = (TextView) findViewById(R.id.fragment_airquality_summary_shadow);
        aqSummaryShadow.setBackgroundColor(getResources().getColor(R.color.summaryShadow));
        dominent = (TextView) findViewById(R.id.fragment_aqi_dominentpol);
        circleLayout = findViewById(R.id.settingCircle);
        circle = findViewById(R.id.fragment_airquality_circle);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Total scroll range, the content height minus the viewport height. Every effect
                // below is a fraction scrollY / maxScroll that runs from 0 at the top to 1 at the
                // bottom.
                int maxScroll = v.getChildAt(0).getHeight() - v.getHeight();
                if (circleY == -1f) {
                    // The resting Y is captured only once. Reading getY() on every event would
                    // pick up the offset already applied and push the circle further each time.
                    circleY = circleLayout.getY();
                }

                // The AQI text shrinks linearly to 80% at the bottom. With maxScroll 1000 and
                // scrollY 200, the scale is 1 - 0.2 * 0.2 = 0.96.
                float scale = 1f - (0.2f * scrollY / maxScroll);
                aqValue.setScaleX(scale);
                aqValue.setScaleY(scale);
                // The circle's Y starts at the captured position and moves up in proportion to the
                // scroll, by up to 20 dp at the bottom.
                circleLayout.setY(scrollY * LanvivanUtils.dpToPx(20) / maxScroll * -1 + circleY);
                // These two views fade 2.5 times faster than the scroll, reaching alpha 0 at 40%
                // of the range. At scrollY 200 of 1000 their alpha is 1 - 0.5 = 0.5.
                viewForHide.setAlpha(1f - (2.5f * scrollY / maxScroll));
                dominent.setAlpha(1f - (2.5f * scrollY / maxScroll));
                // The circle starts half transparent and loses alpha one-for-one with the scroll
                // fraction, while the summary shadow gains it. At 200 of 1000 that gives 0.3 and
                // 0.2.
                circle.setAlpha(0.5f - (scrollY * 1f / maxScroll));
                aqSummaryShadow.setAlpha(scrollY * 1f / maxScroll);
            }
        });
        // Sets the lock icon to match the stored location mode when the view is first built.
        isLockedLocation();
    }

    public void scrollInit() {
        // Posting defers the scroll until the current message has finished, such as a layout pass
        // in progress.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }

    /**
     * Despite the name this returns nothing. It shows a pulsing lock icon when the location is
     * pinned in preferences and hides the icon otherwise.
     */
    public void isLockedLocation() {
        if (AppPref.isFixedLocation()) {
            findViewById(R.id.locationLockIcon).setVisibility(View.VISIBLE);
            AppAnimationUtils.heartBeat(findViewById(R.id.locationLockIcon));
        } else {
            findViewById(R.id.locationLockIcon).setVisibility(View.GONE);
        }
    }

    public void onResultApi(final AqiData data) {
        circleLayout.setVisibility(View.VISIBLE);
        // Counts from the previously displayed AQI to the new one over the duration set below.
        // Each frame writes the current value back into the aqi field.
        ValueAnimator animator = ValueAnimator.ofInt(aqi, data.aqi);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Per-animation cache. The color resource id last applied starts at 0, so the first
            // frame always applies color and summary.
            int color = 0;
            GradientDrawable circleBackground = null;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                aqi = (int) animation.getAnimatedValue();

                // The circle's background is looked up only once, on the first frame, and reused
                // for the rest of the animation.
                if (circleBackground == null) {
                    circleBackground = (GradientDrawable) findViewById(R.id.fragment_airquality_circle).getBackground();
                }

                aqValue.setText(String.valueOf(aqi));
                // Color and summary come from the final data.aqi, not from the animated value, so
                // they are applied on the first frame and skipped on every later one. The circle
                // does not step through the intermediate levels.
                if (color != AirQualitys.getColor(data.aqi)) {
                    try {
                        // color is stored before the resource lookups. If a lookup throws, later
                        // frames see a matching id and do not try again.
                        color = AirQualitys.getColor(data.aqi);
                        circleBackground.setColor(getResources().getColor(color));
                        aqSummary.setText(getString(AirQualitys.getSummary(data.aqi)));
                        aqSummaryShadow.setText(getString(AirQualitys.getSummary(data.aqi)));
                    } catch (Resources.NotFoundException e) {
                        Logger.e(e);
                    }
                }
            }
        });
        animator.setDuration(800);
        animator.start();
        city.setText(data.city);
        // An empty or null dominant-pollutant string hides that line entirely.
        if (!TextUtils.isEmpty(data.dominent)) {
            dominent.setVisibility(View.VISIBLE);
            dominent.setText(data.dominent);
        } else {
            dominent.setVisibility(View.GONE);
        }


        // Every reading below but the temperature follows the same rule: a value of 0 or less hides
        // its row instead of showing it. The temperature is hidden only when the source omits it.
        if (data.pm25 > 0) {
            pm25Value.setVisibility(View.VISIBLE);
            pm25Value.setText(getString(R.string.ugm3, String.valueOf(data.pm25)));
        } else {
            pm25Value.setVisibility(View.GONE);
        }

        if (data.pm10 > 0) {
            pm10Value.setVisibility(View.VISIBLE);
            pm10Value.setText(getString(R.string.ugm3, String.valueOf(data.pm10)));
        } else {
            pm10Value.setVisibility(View.GONE);
        }

        if (data.co > 0) {
            coValue.setVisibility(View.VISIBLE);
            coValue.setText(getString(R.string.ugm3, String.valueOf(data.co)));
        } else {
            coValue.setVisibility(View.GONE);
        }

        if (data.no2 > 0) {
            no2Value.setVisibility(View.VISIBLE);
            no2Value.setText(getString(R.string.ugm3, String.valueOf(data.no2)));
        } else {
            no2Value.setVisibility(View.GONE);
        }
        if (data.o3 > 0) {
            o3Value.setVisibility(View.VISIBLE);
            o3Value.setText(getString(R.string.ugm3, String.valueOf(data.o3)));
        } else {
            o3Value.setVisibility(View.GONE);
        }
        if (data.so2 > 0) {
            so2Value.setVisibility(View.VISIBLE);
            so2Value.setText(getString(R.string.ugm3, String.valueOf(data.so2)));
        } else {
            so2Value.setVisibility(View.GONE);
        }

        // Temperature is checked for NaN instead of sign, so readings of zero and below zero are
        // still shown.
        if (!Float.isNaN(data.t)) {
            temperatureValue.setVisibility(View.VISIBLE);
            temperatureValue.setText(getString(R.string.temperature_c, String.valueOf(data.t)));
        } else {
            temperatureValue.setVisibility(View.GONE);
        }

        if (data.w > 0) {
            windValue.setVisibility(View.VISIBLE);
            windValue.setText(getString(R.string.wind_speed, String.valueOf(data.w)));
        } else {
            windValue.setVisibility(View.GONE);
        }

        if (data.p > 0) {
            pressureValue.setVisibility(View.VISIBLE);
            pressureValue.setText(getString(R.string.pressure_unit, String.valueOf(data.p)));
        } else {
            pressureValue.setVisibility(View.GONE);
        }

        if (data.h > 0) {
            humidityValue.setVisibility(View.VISIBLE);
            // Humidity is formatted inline with a percent sign rather than through a string
            // resource like the other rows.
            humidityValue.setText(String.valueOf(data.h) + " %");
        } else {
            humidityValue.setVisibility(View.GONE);
        }


        // The rain row and the resource row are hidden on every result, whatever the data holds.
        rainValue.setVisibility(View.GONE);
        moreInfo.setVisibility(View.GONE);

    }

}

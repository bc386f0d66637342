/*
 * Binds each settings radio group to a stored preference. setupUI first checks the button that
 * matches the stored value, then installs listeners that write the user's choice back and tell
 * MainActivity to act. Notification-type and rule changes restart the activity's work through
 * stop() then start(). Switching between fixed and automatic location enables or disables the GPS
 * and IP choices, and those choices either start a location lookup or clear the stored location
 * and reload. Every callback casts the host to MainActivity.
 */
package io.lanvivan.rtaqi.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import io.lanvivan.LanvivanUtils;
import io.lanvivan.base.BaseFragment;
import io.lanvivan.rtaqi.AirQualitys;
import io.lanvivan.rtaqi.App;
import io.lanvivan.rtaqi.R;
import io.lanvivan.rtaqi.ui.AppPref;
import io.lanvivan.rtaqi.ui.MainActivity;
import io.lanvivan.ui.SelectableTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 앱 설정 정보를 다루는 Fragment
 */
public class SettingFragment extends BaseFragment {

    private RadioButton typeLevel, typeLevelBig, typeValue, typeIcon, typeGps, typeIp;
    private RadioButton updateAuto, updateFixed, yes, no;
    private RadioButton ruleUs, ruleWho;
    private RadioButton intervalAuto, intervalManual;
    private RadioGroup locationGroup, typeGroup, ruleGroup, updateTypeGroup, adGroup, intervalGroup;
    private SelectableTextView intervalValue;
    private NestedScrollView scrollView;

    @Override
    public View onCreateView() {
        return setRootView(R.layout.fragment_setting);
    }

    @Override
    public void setupUI() {
        scrollView = ((NestedScrollView) findViewById(R.id.scrollViewSetting));
        typeLevel = (RadioButton) findViewById(R.id.settingTypeNotiLevel);
        typeLevelBig = (RadioButton) findViewById(R.id.settingTypeNotiLevelBig);
        typeValue = (RadioButton) findViewById(R.id.settingTypeNotiValue);
        typeIcon = (RadioButton) findViewById(R.id.settingTypeNotiIcon);
        typeGps = (RadioButton) findViewById(R.id.settingLocationAccGps);
        typeIp = (RadioButton) findViewById(R.id.settingLocationAccIp);
        ruleUs = (RadioButton) findViewById(R.id.settingLocationRuleUsEpa);
        ruleWho = (RadioButton) findViewById(R.id.settingLocationRuleWho);
        yes = (RadioButton) findViewById(R.id.settingAdYes);
        no = (RadioButton) findViewById(R.id.settingAdNo);
        updateAuto = (RadioButton) findViewById(R.id.settingLocationUpdateAuto);
        updateFixed = (RadioButton) findViewById(R.id.settingLocationUpdateFixed);
        intervalAuto = (RadioButton) findViewById(R.id.settingUpdateIntervalAuto);
        intervalManual = (RadioButton) findViewById(R.id.settingUpdateIntervalManual);
        intervalGroup = (RadioGroup) findViewById(R.id.settingUpdateIntervalRg);
        updateTypeGroup = (RadioGroup) findViewById(R.id.settingLocationUpdateRg);
        adGroup = (RadioGroup) findViewById(R.id.settingAdRg);
        typeGroup = (RadioGroup) findViewById(R.id.settingTypeNotiRg);
        locationGroup = (RadioGroup) findViewById(R.id.settingLocationAccRg);
        ruleGroup = (RadioGroup) findViewById(R.id.settingLocationRuleRg);
        intervalValue = (SelectableTextView) findViewById(R.id.settingUpdateIntervalManual_term);
// 광고

        if (App.isPaid()) {
            // Paid builds hide the ad choice and its label completely.
            adGroup.setVisibility(View.GONE);
            findViewById(R.id.settingAdType).setVisibility(View.GONE);
        } else {
            // "Yes" is checked before the listener is attached, so this initial check does not
            // open the store.
            yes.setChecked(true);
            adGroup.setVisibility(View.VISIBLE);
            adGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Choosing "no" starts an ACTION_VIEW intent for the paid app's store page,
                    // then re-checks "yes". The "no" choice never stays selected.
                    if (checkedId == R.id.settingAdNo) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=io.lanvivan.rtaqi.paid"));
                        startActivity(intent);
                        yes.setChecked(true);
                    }
                }
            });
        }
// 알림 타입 설정

        AirQualitys.NotiType type = AirQualitys.NotiType.whatType(AirQualitys.getNotificationType(getActivityContext()));

        if (type == AirQualitys.NotiType.LEVEL) {
            typeLevel.setChecked(true);
        } else if (type == AirQualitys.NotiType.LEVEL_BIG) {
            typeLevelBig.setChecked(true);
        } else if (type == AirQualitys.NotiType.VALUE) {
            typeValue.setChecked(true);
        } else {
            // Any stored type that is not LEVEL, LEVEL_BIG or VALUE, including an unrecognized
            // one, shows as the icon option.
            typeIcon.setChecked(true);
        }
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.settingTypeNotiLevel) {
                    AirQualitys.setNotificationType(getActivityContext(), AirQualitys.NotiType.LEVEL.toString());
                } else if (checkedId == R.id.settingTypeNotiValue) {
                    AirQualitys.setNotificationType(getActivityContext(), AirQualitys.NotiType.VALUE.toString());
                } else if (checkedId == R.id.settingTypeNotiIcon) {
                    AirQualitys.setNotificationType(getActivityContext(), AirQualitys.NotiType.ICON.toString());
                } else if (checkedId == R.id.settingTypeNotiLevelBig) {
                    AirQualitys.setNotificationType(getActivityContext(), AirQualitys.NotiType.LEVEL_BIG.toString());
                }
                // Restarting through the activity makes the new notification type take effect
                // without waiting for the next update.
                stop();
                start();
            }
        });
// 판정 기준 설정


        if (AppPref.getRuleType() == 0) {
            ruleUs.setChecked(true);
        } else {
            ruleWho.setChecked(true);
        }
        ruleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.settingLocationRuleUsEpa) {
                    AppPref.setRuleType(0);
                } else {
                    AppPref.setRuleType(1);
                }
                stop();
                start();
            }
        });
// 앱 버전
        ((TextView) findViewById(R.id.settingAppVersion)).setText(LanvivanUtils.getAppVersion(getActivityContext()));

        if (AppPref.isFixedLocation()) {
            updateFixed.setChecked(true);
        } else {
            updateAuto.setChecked(true);
        }
        // Applies the stored fixed/auto mode to the GPS and IP buttons before any listener can
        // change it.
        refreshFixedLocationSetting();
// 위치정보 설정
// 자동 / 수동

        updateTypeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Any checked id other than the auto button counts as fixed.
            final boolean fixed = !(checkedId == R.id.settingLocationUpdateAuto);
            traceLocation(!fixed);
            // The preference is written before refreshFixedLocationSetting runs below, because
            // that method re-reads it.
            AppPref.fixedLocation(fixed);

            if (fixed) {
                // Both branches switch the pager to page index 1. Fixed mode then stores the
                // current location, and auto mode re-resolves the location by GPS or IP.
                mainActivity().getViewPager().setCurrentItem(1);
                mainActivity().saveLocation();
            } else {
                mainActivity().getViewPager().setCurrentItem(1);
                refreshMyLocation();
            }
            refreshFixedLocationSetting();
        });
// 위치정보 중 타입
// GPS / IP
        typeGps.setOnClickListener((view) -> {
            AppPref.setUsingLocation(true);
            mainActivity().tryToFindLocation();
        });
        typeIp.setOnClickListener((view) -> {
            AppPref.setUsingLocation(false);
            mainActivity().requestReload();
        });
// 자동 업데이트 주기 설정


        String[] stringArray = getResources().getStringArray(R.array.interval_term);
        List<SelectableTextView.SelectableItem> list = new ArrayList<>();
        for (String item : stringArray) {
            list.add(new SelectableTextView.SelectableItem(item));
        }
        // The picker's items are the interval labels from resources, in array order, and the
        // stored index picks the starting entry.
        intervalValue.setItems(list);
        intervalValue.setSelection(AppPref.getAutoUpdateTermIndex());
        intervalValue.setOnSelectedItem((value) -> {
            AppPref.setAutoUpdateTerm(value);
        });

        if (AppPref.isUsingGps()) {
            typeGps.setChecked(true);
        } else {
            typeIp.setChecked(true);
        }
        // This listener is attached before the initial check below, so that check can fire it and
        // write the same stored value back, also updating the picker's visibility.
        intervalGroup.setOnCheckedChangeListener((group, checkedId) -> {
            AppPref.setUsingAutoUpdate(checkedId == R.id.settingUpdateIntervalAuto);
            refreshAutoUpdateSetting(checkedId == R.id.settingUpdateIntervalAuto);
        });
        refreshAutoUpdateSetting(AppPref.isUsingAutoUpdate());

        if (AppPref.isUsingAutoUpdate()) {
            intervalAuto.setChecked(true);
        } else {
            intervalManual.setChecked(true);
        }
    }

    /**
     * Enables or disables the GPS and IP buttons together with typeGroup, the same three views
     * that refreshFixedLocationSetting sets.
     */
    private void traceLocation(boolean enabled) {
        typeGps.setEnabled(enabled);
        typeIp.setEnabled(enabled);
        typeGroup.setEnabled(enabled);
    }

    /**
     * Both helpers only forward to the host activity. The listeners above always call stop()
     * before start().
     */
    private void start() {
        mainActivity().start();
    }

    private void stop() {
        mainActivity().stop();
    }

    /**
     * True, for auto update on, hides the interval picker and false shows it.
     */
    private void refreshAutoUpdateSetting(boolean autoUpdate) {
        if (autoUpdate) {
            intervalValue.setVisibility(View.GONE);
        } else {
            intervalValue.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Derives the enabled state from the stored preference instead of from a parameter, so it can
     * be called from outside to resync after the mode changes elsewhere.
     */
    public void refreshFixedLocationSetting() {
        boolean isFixed = AppPref.isFixedLocation();
        typeGps.setEnabled(!isFixed);
        typeIp.setEnabled(!isFixed);
        typeGroup.setEnabled(!isFixed);
    }

    public void refreshGPSSetting() {
        if (AppPref.isUsingGps()) {
            // The check is posted, while initLocationRadioGroup below attaches its listener right
            // away. The deferred check therefore runs with the listener in place, and if it
            // changes the selection it triggers a lookup or a reload.
            new Handler().post(() -> {
                typeGps.setChecked(true);
            });
        } else {
            new Handler().post(() -> {
                typeIp.setChecked(true);
            });
        }
        initLocationRadioGroup();
    }

    public void initLocationRadioGroup() {
        // Replaces any listener set earlier, so calling this repeatedly never stacks handlers.
        locationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // GPS asks the activity to locate the device. Any other choice clears the stored
                // location and reloads, which presumably falls back to IP-based location.
                if (checkedId == R.id.settingLocationAccGps) {
                    //Refresh MainActivity Location option
                    mainActivity().tryToFindLocation();
                } else {
                    AppPref.clearLocation();
                    mainActivity().requestReload();
                }
            }
        });
    }

    public void scrollInit() {
        // Unlike the air-quality screen, the scroll to the top is delayed by 200 ms instead of
        // just posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        }, 200);
    }

    private MainActivity mainActivity() {
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        return ((MainActivity) getActivityContext());
    }

    private void refreshMyLocation() {
        // Mirrors the locationGroup listener: GPS mode looks up the position, and IP mode clears
        // the stored location before reloading.
        if (AppPref.isUsingGps()) {
            mainActivity().tryToFindLocation();
        } else {
            AppPref.clearLocation();
            mainActivity().requestReload();
        }
    }
}

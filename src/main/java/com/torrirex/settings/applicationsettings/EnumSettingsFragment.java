/*
 * Builds a radio-button screen for one enum setting. createFor puts the setting's class name into
 * the fragment arguments, and onCreateView resolves that name to the setting instance through
 * ApplicationSettings. It then adds one button per enum value, checks the one matching the stored
 * value, and saves and applies whatever the user checks.
 */
package com.torrirex.settings.applicationsettings;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import apputils.Lookup;

import com.torrirex.menu.BaseFragment;

public class EnumSettingsFragment extends BaseFragment {
    private static final String KEY_SETTING_CLASS_NAME = "keySettingClassName";
    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is set by createFor and is the key passed to getSettingByClassName.
        String className = getArguments().getString(KEY_SETTING_CLASS_NAME);
        ApplicationSettings applicationSettings = Lookup.getInstance().lookup(ApplicationSettings.class);
        final EnumValuesSetting setting = (EnumValuesSetting) applicationSettings.getProjectSettings().getSDKProjectSettings().getSettingByClassName(className);

        Context context = inflater.getContext();
        RadioGroup group = new RadioGroup(context);
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the newly checked button acts; its tag holds its enum constant, so set()
                // stores and applies that constant.
                if (isChecked) setting.set(buttonView.getTag());
            }
        };
        Object settingValue = setting.getValue();
        RadioButton checkedRadioButton = null;
        for (Object value : setting.getValues()) {
            RadioButton button = new RadioButton(context);
            button.setText(value.toString());
            button.setOnCheckedChangeListener(listener);
            button.setTag(value);
            // Identity comparison is enough because enum constants are singletons.
            if (settingValue == value) checkedRadioButton = button;
            group.addView(button);
        }
        // The listener is already attached, so checking this button fires it and the current value
        // is saved and applied again.
        checkedRadioButton.setChecked(true);

        return group;
    }

    public static Fragment createFor(Class<? extends EnumValuesSetting> clazz, int menuTitle) {
        Fragment fragment = new EnumSettingsFragment();
        Bundle args = getArgsWithTitle(menuTitle);
        args.putString(KEY_SETTING_CLASS_NAME, clazz.getName());
        fragment.setArguments(args);
        return fragment;
    }
}

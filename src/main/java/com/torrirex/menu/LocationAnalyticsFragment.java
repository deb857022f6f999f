/*
 * Settings screen for user analytics. A switch mirrors the SettingsProvider analytics flag, and a
 * radio group lets the user pick the report limitation. The radio group is shown only while
 * analytics is on, and it is set from the stored limitation each time it appears. Each change in
 * either control is written straight back to SettingsProvider.
 */
package com.torrirex.menu;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.torrirex.dual.R;
import com.torrirex.nav.location.sharing.ReportLimitation;
import com.pelrolin.sdk.setting.SettingsProvider;

public class LocationAnalyticsFragment extends Fragment {


	public LocationAnalyticsFragment(){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_location_analytics,
				container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final Switch shareSwitch = (Switch)view.findViewById(R.id.share_locationswitch);
		// The stored state is applied before any listener is attached, so setting up the view
		// writes nothing back.
		final boolean locationShare = SettingsProvider.getInstance().isUserAnalyticsEnabled();
		updateReportLimitationView(locationShare);
		shareSwitch.setChecked(locationShare);
		shareSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SettingsProvider.getInstance().setUserAnalyticsEnable(isChecked);
						if (isChecked) {
							// Turning analytics on always sets the interval to 20 * 1000 = 20000,
							// replacing any earlier value.
							SettingsProvider.getInstance().setAnalyticsInterval(20 * 1000);
						}
						updateReportLimitationView(isChecked);
					}
				});
		
		getReportLimitationSwitch().setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
			    // The isChecked guard means only the newly checked button is handled. An id that
			    // matches none of the three buttons keeps the IN_CAMPUS default.
			    if(radioButton.isChecked()){
					ReportLimitation reportLimit = ReportLimitation.IN_CAMPUS;
					if (checkedId == R.id.indoor) {
						reportLimit = ReportLimitation.INDOOR;
					} else if (checkedId == R.id.campus) {
						reportLimit = ReportLimitation.IN_CAMPUS;
					} else if (checkedId == R.id.always) {
						reportLimit = ReportLimitation.ALWAYS;
					}
			    	SettingsProvider.getInstance().setLocationReportLimitation(reportLimit);
			    }
			}});
	}

	private void updateReportLimitationView(boolean locationShare) {
		RadioGroup reportLimitationSwitch = getReportLimitationSwitch();
		reportLimitationSwitch.setVisibility(locationShare ? View.VISIBLE : View.GONE);
		if (locationShare) {
			ReportLimitation locationReportLimitation = SettingsProvider.getInstance().getLocationReportLimitation();
			// viewId stays 0 when the stored value matches none of the cases.
			int viewId = 0;
			switch(locationReportLimitation){
				case INDOOR: viewId = R.id.indoor; break;
				case IN_CAMPUS: viewId = R.id.campus; break;
				case ALWAYS: viewId = R.id.always;
				default: break;
			}
			// When the group listener is already attached, check() fires it, and it writes back
			// the same limitation it just read.
			reportLimitationSwitch.check(viewId);
		}
	}

	/**
	 * getView() is non-null only after onCreateView has returned, so this helper is used from
	 * onViewCreated onward.
	 */
	private RadioGroup getReportLimitationSwitch() {
		return (RadioGroup)getView().findViewById(R.id.reportLimitation);
	}


}

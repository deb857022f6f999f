/*
 * A settings screen that lets the user fake their location and save it to the SimulationHelper
 * taken from Lookup as a CustomLocationMode. Indoor mode saves campus, facility, floor, x and y;
 * outdoor mode saves campus, latitude and longitude. onCreateView must bind every view and build
 * the campus, facility and floor adapters before createListeners runs, because the listeners and
 * the initial switch and checkbox state use those fields. The facility and floor lists cascade:
 * each adapter rebuilds itself from the spinner above it whenever it is notified. The switch, the
 * default-location checkbox and the project setting all depend on the helper's current simulation
 * mode.
 */
package com.torrirex.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import apputils.Lookup;
import apputils.adapters.FlexibleArrayAdapter;

import com.torrirex.MainActivity;
import com.torrirex.dual.R;
import com.torrirex.locsharing.simulation.CustomLocationMode;
import com.torrirex.locsharing.simulation.ProjectDefaultLocationMode;
import com.torrirex.locsharing.simulation.SimulationHelper;
import com.torrirex.menu.BaseFragment;
import com.torrirex.settings.applicationsettings.ApplicationSettings;
import com.torrirex.utils.gis.Location;
import com.torrirex.utils.sort.CampusHelper;
import com.torrirex.utils.sort.FacilityHelper;
import com.torrirex.utils.sort.FloorHelper;
import com.torrirex.views.CustomCheckbox;
import com.torrirex.views.CustomSwitch;
import com.torrirex.enums.LocationMode;
import com.pelrolin.nav.interfaces.ILocation;

import java.util.ArrayList;

public class SimulatedUserLocationSettings extends BaseFragment {

	/**
	 * MAIN VIEWS
	 */
	
	/**
	 * on/off location fake
	 */
	private  CustomSwitch enableSwitch = null;

	/**
	 * Indoor or Outdoor
	 */
	private RadioGroup modesRadioGroupOptions = null;
	private RadioButton indoorModeRadioButton = null;
	private RadioButton outdoorModeRadioButton = null;

	private Spinner campusSpinner = null;
	private Spinner facilitySpinner = null;
	/**
	 * Holds x in indoor mode and latitude in outdoor mode; the label text is swapped by the
	 * show*SettingView methods, and save reads this field in both modes.
	 */
	private EditText xLocationTxtView = null;
	private EditText yLocationTxtView = null;

	private Spinner floorSpinner = null;
	private Button saveBtn = null;
	
	/**
	 * CAPTIONS
	 */
	private TextView modesRadioGroupOptionsLbl = null;

	private TextView campusSpinnerLbl = null;

	private TextView facilitySpinnerLbl = null;
	private TextView xLocationTxtViewLbl = null;
	private TextView yLocationTxtViewLbl = null;

	private TextView floorSpinnerLbl = null;

	
	/**
	 * Set in onCreateView before createInstancesAndLayouts, which finds every view through it.
	 */
	View rootView = null;
	/**
	 * Its visibility is driven by enableSwitch: shown when the switch is checked, INVISIBLE when
	 * it is not.
	 */
	private LinearLayout locationContentContainer;
	private CustomCheckbox defProjectLocation;
	private SimulationHelper simulationHelper;

	/**
	 * save button listener
	 */
	OnClickListener saveSettingsListener = new OnClickListener() {
		@Override
		public void onClick (View v) {
			// Any failure while building the location, such as parseDouble on empty or non-numeric
			// text or a null selected campus, lands in the catch and only shows "Failed!".
			try {
				if (enableSwitch.isChecked()){
				Location loc = new Location();

				// The campus id is set in both modes, so a campus must be selected even for an
				// outdoor location.
				loc.setCampusId(getSelectedCampus().getID());

				if (indoorModeRadioButton.isChecked()) {
					loc.setFacilityId(getSelectedFacility().getID());
					// The floor's ID becomes z. restoreCustomUserLocationIfExist later casts z
					// back to int to find the floor again, e.g. 2.0 becomes 2.
					loc.setZ(((FloorHelper) floorSpinner.getSelectedItem()).getID());
					loc.setX(Double.parseDouble(xLocationTxtView.getText().toString()));
					loc.setY(Double.parseDouble (yLocationTxtView.getText().toString()));
					loc.setType(LocationMode.INDOOR_MODE);
				} else if (outdoorModeRadioButton.isChecked()) {
					// In outdoor mode the x field is read as latitude and the y field as
					// longitude, e.g. "32.1" and "34.8" give lat 32.1 and lon 34.8.
					loc.setLat (Double.parseDouble(xLocationTxtView.getText().toString()));
					loc.setLon (Double.parseDouble(yLocationTxtView.getText().toString()));
					loc.setType(LocationMode.OUTDOOR_MODE);
				}
				
					CustomLocationMode locationSimmulaionMode = new CustomLocationMode(loc);
					simulationHelper.setLocationSimulationMode(locationSimmulaionMode);
					
					showToast();
				}
					
			} catch (Throwable e) {
				Toast.makeText(getActivity(), "Failed!", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_simulated_user_location_settings, container,
				false);
		((MainActivity)getActivity()).enableTitlePadding(false);

		/**
		 * set Layout and instances
		 */
		createInstancesAndLayouts();

		/**
		 * set Listeners
		 */
		createListeners();

		return rootView;

	}

	private void createInstancesAndLayouts() {
		// Must run first in this method: the switch and checkbox listeners and
		// isDefaultLocationCheckboxIsChecked all call simulationHelper.
		simulationHelper = Lookup.getInstance().lookup(SimulationHelper.class);
		locationContentContainer = (LinearLayout)rootView.findViewById(R.id.locationContentContainer);
		enableSwitch = (CustomSwitch) rootView.findViewById(R.id.onoff_switch);
		// The listener is attached here, before setDefaultCheckboxState. If that method checks the
		// switch, it fires this listener, which shows the fields and restores the last saved
		// location.
		enableSwitch.setOnCheckedChangeListener(enableSwitchListener);
		modesRadioGroupOptions = (RadioGroup) rootView.findViewById(R.id.modeRG);
		indoorModeRadioButton = (RadioButton) rootView.findViewById(R.id.indoor_radio_btn);
		outdoorModeRadioButton = (RadioButton) rootView.findViewById(R.id.outdoor_radio_btn);
		campusSpinner = (Spinner) rootView.findViewById(R.id.campus_spinner);
		facilitySpinner = (Spinner) rootView.findViewById(R.id.facility_spinner);
		xLocationTxtView = (EditText) rootView.findViewById(R.id.location_x_lat);
		yLocationTxtView = (EditText) rootView.findViewById(R.id.location_y_lon);
		floorSpinner = (Spinner) rootView.findViewById(R.id.floor_spinner);
		saveBtn = (Button) rootView.findViewById(R.id.save_btn);
		defProjectLocation = (CustomCheckbox) rootView.findViewById(R.id.def_project_location);
		// Attached before setDefaultCheckboxState, so checking the box there also disables and
		// unchecks the switch and writes the setting.
		defProjectLocation.setOnCheckedChangeListener(defLocationListener);

		modesRadioGroupOptionsLbl = null;
		modesRadioGroupOptionsLbl = (TextView) rootView.findViewById(R.id.modeRG_lbl);
		campusSpinnerLbl = (TextView) rootView.findViewById(R.id.campus_spinner_lbl);
		facilitySpinnerLbl = (TextView) rootView.findViewById(R.id.facility_spinner_lbl);
		xLocationTxtViewLbl = (TextView) rootView.findViewById(R.id.location_x_lat_lbl);
		yLocationTxtViewLbl = (TextView) rootView.findViewById(R.id.location_y_lon_lbl);
		floorSpinnerLbl = (TextView) rootView.findViewById(R.id.floor_spinner_lbl);
		// Loaded after the spinners are bound, because loadCampuses and the two list loaders it
		// calls set adapters on them.
		loadCampuses();
	}

	private void createListeners() {
		modesRadioGroupOptions.setOnCheckedChangeListener(locationModeListener);
		campusSpinner.setOnItemSelectedListener(campusSpinnerListener);
		facilitySpinner.setOnItemSelectedListener(facilitySpinnerListener);
		saveBtn.setOnClickListener(saveSettingsListener);
		// Runs last, so every listener it can trigger is already in place.
		setDefaultCheckboxState();
	}

	/**
	 * Logic for set default checkbox state on / off.
	 */
	private void setDefaultCheckboxState() {
		// If the current mode is ProjectDefaultLocationMode, the checkbox is checked; otherwise
		// the switch mirrors whether the mode is CustomLocationMode.
		if (isDefaultLocationCheckboxIsChecked()) { 
			defProjectLocation.setChecked(true); //we got project default location checked in the past
		}
		if (!isDefaultLocationCheckboxIsChecked()) { //no project default location checked,we need to check if custom location mode is enable in the past
			actionIfDefaultCheckBoxNotChecked();
		}
	}

	private void actionIfDefaultCheckBoxNotChecked() {
		//no project default location checked,we need to check if custom location mode is enable in the past
		boolean isCustomMode = simulationHelper.getCurrentSimulationMode() instanceof CustomLocationMode;
		// CompoundButton notifies only on a real change, so false on an unchecked switch does
		// nothing, while true runs enableSwitchListener.
		enableSwitch.setChecked(isCustomMode); 
	}

	private void restoreCustomUserLocationIfExist() {
		// Null means no location was saved; the fields then keep their current values.
		ILocation lastSavedLocation = CustomLocationMode.getLastSavedLocation(getActivity());
		if (lastSavedLocation != null) {
			if (lastSavedLocation.getLocationType() == LocationMode.INDOOR_MODE) {
				showIndoorSettingView();
				String campusId = lastSavedLocation.getCampusId();
				String facilityId = lastSavedLocation.getFacilityId();
				// The order matters: select the campus, refill the facility list for it, select
				// the facility, refill the floors, then select the floor. The refills are made
				// explicitly here instead of relying on the spinner selection listeners.
				setSpinnerPositionTo(campusSpinner, new CampusHelper(campusId));
				facilitiesAdapter.notifyDataSetChanged();
				setSpinnerPositionTo(facilitySpinner, new FacilityHelper(campusId, facilityId));
				floorsAdapter.notifyDataSetChanged();
				setSpinnerPositionTo(floorSpinner, new FloorHelper(campusId, facilityId, (int)lastSavedLocation.getZ()));
				xLocationTxtView.setText(String.valueOf(lastSavedLocation.getX()));
				yLocationTxtView.setText(String.valueOf(lastSavedLocation.getY()));
			} else {
				showOutdoorSettingView();
				// The campus is stored in both modes, so it is shown again in both.
				setSpinnerPositionTo(campusSpinner, new CampusHelper(lastSavedLocation.getCampusId()));
				xLocationTxtView.setText(String.valueOf(lastSavedLocation.getLat()));
				yLocationTxtView.setText(String.valueOf(lastSavedLocation.getLon()));
			}
 		}
	}


	/**
	 * Scans the adapter linearly and selects the first item equal to the given helper, so matching
	 * depends on the helper classes' equals. If nothing matches, the current selection is left
	 * unchanged.
	 */
	private static void setSpinnerPositionTo(Spinner spinner, Object item) {
		SpinnerAdapter adapter = spinner.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).equals(item)) {
				spinner.setSelection(i);
				break;
			}
			
		}
	}

	private boolean isDefaultLocationCheckboxIsChecked() {
		return simulationHelper.getCurrentSimulationMode() instanceof ProjectDefaultLocationMode;
	}


	private OnCheckedChangeListener enableSwitchListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged (CompoundButton buttonView,boolean isChecked){
			// The fields are shown before the saved values are restored into them.
			if (isChecked)
			{
				displayAllViews();
				restoreCustomUserLocationIfExist();
			} else  {
				// Turning the switch off clears the default-location setting, whose apply puts
				// simulationHelper in OffMode, and hides the fields.
				Lookup.getInstance().lookup(ApplicationSettings.class).getProjectSettings().getSDKProjectSettings().simulateToDefaultLocationSetting.set(false);
				hideAllViews();
			}
		}
	};

	
	private OnCheckedChangeListener defLocationListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged (CompoundButton buttonView,boolean isChecked){
			if (isChecked){
				// Unchecking the switch runs enableSwitchListener's off branch, which sets the
				// setting to false. The line after this one then sets it to isChecked, so when the
				// box is checked the final value is true.
				enableSwitch.setEnabled(false);
				enableSwitch.setChecked(false);
			}else{
				enableSwitch.setEnabled(true);
			}
			Lookup.getInstance().lookup(ApplicationSettings.class).getProjectSettings().getSDKProjectSettings().simulateToDefaultLocationSetting.set(isChecked);

		}
	};
	
	private void displayAllViews() {			
		locationContentContainer.setVisibility(View.VISIBLE);
		
	}

	private void hideAllViews() {
		// INVISIBLE keeps the container's layout space, unlike GONE.
		locationContentContainer.setVisibility(View.INVISIBLE);
	}


	private void showIndoorSettingView() {
		// If this changes the radio state, locationModeListener fires and calls this method again.
		// On that second call the button is already checked, so there is no further callback.
		indoorModeRadioButton.setChecked(true);
		modesRadioGroupOptionsLbl.setVisibility(View.VISIBLE);

		indoorModeRadioButton.setVisibility(View.VISIBLE);
		outdoorModeRadioButton.setVisibility(View.VISIBLE);

		campusSpinnerLbl.setVisibility(View.VISIBLE);
		campusSpinner.setVisibility(View.VISIBLE);

		facilitySpinnerLbl.setVisibility(View.VISIBLE);
		facilitySpinner.setVisibility(View.VISIBLE);

		floorSpinner.setVisibility(View.VISIBLE);
		floorSpinnerLbl.setVisibility(View.VISIBLE);		

		xLocationTxtView.setVisibility(View.VISIBLE);
		xLocationTxtViewLbl.setText("x");
		xLocationTxtViewLbl.setVisibility(View.VISIBLE);		

		yLocationTxtView.setVisibility(View.VISIBLE);
		yLocationTxtViewLbl.setText("y");
		yLocationTxtViewLbl.setVisibility(View.VISIBLE);
	}

	private void showOutdoorSettingView() {
		outdoorModeRadioButton.setChecked(true);
		modesRadioGroupOptionsLbl.setVisibility(View.VISIBLE);

		indoorModeRadioButton.setVisibility(View.VISIBLE);
		outdoorModeRadioButton.setVisibility(View.VISIBLE);

		campusSpinnerLbl.setVisibility(View.VISIBLE);
		campusSpinner.setVisibility(View.VISIBLE);

		// Outdoor mode still shows the campus, because save stores a campus id in both modes; only
		// facility and floor are hidden.
		facilitySpinnerLbl.setVisibility(View.INVISIBLE);
		facilitySpinner.setVisibility(View.INVISIBLE);

		floorSpinner.setVisibility(View.INVISIBLE);
		floorSpinnerLbl.setVisibility(View.INVISIBLE);	

		xLocationTxtView.setVisibility(View.VISIBLE);
		xLocationTxtViewLbl.setText("lat");
		xLocationTxtViewLbl.setVisibility(View.VISIBLE);		

		yLocationTxtView.setVisibility(View.VISIBLE);
		yLocationTxtViewLbl.setText("lon");
		yLocationTxtViewLbl.setVisibility(View.VISIBLE);
	}

	private RadioGroup.OnCheckedChangeListener locationModeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override public void onCheckedChanged (RadioGroup group,int checkedId){
			// Both radio buttons share one group listener; it picks the field layout from the id
			// of the checked button.
			if (checkedId == R.id.indoor_radio_btn) {
				indoorModeRadioButton.setChecked(true);
				showIndoorSettingView();
			} else if (checkedId == R.id.outdoor_radio_btn) {
				outdoorModeRadioButton.setChecked(true);
				showOutdoorSettingView();
			}
		};
	};

	private FlexibleArrayAdapter<CampusHelper> campusesAdapter= null;

	private void loadCampuses() {
		campusesAdapter = new FlexibleArrayAdapter<CampusHelper>(
				getActivity(), android.R.layout.simple_spinner_item,
				CampusHelper.getProjectCampuses()) {
			@Override
			protected String getTextForItem(CampusHelper campus) {
				// Campuses are shown by ID.
				return campus.getID();
			}
		};
		campusSpinner.setAdapter(campusesAdapter);

		// The facility and floor adapters start empty; each fills itself from the spinner above it
		// when notifyDataSetChanged is called.
		loadFacilitiesAndSetAdapter();
		loadFloorsListAndSetAdapter();
	}

	private FlexibleArrayAdapter<FacilityHelper> facilitiesAdapter = null;


	private void loadFacilitiesAndSetAdapter() {
		facilitiesAdapter = new FlexibleArrayAdapter<FacilityHelper>(getActivity(), android.R.layout.simple_spinner_item, new ArrayList<FacilityHelper>()) {

			@Override
			public void notifyDataSetChanged() {
				// Change notification is turned off so that clear and addAll don't trigger
				// notifications while the list is rebuilt. The super call at the end publishes the
				// new contents once.
				setNotifyOnChange(false);
				clear();
				CampusHelper selectedCampus = getSelectedCampus();
				// The selected campus is null when the campus list is empty, and the facility list
				// then stays empty.
				if (selectedCampus != null) {
					addAll(selectedCampus.getFacilities());
				}
				super.notifyDataSetChanged();
			};

			@Override
			protected String getTextForItem(FacilityHelper facility) {
				return facility.getID();
			}
		};
		facilitySpinner.setAdapter(facilitiesAdapter);
	}

	private CampusHelper getSelectedCampus() {
		return (CampusHelper) campusSpinner.getSelectedItem();
	}

	private FlexibleArrayAdapter<FloorHelper> floorsAdapter = null;
	private void loadFloorsListAndSetAdapter() {

		floorsAdapter = new FlexibleArrayAdapter<FloorHelper>(getActivity(), android.R.layout.simple_spinner_item, new ArrayList<FloorHelper>()) {

			@Override
			public void notifyDataSetChanged() {
				setNotifyOnChange(false);
				clear();
				FacilityHelper selectedFacility = getSelectedFacility();
				// With no selected facility, the floor list stays empty, so reading the floor on
				// an indoor save fails and the catch shows "Failed!".
				if (selectedFacility != null) {
					addAll(selectedFacility.getFloors());
				}
				super.notifyDataSetChanged();
			};

			@Override
			protected String getTextForItem(FloorHelper item) {
				// Floors are listed by title, while save stores the floor's ID as z.
				return item.getTitle();
			}
		};
		floorSpinner.setAdapter(floorsAdapter);
	}

	private FacilityHelper getSelectedFacility() {
		return (FacilityHelper) facilitySpinner.getSelectedItem();
	}

	private OnItemSelectedListener campusSpinnerListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Each campus change rebuilds the facility list from the newly selected campus.
			facilitiesAdapter.notifyDataSetChanged();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private OnItemSelectedListener facilitySpinnerListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Each facility change rebuilds the floor list from the newly selected facility.
			floorsAdapter.notifyDataSetChanged();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	protected String getTitle() {
		return getString(R.string.simulate_user_sceen_title);
	}

	private void showToast() {
		// The location is saved either way; the helper's mode only decides which message is shown.
		if (simulationHelper.isNoLocationMode()){			
			Toast.makeText(getActivity(), "Current mode is NO_LOCATION. You changes will be applied as soon as you switch to FULL_LOCATION mode. ", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getActivity(), "Successfully Saved!", Toast.LENGTH_SHORT).show(); 
		}
	}


}

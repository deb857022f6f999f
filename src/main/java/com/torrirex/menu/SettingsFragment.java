/*
 * Shows the app's settings screen and sends each control's changes to the matching settings
 * holder. onCreateView runs in a set order: it restores the share-location flag from a
 * tab-separated properties file, shows the admin button only in development mode, binds views and
 * sets their starting states, and then attaches listeners. Listeners do one of three things: write
 * a switch state to a settings object, open a sub-screen through SmartFragmentManager, or show a
 * numeric dialog that edits a timing value on the third-party location source. saveSettings writes
 * the properties file, and loadSettings reads only one of its columns back.
 */
package com.torrirex.menu;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import apputils.AppSettingsHolder;
import apputils.Lookup;
import apputils.SmartFragmentManager;

import com.torrirex.MainActivity;
import com.torrirex.dual.R;
import com.torrirex.homescreen.HomeActionContainer;
import com.torrirex.locationutils.LocationFinder;
import com.torrirex.locationutils.ThirdPartyLocationSource;
import com.torrirex.locsharing.simulation.SimulationHelper;
import com.torrirex.search.History;
import com.torrirex.search.SearchDataHolder;
import com.torrirex.settings.SettingsCategoriesFragment;
import com.torrirex.settings.SimulatedUserLocationSettings;
import com.torrirex.settings.applicationsettings.ApplicationSettings;
import com.torrirex.settings.applicationsettings.EnumSettingsFragment;
import com.torrirex.settings.applicationsettings.LocationTypeSetting;
import com.torrirex.settings.applicationsettings.MapOrientationSetting;
import com.torrirex.settings.applicationsettings.MapTypeSetting;
import com.torrirex.settings.applicationsettings.SDKLanguageSetting;
import com.torrirex.settings.applicationsettings.SDKProjectSettings;
import com.torrirex.utils.PropertyHolder;
import com.pelrolin.mist.MistLocationSource;
import com.pelrolin.sdk.data.PelrolinDataProvider;
import com.pelrolin.sdk.setting.SettingsProvider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Most view fields stay null until createLayouts assigns them in onCreateView. The listener fields
 * are built when the fragment is constructed, so they exist before any view does.
 */
public class SettingsFragment extends BaseFragment{

	/**
	 * Every findViewById in this fragment goes through this inflated layout, so it must be set
	 * before checkDevelopmentMode and createLayouts run.
	 */
	private View rootView;
	private LinearLayout languagellbtn;
	private LinearLayout maporientationllbtn;
	private LinearLayout settingscreenbackcolor;
	private LinearLayout clearhistory;
	private LinearLayout locaationsharing;
	private Switch simulation;
	private Button adminsettings;
	private Switch simplifiedSwitch;
	private Button eraseSavedCredentialsButton;
	private Button eraseSavedProjectButton;
	private LinearLayout simulatedUserLocationOption;
	private LinearLayout mapTypeLL;
	/**
	 * Comes from the looked-up ApplicationSettings in onCreateView. The simplified, sound and
	 * simulation listeners write through its setting members, so it must be set before any of them
	 * can fire.
	 */
	private SDKProjectSettings sdkProjectSettings;
	private LinearLayout locationAveragePtsCntLL;
	private LinearLayout locationTypeLL;
	private LinearLayout bsd;
	private LinearLayout brd;
	private LinearLayout fsd;
	private LinearLayout frd;
	/**
	 * Enabled only while simplified instructions are off, as updateSoundSwitchState decides.
	 */
	private Switch sound;
	
	private Switch displaySignInDialog;

	/**
	 * Reassigned by each saveSettings and loadSettings call from PropertyHolder's app directory.
	 */
	private File dir;

	/**
	 * Always set to properties.txt inside dir by both saveSettings and loadSettings.
	 */
	private String fileName;

	/**
	 * Shows a numeric dialog filled with the source's current background send duration and writes
	 * the entered value back when Save is pressed. brdListener, fsdListener and frdListener follow
	 * the same flow for their own values.
	 */
	private View.OnClickListener bsdListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			try {
				ThirdPartyLocationSource tpl = LocationFinder.getInstance()
						.getThirdPartyLocationSource();

				// With no third-party source configured, the click does nothing and no dialog
				// opens.
				if (tpl == null) {
					return;
				}
				// If the configured source is some other type, the cast throws ClassCastException.
				// The outer catch only prints it, so no dialog appears.
				final MistLocationSource finalMls = (MistLocationSource) tpl;

				double backgroundSendDuartion = finalMls.getBackgroundSendDuartion();
				
				
				final Context act = v.getContext();

				final EditText ptsContView = new EditText(act);
				// The box starts with the double's text, such as 5.0. Input type TYPE_CLASS_NUMBER
				// offers whole-number entry, and parseDouble turns an entry of 12 into 12.0.
				ptsContView.setText(String.valueOf(backgroundSendDuartion));
				ptsContView.setInputType(InputType.TYPE_CLASS_NUMBER);

				new AlertDialog.Builder(act)
						.setTitle("set backgroungd send duration")
						.setView(ptsContView)
						.setPositiveButton("Save",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {

										try {

											// An empty or non-numeric entry makes parseDouble
											// throw NumberFormatException. The catch turns that
											// into the failure toast, and the source keeps its old
											// value.
											double valueOf = Double.parseDouble(ptsContView.getText().toString());

											
											// Writes to the same source instance that was read
											// when the dialog opened.
											finalMls.setBackgroundSendDuartion(valueOf);

											Toast.makeText(act,
													"Successfully Saved!",
													Toast.LENGTH_LONG).show();

										} catch (Throwable e) {
											Toast.makeText(act, "Faild!",
													Toast.LENGTH_LONG).show();
										}

									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Canceled.
									}
								}).show();

			} catch (Throwable e) {
				// Any failure while building the dialog is only printed, so the click has no
				// visible effect.
				e.printStackTrace();
			}			
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Looked up first because the switch listeners attached later write through
		// sdkProjectSettings.
		sdkProjectSettings = Lookup.getInstance().lookup(ApplicationSettings.class).getProjectSettings().getSDKProjectSettings();

		rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		// Also set in onCreate. Having an options menu lets onPrepareOptionsMenu hide the back
		// action.
		this.setHasOptionsMenu(true);
		
		// Needs no views, so it can run before the layout fields are bound.
		loadSettings();
		checkDevelopmentMode();
		// Must run before createListeners, because the listeners are attached to fields assigned
		// here. Starting switch states are also set here, before any listener exists, so loading
		// them does not write back into the settings.
		createLayouts();
		// Calling this before createLayouts would throw NullPointerException on the still-null
		// view fields.
		createListeners();

		((MainActivity) getActivity()).enableTitlePadding(true);

		TextView sdkVersion = (TextView)rootView.findViewById(R.id.sdkVersion);
		// The version text comes from the SDK's data provider at each view creation.
		sdkVersion.setText("SDK Version: " + PelrolinDataProvider.getSdkVersion());


		TextView appVersion = (TextView)rootView.findViewById(R.id.appVersion);
		// Fixed text shown as it stands. It is not read from the package information.
		appVersion.setText("2.0.191 build 191");
				

		return rootView;
	}

	/**
	 * Set by checkDevelopmentMode from PropertyHolder on each onCreateView.
	 */
	private boolean developmentMode;
	
	/**
	 * The admin button is looked up and wired only in development mode. Otherwise adminsettings
	 * stays null and the button keeps whatever visibility the layout gives it.
	 */
	private void checkDevelopmentMode(){
		developmentMode = PropertyHolder.getInstance().isDevelopmentMode();

		if(developmentMode){
			adminsettings = (Button) rootView.findViewById(R.id.adminsettingsbutton1);
			adminsettings.setVisibility(View.VISIBLE);
			adminsettings.setOnClickListener(adminsettingListener);				
		}
	}

	/**
	 * Expects createLayouts to have filled every view field used here.
	 */
	private void createListeners() {
		languagellbtn.setOnClickListener(languageListener);
		simulation.setOnCheckedChangeListener(simulationListener);
		maporientationllbtn.setOnClickListener(maporientationListener);
		clearhistory.setOnClickListener(clearhistoryListener);
		locaationsharing.setOnClickListener(locaationsharingListener);
		sound.setOnCheckedChangeListener(tugglesound);
		displaySignInDialog.setOnCheckedChangeListener(tuggleDisplayLoginDialog);
		simplifiedSwitch.setOnCheckedChangeListener(simplifiedListener);
		simulatedUserLocationOption.setOnClickListener(simulatedUserLocationListener);
		mapTypeLL.setOnClickListener(mapTypeListener);
		locationAveragePtsCntLL.setOnClickListener(locationAveragePtCntListener);
		locationTypeLL.setOnClickListener(locationTypeListener);
		
		bsd.setOnClickListener(bsdListener);
		brd.setOnClickListener(brdListener);
		fsd.setOnClickListener(fsdListener);
		frd.setOnClickListener(frdListener);
		// This row has no field, so it is looked up directly when it is wired.
		rootView.findViewById(R.id.selectcategoriesll).setOnClickListener(selectcategoriesListener);
		
		eraseSavedCredentialsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passing null for both values clears the stored login. This relies on
				// applicationSettings being assigned in createLayouts.
				applicationSettings.saveUserLoginFromLoginScreen(null);
				applicationSettings.saveUserPasswordFromLoginScreen(null);
				Toast.makeText(getActivity().getApplicationContext(), "Done", Toast.LENGTH_SHORT).show();
			}
		});
		eraseSavedProjectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Null clears the stored project choice.
				applicationSettings.saveSelectedProject(null);
				Toast.makeText(getActivity().getApplicationContext(), "Done", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Same dialog flow as bsdListener, applied to the background rest duration.
	 */
	private View.OnClickListener brdListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			try {
				ThirdPartyLocationSource tpl = LocationFinder.getInstance()
						.getThirdPartyLocationSource();

				if (tpl == null) {
					return;
				}
				final MistLocationSource finalMls = (MistLocationSource) tpl;

				double backgroundRestDuartion = finalMls.getBackgroundRestDuartion();
				
				
				final Context act = v.getContext();

				final EditText ptsContView = new EditText(act);
				ptsContView.setText(String.valueOf(backgroundRestDuartion));
				ptsContView.setInputType(InputType.TYPE_CLASS_NUMBER);

				new AlertDialog.Builder(act)
						.setTitle("set backgroungd rest duration")
						.setView(ptsContView)
						.setPositiveButton("Save",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {

										try {

											double valueOf = Double.parseDouble(ptsContView.getText().toString());

											
											finalMls.setBackgroundRestDuartion(valueOf);

											Toast.makeText(act,
													"Successfully Saved!",
													Toast.LENGTH_LONG).show();

										} catch (Throwable e) {
											Toast.makeText(act, "Faild!",
													Toast.LENGTH_LONG).show();
										}

									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Canceled.
									}
								}).show();

			} catch (Throwable e) {
				e.printStackTrace();
			}			
		}
	};

	/**
	 * Same dialog flow as bsdListener, applied to the foreground send duration.
	 */
	private View.OnClickListener fsdListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			try {
				ThirdPartyLocationSource tpl = LocationFinder.getInstance()
						.getThirdPartyLocationSource();

				if (tpl == null) {
					return;
				}
				final MistLocationSource finalMls = (MistLocationSource) tpl;

				double foregroundSendDuartion = finalMls.getForegroundSendDuartion();
				
				
				final Context act = v.getContext();

				final EditText ptsContView = new EditText(act);
				ptsContView.setText(String.valueOf(foregroundSendDuartion));
				ptsContView.setInputType(InputType.TYPE_CLASS_NUMBER);

				new AlertDialog.Builder(act)
						.setTitle("set foreground send duration")
						.setView(ptsContView)
						.setPositiveButton("Save",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {

										try {

											double valueOf = Double.parseDouble(ptsContView.getText().toString());

											
											finalMls.setForegroundSendDuartion(valueOf);

											Toast.makeText(act,
													"Successfully Saved!",
													Toast.LENGTH_LONG).show();

										} catch (Throwable e) {
											Toast.makeText(act, "Faild!",
													Toast.LENGTH_LONG).show();
										}

									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Canceled.
									}
								}).show();

			} catch (Throwable e) {
				e.printStackTrace();
			}			
		}
	};

	/**
	 * Same dialog flow as bsdListener, applied to the foreground rest duration.
	 */
	private View.OnClickListener frdListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			try {
				ThirdPartyLocationSource tpl = LocationFinder.getInstance()
						.getThirdPartyLocationSource();

				if (tpl == null) {
					return;
				}
				final MistLocationSource finalMls = (MistLocationSource) tpl;

				double foregroundRestDuartion = finalMls.getForegroundRestDuartion();
				
				
				final Context act = v.getContext();

				final EditText ptsContView = new EditText(act);
				ptsContView.setText(String.valueOf(foregroundRestDuartion));
				ptsContView.setInputType(InputType.TYPE_CLASS_NUMBER);

				new AlertDialog.Builder(act)
						.setTitle("set foreground rest duration")
						.setView(ptsContView)
						.setPositiveButton("Save",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {

										try {

											double valueOf = Double.parseDouble(ptsContView.getText().toString());

											
											finalMls.setForegroundRestDuartion(valueOf);

											Toast.makeText(act,
													"Successfully Saved!",
													Toast.LENGTH_LONG).show();

										} catch (Throwable e) {
											Toast.makeText(act, "Faild!",
													Toast.LENGTH_LONG).show();
										}

									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Canceled.
									}
								}).show();

			} catch (Throwable e) {
				e.printStackTrace();
			}
			
		}
	};

	/**
	 * Unlike the duration dialogs, this one starts empty and reads no current value. It needs no
	 * location source.
	 */
	private View.OnClickListener locationAveragePtCntListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			try {

				final Context act = v.getContext();

				final EditText ptsContView = new EditText(act);
				ptsContView.setInputType(InputType.TYPE_CLASS_NUMBER);

				new AlertDialog.Builder(act)
						.setTitle("Location average points count:")
						.setView(ptsContView)
						.setPositiveButton("Save",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {

										try {

											// the value is only parsed; an invalid number ends in "Faild!"
											int valueOf = Integer.valueOf(ptsContView.getText().toString()).intValue();

											Toast.makeText(act,
													"Successfully Saved!",
													Toast.LENGTH_LONG).show();
											// Reached only when the parse above succeeds.
											AppSettingsHolder.getInstance().save();

										} catch (Throwable e) {
											Toast.makeText(act, "Faild!",
													Toast.LENGTH_LONG).show();
										}

									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Canceled.
									}
								}).show();

			} catch (Throwable e) {
				e.printStackTrace();
			}			
		}
	};

	/**
	 * Assigned in createLayouts. The erase-credentials and erase-project buttons use it.
	 */
	private ApplicationSettings applicationSettings;
	/**
	 * Re-reads both values from PropertyHolder instead of using switch states. For example, mute
	 * false and simplified true give a checked but disabled switch, and tugglesound then ignores
	 * the change that setChecked fires.
	 */
	private void updateSoundSwitchState() {
		 
		 // Checked means sound on, which is the inverse of the mute property.
		 soundswitched = !PropertyHolder.getInstance().isNavigationInstructionsSoundMute();
		 boolean minimalInstruction = !PropertyHolder.getInstance().isSimplifiedInstruction();
		 sound.setEnabled(minimalInstruction);
		 sound.setChecked(soundswitched);
	 }

	private View.OnClickListener mapTypeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the shared enum picker for the map type setting, titled by the string
			// resource, with a slide-up transition.
			Fragment f = EnumSettingsFragment.createFor(MapTypeSetting.class, R.string.map_type_fragment);
			SmartFragmentManager.getInstance().ReplaceToFragment(f, SmartFragmentManager.SLIDE_UP);

		}
	};
	
	private View.OnClickListener  locationTypeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Opens the same enum picker for the location type setting.
			Fragment f = EnumSettingsFragment.createFor(LocationTypeSetting.class, R.string.location_type_fragment_title);
			SmartFragmentManager.getInstance().ReplaceToFragment(f, SmartFragmentManager.SLIDE_UP);
		}
	};

	private OnCheckedChangeListener simplifiedListener = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// Stores the new mode first, then refreshes the sound switch so that its enabled state
			// follows the new mode.
			sdkProjectSettings.minimalInstructionSetting.set(isChecked);
		    updateSoundSwitchState();
		}

	};

	private View.OnClickListener locaationsharingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the location analytics screen with a slide-up transition.
			Fragment f = new LocationAnalyticsFragment();
			SmartFragmentManager.getInstance().ReplaceToFragment(f, SmartFragmentManager.SLIDE_UP);

		}
	};

    private View.OnClickListener languageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the enum picker for the SDK language setting.
			Fragment f = EnumSettingsFragment.createFor(SDKLanguageSetting.class, R.string.language);			
			SmartFragmentManager.getInstance().ReplaceToFragment(f, SmartFragmentManager.SLIDE_UP);

		}
	};
	
    private View.OnClickListener clearhistoryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// History is cleared only after the user confirms. The buttons use localized yes and
			// no strings, while the message is fixed English text.
			Builder alertDialog = new Builder(v.getContext());

    		String yes = v.getContext().getString(R.string.yes);
			String no = v.getContext().getString(R.string.no);
    		
			alertDialog.setMessage("Are you sure you want to clear History?");
			alertDialog.setPositiveButton(yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
					// The cleared list is set back and then saved, so the history is emptied
					// whether or not getHistory returns the holder's own list.
					List<History> h = SearchDataHolder.getInstance().getHistory();
					h.clear();
					SearchDataHolder.getInstance().setHistory(h);
					SearchDataHolder.getInstance().saveHistory();
				}
			});
			
			// No only closes the dialog and leaves the history untouched.
			alertDialog.setNegativeButton(no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
				}
			});
			
			alertDialog.show();
		}
	};

	private OnCheckedChangeListener tuggleDisplayLoginDialog = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Saves right away, unlike the switches that write through sdkProjectSettings.
			AppSettingsHolder.getInstance().setDisplayLoginDialog(isChecked);
			AppSettingsHolder.getInstance().save();
		}
	};

	/**
	 * Last value computed by updateSoundSwitchState.
	 */
	private boolean soundswitched;

	private OnCheckedChangeListener tugglesound = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Ignores changes while the switch is disabled. This covers the setChecked calls that
			// updateSoundSwitchState makes in simplified mode.
			if(buttonView.isEnabled()){
				sdkProjectSettings.soundSetting.set(isChecked);
			}
		}
	};

	private OnCheckedChangeListener simulationListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Writes the switch state into the project settings. The switch's starting state comes
			// from SimulationHelper's configured state.
			sdkProjectSettings.simulationSetting.set(isChecked);

		}
	};

	private View.OnClickListener maporientationListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the enum picker for map orientation, sliding in from the left rather than up.
			Fragment f = EnumSettingsFragment.createFor(MapOrientationSetting.class, R.string.maporientation);			
			SmartFragmentManager.getInstance().ReplaceToFragment(f, SmartFragmentManager.SLIDE_LEFT);

		}
	};

	private View.OnClickListener adminsettingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reachable only in development mode, because the button gets this listener only
			// there.
			AdminSettingsFragment f =  new AdminSettingsFragment();
			
			SmartFragmentManager.getInstance().ReplaceToFragment(f, SmartFragmentManager.SLIDE_LEFT);
		}
	};
	
	private View.OnClickListener simulatedUserLocationListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the simulated user location screen with a slide-up transition.
			SimulatedUserLocationSettings f = new SimulatedUserLocationSettings();
			SmartFragmentManager.getInstance().ReplaceToFragment(f, SmartFragmentManager.SLIDE_UP);
		}
	};

	private View.OnClickListener selectcategoriesListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SettingsCategoriesFragment f =  new SettingsCategoriesFragment();
			// Called without a transition argument, unlike the other rows.
			SmartFragmentManager.getInstance().ReplaceToFragment(f);
		}
	};


	private void createLayouts() {

		// The switch is checked when top-floor content is hidden, so both the read and the write
		// negate the property. For example, if display is true the switch is unchecked, and
		// checking it stores false.
		Switch colorSwitcher = (Switch) rootView.findViewById(R.id.hideTopFloor);
		colorSwitcher.setChecked(!PropertyHolder.getInstance().shouldDisplayTopFloorContent());
		colorSwitcher.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				PropertyHolder.getInstance().setDisplayTopFloorContent(!isChecked);
			}
		});
		
		
		// Declared final so the anonymous listener below can use it.
		final ApplicationSettings appSettings = Lookup.getInstance().lookup(ApplicationSettings.class);
		Switch powerSavingSwitch = (Switch) rootView.findViewById(R.id.powerSavingSwitch);
		powerSavingSwitch.setChecked(appSettings.powerSavingMode());
		powerSavingSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                appSettings.setPowerSavingMode(isChecked);
			}
		});
		
		Switch debugModeSwitch = (Switch) rootView.findViewById(R.id.debugMode);
		// Debug mode is read and written through a new ApplicationSettings built from the
		// activity, not the looked-up instance.
		debugModeSwitch.setChecked(new ApplicationSettings(getActivity()).inDebugMode());
		debugModeSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				new ApplicationSettings(getActivity()).setDebugMode(isChecked);
			}
		});

		simulation = (Switch) rootView.findViewById(R.id.simulationswitch);
		displaySignInDialog = (Switch) rootView.findViewById(R.id.display_login_dialog_switch);
		displaySignInDialog.setChecked(AppSettingsHolder.getInstance().isDisplayLoginDialog());
		sound = (Switch) rootView.findViewById(R.id.soundswitch);
		// Needs sound assigned just above. It runs before the sound listener is attached, so it
		// writes no setting.
		updateSoundSwitchState();
		settingscreenbackcolor = (LinearLayout) rootView.findViewById(R.id.settingscreenbackcolorLL);
		// Color.parseColor throws IllegalArgumentException for a string it cannot read as a color,
		// and that would end onCreateView.
		settingscreenbackcolor.setBackgroundColor(Color.parseColor(HomeActionContainer.getInstance().getScreenbackgroundcolor()));
		languagellbtn = (LinearLayout) rootView.findViewById(R.id.languagell);
		// Set before the listener is attached, so this starting value is not written back into
		// sdkProjectSettings.
		simulation.setChecked(Lookup.getInstance().lookup(SimulationHelper.class).getConfiguredSimulatingState());
		maporientationllbtn = (LinearLayout) rootView.findViewById(R.id.maporientationll);
		clearhistory = (LinearLayout) rootView.findViewById(R.id.clearhistoryll);
		locaationsharing = (LinearLayout) rootView.findViewById(R.id.locaationsharing);
		simplifiedSwitch = (Switch)rootView.findViewById(R.id.simplifiedswitch);
		simplifiedSwitch.setChecked(PropertyHolder.getInstance().isSimplifiedInstruction());
		eraseSavedCredentialsButton = (Button)rootView.findViewById(R.id.eraseSavedCredentialButton);
		eraseSavedProjectButton = (Button)rootView.findViewById(R.id.eraseSavedProjectButton);
		// Must be set before createListeners, because the erase buttons' handlers read it.
		applicationSettings = Lookup.getInstance().lookup(ApplicationSettings.class);
		simulatedUserLocationOption = (LinearLayout) rootView.findViewById(R.id.simulateUserLocationll);
		mapTypeLL = (LinearLayout) rootView.findViewById(R.id.mapTypeLL);
		locationAveragePtsCntLL = (LinearLayout) rootView.findViewById(R.id.locationAveragePtsCntLL);
		locationTypeLL = (LinearLayout) rootView.findViewById(R.id.locationTypeLL);
		bsd = (LinearLayout) rootView.findViewById(R.id.bsd);
		brd = (LinearLayout) rootView.findViewById(R.id.brd);
		fsd = (LinearLayout) rootView.findViewById(R.id.fsd);
		frd = (LinearLayout) rootView.findViewById(R.id.frd);
	}

	/**
	 * Writes one line of five tab-separated values, each followed by a tab: mute flag, map
	 * rotation type, app language, share location and analytics, for example false, A, B, true,
	 * false. loadSettings reads back only the fourth value.
	 */
	public void saveSettings() {

		StringBuffer sb = new StringBuffer();
		
		boolean navigationInstructionsSoundMute = PropertyHolder.getInstance().isNavigationInstructionsSoundMute();
		sb.append(navigationInstructionsSoundMute+"\t");

		sb.append(SettingsProvider.getInstance().getMapRotationType()+"\t");

		sb.append(SettingsProvider.getInstance().getAppLanguage()+"\t");

		boolean shareLocation = PropertyHolder.getInstance().isShareLocation();
		sb.append(String.valueOf(shareLocation)+"\t");
		
		boolean analytic = PropertyHolder.getInstance().isAnalytic();
		sb.append(String.valueOf(analytic)+"\t");
		
		dir = PropertyHolder.getInstance().getAppDir();
		fileName = "properties.txt";

		if(!dir.exists()){
			// Creates the app directory, with any missing parents, before the file is opened.
			dir.mkdirs();
		}

		File f = new File(dir,fileName);

		// Deleting and recreating the file lets the append-mode writer below start empty. Without
		// the delete, each save would add another line.
		if (f.exists()) {
			f.delete();
		} 

		try {
			f.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		BufferedWriter out = null;
		try  
		{
			// Append mode is harmless here because the file was just recreated empty.
			out = new BufferedWriter(new FileWriter(f, true));
			out.write(sb.toString());
			out.flush();
		}
		catch (IOException e) 
		{
			e.toString();
		}
		finally
		{
			// Close runs in finally so the writer is released even when the write fails.
			if(out != null) {

				try {
					out.close();
				} catch (Exception e) {
					Log.e("", e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Restores only the share-location flag. A null directory or a missing file leaves the flag
	 * unchanged. Each line with at least four columns sets it, so if there are several lines the
	 * last one wins.
	 */
	public void loadSettings() {

		dir  = PropertyHolder.getInstance().getAppDir();
		fileName = "properties.txt";
		if(dir==null){
			return;
		}

		if(!dir.exists()){
			// Creates the directory even when only loading, so a later save finds it in place.
			dir.mkdirs();
		}

		File f = new File(dir,fileName);

		if(!f.exists()){
			return;
		}  

		BufferedReader in = null;
		try
		{
			in = new BufferedReader(new FileReader(f));
			String s;
			while((s = in.readLine()) != null)
			{
				// split drops trailing empty strings, so the saved line ending in a tab gives five
				// elements, not six.
				String[] params = s.split("\t");
				// Acts only when i is 3, so a line with fewer than four columns changes nothing.
				for (int i = 0; i < params.length; i++) {
					// only the share-location column is restored
					if(i==3)
					{
						// The match is exact and case-sensitive: True or a value with spaces
						// around it counts as false.
						if(params[3].equals("true")){
							PropertyHolder.getInstance().setShareLocation(true);
						}
						else{
							PropertyHolder.getInstance().setShareLocation(false);
						}						
					}
				}				
			}
		}
		catch (IOException e) {
			e.toString();
		}
		finally
		{
			if(in != null) {

				try {
					// Close runs in finally so the reader is released even when reading fails.
					in.close();
				} catch (Exception e) {
					Log.e("", e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Asks for the options menu before the view exists, so onPrepareOptionsMenu is called for this
	 * screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}	

	/**
	 * Hides and disables the back action on this screen. This assumes the menu contains
	 * action_back; otherwise findItem returns null and setVisible throws.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_back);
		item.setVisible(false).setEnabled(false);
	}

	/**
	 * Reads the action_settings string through the attached activity, so it needs the fragment to
	 * be attached.
	 */
	@Override
	protected String getTitle() {
		return getActivity().getString(R.string.action_settings);
	}
}

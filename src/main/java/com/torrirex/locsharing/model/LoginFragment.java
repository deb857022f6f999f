/*
 * Login screen for location sharing. After the view is created, the user-name box is prefilled
 * with the stored signed-in login, if there is one. The login button saves the entered credentials
 * to LocationSharingSettingsForProject and replaces this screen with LocationSharingFragment.
 * While the fragment lives it enables title padding and the toolbar back button on MainActivity,
 * hides the menu back action, and hides the soft keyboard on pause.
 */
package com.torrirex.locsharing.model;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import apputils.SmartFragmentManager;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrirex.MainActivity;
import com.torrirex.dual.R;
import com.torrirex.locsharing.LocationSharingFragment;
import com.torrirex.menu.BaseFragment;
import com.torrirex.settings.applicationsettings.LocationSharingSettingsForProject;
import com.torrirex.views.CustomTextView;

public class LoginFragment extends BaseFragment {

	private CustomTextView loginButton;
	private EditText editTextUserName;
	private EditText editTextPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Menu participation lets onPrepareOptionsMenu hide action_back. The casts that follow
		// require the host activity to be MainActivity.
		setHasOptionsMenu(true);
		((MainActivity) getActivity()).enableTitlePadding(true);
		((MainActivity) getActivity()).showToolbarBackButton(true);
	}

	private CircularImageView userIconImageView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login, container, false);		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		userIconImageView = (CircularImageView) view.findViewById(R.id.user_logo);
		editTextUserName = (EditText) view.findViewById(R.id.username_et);
		editTextPassword = (EditText) view.findViewById(R.id.password_et);
		loginButton = (CustomTextView) view.findViewById(R.id.login_button);
		loginButton.setOnClickListener(loginListener);
		// The settings reference is assigned here, and the click listener relies on it, so clicks
		// are only valid after onViewCreated.
		locationSharingSettings = LocationSharingSettingsForProject.getReference(getActivity());
		// A missing login is a normal case on first use. The exception is ignored and the
		// user-name field stays empty.
		try {
			String userLogin = locationSharingSettings.getSignedInUserLogin();
			editTextUserName.setText(userLogin);
		} catch (AbsentLoginException e) {			
		}
	}	

	private View.OnClickListener loginListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String password = editTextPassword.getText().toString();
			String logIn = editTextUserName.getText().toString();
			// The condition reduces to logIn being empty. An empty user name shows the
			// invalid_password toast, while a user name with an empty password proceeds.
			if (logIn.isEmpty() && password.isEmpty() || logIn.isEmpty()) {
				Toast.makeText(getActivity(), R.string.invalid_password,
						Toast.LENGTH_SHORT).show();
			} else {
				// Credentials are saved before the screen is replaced, so the next fragment can
				// read them.
				locationSharingSettings.saveUserLocationSharingCredentials(logIn, password);
				((MainActivity) getActivity()).hideSoftKeyboard();
				SmartFragmentManager.getInstance().ReplaceToFragment(new LocationSharingFragment(), SmartFragmentManager.NONE, false,
						false);
			}

		}
	};
	
	private LocationSharingSettingsForProject locationSharingSettings;

	@Override
	public void onPause() {
		super.onPause();
		((MainActivity) getActivity()).hideSoftKeyboard();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((MainActivity) getActivity()).showToolbarBackButton(false);
	}

	@Override
	protected String getTitle() {
		return getString(R.string.login_screen_title);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_back);
		// Hidden and disabled, so the menu back action cannot fire on this screen.
		item.setVisible(false);
		item.setEnabled(false);
	}
	
}

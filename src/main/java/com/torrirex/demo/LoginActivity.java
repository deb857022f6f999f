/*
 * Runs the sign-in screen. It sends the typed user name and password to UsersInfoHolder and
 * continues when that holder calls back through OnUserDataDownloaded. With one project config,
 * that config's key goes to ConfigsUpdater and the splash screen opens. With several, the login
 * panel is swapped for a sorted project list, and the picked or remembered project's key is used.
 * On API 23 and later, a two-stage permission flow runs first (storage, then location, read
 * storage and camera), and its completion also reaches startInit, which only proceeds once a
 * project is selected.
 */
package com.torrirex.demo;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apputils.ApiKeyConfigsObj;
import apputils.AppSettingsHolder;
import apputils.Lookup;
import apputils.UsersInfoHolder;

import com.torrirex.MainActivity;
import com.torrirex.SplashScreenActivity;
import com.torrirex.banners.ProjectListAdapter;
import com.torrirex.dual.R;
import com.torrirex.interfaces.OnUserDataDownloadedCallBack;
import com.torrirex.res.setup.ConfigsUpdater;
import com.torrirex.settings.applicationsettings.ApplicationSettings;
import com.torrirex.utils.PropertyHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends Activity implements OnUserDataDownloadedCallBack{

	private final String TAG=this.getClass().getName();

	private ImageView logo;
	private TextView signInBtn = null;
	private TextView guestBtn = null;
	private EditText userNameTxt = null;
	private EditText userPasswordTxt = null;

	private ProjectListAdapter adapter;
	private ListView projectsListView = null;
	/**
	 * Stays null until a list item is tapped or a saved project is restored; startInit does
	 * nothing while it is null.
	 */
	private String selectedProject = null ;
	private Context ctx = null ;
	private RelativeLayout chooseProjectLayout = null;
	private LinearLayout loginLinearLayout= null;
	private RelativeLayout iconBtn ;
	private String userName = null;
	private String locationSharinguserName = "sampleuser";
	private CheckBox keepMeSignInCheckBox;
	private CheckBox rememberMyChoiceCheckBox;
	private ApplicationSettings applicationSettings;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/trade-gotic.ttf")
				.setFontAttrId(R.attr.fontPath)
				.build());
		this.applicationSettings = Lookup.getInstance().lookup(ApplicationSettings.class);
		ctx = this;
		Random r = new Random();
		// Produces a value of the form "sampleuser_<millis>_<int>", where the random int may be
		// negative.
		locationSharinguserName = locationSharinguserName +"_" + System.currentTimeMillis() + "_" + r.nextInt();
		setContentView(R.layout.activity_login);
		// Runtime permission requests exist only from API 23; older versions grant at install
		// time, so the check is skipped.
		if(Build.VERSION.SDK_INT >= 23)
			checkRequiredPermission();
		MainActivity.isLogin =true;
		logo = (ImageView) findViewById(R.id.loginLogo);
		logo.setOnLongClickListener(chooseServerListener);
		// Registered before restoreSavedCredentialsFromPreferences runs, so a load started there
		// can reach OnUserDataDownloaded.
		UsersInfoHolder.getInstance().setOnDataDownloaded(this);
		signInBtn = (TextView)findViewById(R.id.button_login);
		guestBtn = (TextView)findViewById(R.id.button_guest);
		userNameTxt = (EditText)findViewById(R.id.txt_username);
		userPasswordTxt = (EditText)findViewById(R.id.txt_password);
		chooseProjectLayout = (RelativeLayout)findViewById(R.id.chooseProjectLinearLayout);
		chooseProjectLayout = (RelativeLayout)findViewById(R.id.chooseProjectLinearLayout);
		keepMeSignInCheckBox = (CheckBox) findViewById(R.id.keepMeSignInCheckBox);
		rememberMyChoiceCheckBox = (CheckBox) findViewById(R.id.rememberMyChoiceCheckBox);
		loginLinearLayout = (LinearLayout)findViewById(R.id.loginLinearLayout);
		signInBtn.setOnClickListener(sighInListener);
		guestBtn.setOnClickListener(guestInListener);
		
		projectsListView =(ListView)findViewById(R.id.projectsListView);
		projectsListView.setOnItemClickListener(itemListener);
		TextView tv = (TextView)findViewById(R.id.enterButton);
		
		tv.setOnClickListener(chooseProjectListener);
		
		PropertyHolder.getInstance().setTorrirexContext(ctx);
		
		// The login panel is shown first; the credential restore below may start a load whose
		// callback switches panels.
		resetUI();
		restoreSavedCredentialsFromPreferences();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * Only runs when credentials were saved earlier through the keep-me-signed-in checkbox.
	 */
	private void restoreSavedCredentialsFromPreferences() {
		if(this.applicationSettings.hasSavedCredentials()){
			UsersInfoHolder.getInstance().load(this.ctx, this.applicationSettings.getUserLoginFromLoginScreen(), this.applicationSettings.getUserPasswordFromLoginScreen());
		}
	}

	/**
	 * Both layouts must be found; INVISIBLE still keeps the hidden panel's space in the layout.
	 */
	private void resetUI() {
		if(loginLinearLayout != null && chooseProjectLayout != null) {
			loginLinearLayout.setVisibility(View.VISIBLE);
			chooseProjectLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Request code 1 is the value onRequestPermissionsResult tests to tell this request from the
	 * optional one.
	 */
	private void checkRequiredPermission() {
		int REQUEST_WRITE_STORAGE_CODE = 1;
		if (!hasPermission(permission.WRITE_EXTERNAL_STORAGE)) {
			requestPermissions(new String[]{permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE_CODE);
		} else {
			checkOptionalPermissions();
		}
	}

	/**
	 * Returns a boxed Boolean, which callers unbox in their if conditions.
	 */
	private Boolean hasPermission(String permission) {
		return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Requests only the permissions not yet granted. If every one is already granted, startInit is
	 * called at once and no dialog appears.
	 */
	private void checkOptionalPermissions() {
		List<String> optionalPermissions = new ArrayList<>();
		optionalPermissions.add(permission.ACCESS_COARSE_LOCATION);
		optionalPermissions.add(permission.ACCESS_FINE_LOCATION);
		optionalPermissions.add(permission.READ_EXTERNAL_STORAGE);
		optionalPermissions.add(permission.CAMERA);
		List<String> unGrantedPermissions = new ArrayList<>();
		for (String optionalPermission : optionalPermissions) {
			if(!(checkSelfPermission(optionalPermission)== PackageManager.PERMISSION_GRANTED)){
				unGrantedPermissions.add(optionalPermission);
			}
		}
		if (unGrantedPermissions.isEmpty()) {
			startInit();
		} else {
			int REQUEST_OPTIONAL_PERMISSIONS = 2;
			requestPermissions(unGrantedPermissions.toArray(new String[unGrantedPermissions.size()]), REQUEST_OPTIONAL_PERMISSIONS);
		}
	}

	/**
	 * Code 1 granted leads to the optional check, and code 1 denied leads nowhere. Any other code,
	 * that is the optional request, calls startInit whatever the results, so optional permissions
	 * never block. grantResults can be empty when a request is interrupted, hence the length
	 * check.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				checkOptionalPermissions();
			}
		} else {
			startInit();
		}
	}

	/**
	 * Resolves the API key from the selected project's name. The choice is saved only if
	 * remember-my-choice is checked.
	 */
	private void startInit() {

		if(selectedProject!=null){
			String reqApiKey = UsersInfoHolder.getInstance().getApiKeyByProjectName(selectedProject);
			ConfigsUpdater.getInstance().setReqApikey(reqApiKey);
			if(this.rememberMyChoiceCheckBox.isChecked()){
				this.applicationSettings.saveSelectedProject(selectedProject);
			}
			openSplashScreen();
		}
	}

	private void openSplashScreen() {
		Intent myIntent= new Intent(ctx,SplashScreenActivity.class);
		startActivity(myIntent);
		// finish removes the login screen from the back stack, so Back from the splash flow does
		// not return here.
		finish();
	}

	/**
	 * On API 23 and later without storage permission, no load starts. A toast is shown and the
	 * permission request is retried after 1000 ms on a Handler tied to the main thread.
	 */
	private OnClickListener sighInListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hideKeyboard();
			if(Build.VERSION.SDK_INT >= 23){
				if(hasPermission(permission.WRITE_EXTERNAL_STORAGE)){
					UsersInfoHolder.getInstance().load(ctx, getUserNameFromTextView(), getUserPasswordFromTextView());
				}else{
					
					Toast.makeText(getApplicationContext(),"Please give us permissions first",Toast.LENGTH_SHORT).show();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							checkRequiredPermission();
						}
					}, 1000);
				}
			}else{
				UsersInfoHolder.getInstance().load(ctx, getUserNameFromTextView(), getUserPasswordFromTextView());

			}
		}
	};

	/**
	 * The guest path sends no credentials and clears the request API key before opening the splash
	 * screen; it requires a Wi-Fi or mobile connection.
	 */
	private OnClickListener guestInListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hideKeyboard();
			if(isNetworkOnline()){
				ConfigsUpdater.getInstance().setReqApikey(null);

				openSplashScreen();
			}else{
				Toast.makeText(ctx, "Network connection faild", Toast.LENGTH_LONG).show();
			}

		}
	};

	/**
	 * A long press on the logo opens a non-cancelable dialog, so one of the two server buttons
	 * must be chosen. Returning true consumes the press.
	 */
	private OnLongClickListener chooseServerListener  = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {

			AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
			builder.setMessage("Choose Server")
			.setCancelable(false)
			.setPositiveButton("Default", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					AppSettingsHolder.getInstance().setDefaultServerName();
					dialog.dismiss();
				}
			})
			.setNegativeButton("Sandbox", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					AppSettingsHolder.getInstance().setSandboxServerName();
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		}
	};

	private OnClickListener chooseProjectListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startInit();
		}
	};


	/**
	 * The adapter is assigned in switchLayoutAndSetAdaptersData before the list has any items, so
	 * it is set by the time a tap arrives.
	 */
	private OnItemClickListener itemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

			selectedProject = String.valueOf(parent.getItemAtPosition(position));
			adapter.setSelectedIndex(position);

		}
	};
	/**
	 * Each step is null-checked, and any Throwable is printed rather than rethrown, so hiding the
	 * keyboard never interrupts a click handler.
	 */
	protected void hideKeyboard() {
		try {
			View view = this.getCurrentFocus();
			if (view != null) {

				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					IBinder token = view.getWindowToken();

					if (token != null) {
						imm.hideSoftInputFromWindow(token, 0);
					}
				}

			}

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	/**
	 * getActiveNetworkInfo returns null with no active network. Only Wi-Fi and mobile types count,
	 * so any other connected type yields false.
	 */
	public boolean isNetworkOnline() {
		ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && (netInfo.getType() == ConnectivityManager.TYPE_WIFI || netInfo.getType() == ConnectivityManager.TYPE_MOBILE))  {
			return true;
		}
		return false;
	}
	/**
	 * A null or empty list leaves the screen unchanged.
	 */
	private void displayChooseProjectUI(List<ApiKeyConfigsObj> userConfigs) {

		if (userConfigs == null || userConfigs.size() == 0) {
			return;
		}

		List<String> projectNames = getProjectsNamesFromList(userConfigs);

		// a previously remembered project that is still available is opened directly
		if(this.applicationSettings.hasSavedProject()){
			String savedProjectName = this.applicationSettings.getLastSavedProject();
			if(projectNames.contains(savedProjectName)){
				this.selectedProject = savedProjectName;
				this.startInit();
			}else{
				switchLayoutAndSetAdaptersData(projectNames);
			}
		}else{
			switchLayoutAndSetAdaptersData(projectNames);
		}
	}

	/**
	 * The checkbox is pre-checked when a project was saved before, so leaving it alone keeps
	 * saving the new choice.
	 */
	private void switchLayoutAndSetAdaptersData(List<String> projectNames) {
		if(loginLinearLayout != null && chooseProjectLayout != null) {

			loginLinearLayout.setVisibility(View.INVISIBLE);
			chooseProjectLayout.setVisibility(View.VISIBLE);
		}
		this.rememberMyChoiceCheckBox.setChecked(this.applicationSettings.hasSavedProject());
		// The cast holds because getProjectsNamesFromList always builds an ArrayList.
		adapter = new ProjectListAdapter(ctx,(ArrayList<String>)projectNames,-1);
		projectsListView.setAdapter(adapter);
	}

	/**
	 * Collections.sort uses natural String order, which is case-sensitive: ["beta", "Alpha"]
	 * becomes ["Alpha", "beta"] because uppercase letters sort first.
	 */
	private List<String> getProjectsNamesFromList(List<ApiKeyConfigsObj> userConfigs) {
		List<String> projectNames = new ArrayList<String>();
		for (ApiKeyConfigsObj config : userConfigs  ) {
			projectNames.add(config.getProjectName());
		}
		Collections.sort(projectNames);
		return projectNames;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	/**
	 * Back never leaves this activity; it only returns from the project list to the login panel.
	 */
	@Override
	public void onBackPressed() {
		resetUI();
	}
	/**
	 * Credentials are saved before the configs are checked. With null configs nothing else
	 * happens. Exactly one config opens the splash screen with its key. Zero configs fall through
	 * to displayChooseProjectUI, which returns at once, and two or more show the list.
	 */
	@Override
	public void OnUserDataDownloaded(String res) {
		saveUserNameAndPasswordFromLoginScreenIfIsChecked(getUserNameFromTextView(), getUserPasswordFromTextView());


		final String email = getUserNameFromTextView();
		List<ApiKeyConfigsObj> userConfigs = UsersInfoHolder.getInstance().getUserConfigs();

		if (userConfigs != null) {
			userName = email;
			if (userConfigs.size() == 1) {
				ApiKeyConfigsObj userConfig = userConfigs.get(0);
				if (userConfig != null) {
					String reqApiKey =userConfig.getKey();
					ConfigsUpdater.getInstance().setReqApikey(reqApiKey);
					openSplashScreen();
				}
			} else {
				this.displayChooseProjectUI(userConfigs);
			}
		}
	}

	/**
	 * Only the keep-me-signed-in checkbox decides whether anything is written. Unchecking it does
	 * not erase values saved earlier.
	 */
	private void saveUserNameAndPasswordFromLoginScreenIfIsChecked(String userName, String userPassword) {
		if(keepMeSignInCheckBox.isChecked()){
			this.applicationSettings.saveUserLoginFromLoginScreen(userName);
			this.applicationSettings.saveUserPasswordFromLoginScreen(userPassword);

			Log.d(TAG, "save user login : " + userName);
		}

	}

	/**
	 * Returns the text exactly as typed, with no trimming, so surrounding spaces are sent to the
	 * load call.
	 */
	private String getUserNameFromTextView(){
		return this.userNameTxt.getText().toString();
	}

	private String getUserPasswordFromTextView(){
		return this.userPasswordTxt.getText().toString();
	}

}

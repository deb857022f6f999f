/*
 * Main location sharing screen: it shows the user's own profile icon, a sharing switch, buttons to
 * add friends or meetups, and an embedded MyFriendsFragment. onCreate adds that child and starts a
 * ProfileLoader for the user's own profile. The switch, the add-friend button and the icon stay
 * disabled until the loaded profile is displayed. A missing login, an unregistered user or an IO
 * failure opens the login screen instead. Toggling the switch writes the new state to
 * LocationSharingControl and reloads the embedded friends list, whose rows depend on that state.
 */
package com.torrirex.locsharing;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import apputils.Lookup;
import apputils.SmartFragmentManager;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrirex.MainActivity;
import com.torrirex.dual.R;
import com.torrirex.locsharing.model.AbsentLoginException;
import com.torrirex.locsharing.model.Backend;
import com.torrirex.locsharing.model.LocationSharingControl;
import com.torrirex.locsharing.model.LoginFragment;
import com.torrirex.locsharing.model.Profile;
import com.torrirex.locsharing.model.ProfileLoader;
import com.torrirex.locsharing.model.UserNotRegisteredException;
import com.torrirex.menu.BaseFragment;
import com.torrirex.menu.HomeFragment;
import com.torrirex.search.SearchFragment;
import com.torrirex.settings.applicationsettings.LocationSharingSettingsForProject;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class LocationSharingFragment extends BaseFragment {
  private static final String TAG = LocationSharingFragment.class.getName();

  private Profile myProfile;
  private CircularImageView profileIconView;
  private Switch shareMyLocationSwitch;
  private  ImageView addMyFriend;
  private ImageView addMyMeetup;
  private LocationSharingSettingsForProject locationSharingSettings;
  private final ProfileLoaderCallBack profileLoaderCallBack = new ProfileLoaderCallBack();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    ((MainActivity)getActivity()).enableTitlePadding(true);
    ((MainActivity)getActivity()).showToolbarBackButton(false);
    insertInteriorFragment();
    // initLoader with ID 0 reuses an existing loader and its result if one is retained, for
    // example after a configuration change, instead of requesting the profile again.
    getLoaderManager().initLoader(0, null, profileLoaderCallBack);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_location_sharing, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    int tabNumber = ((MainActivity) getActivity()).getCurrentTab();
    // coming from the hidden tab or from this screen, select the location sharing tab
    if (tabNumber == MainActivity.HIDDEN_TAB ||
            SmartFragmentManager.getInstance().getCurrentFragment() instanceof LocationSharingFragment) {
      ((MainActivity) getActivity()).selectnTab(4);
    }
    locationSharingSettings = LocationSharingSettingsForProject.getReference(getActivity());
    profileIconView = (CircularImageView) view.findViewById(R.id.loc_sharing_image);
    // The icon, the add-friend button and the switch are enabled only in displayProfile, so none
    // of them works before the profile has loaded; the meetup button needs no profile and works at
    // once.
    profileIconView.setEnabled(false);
    addMyFriend = (ImageView) view.findViewById(R.id.add_my_friend_btn);
    addMyFriend.setEnabled(false);
    addMyFriend.setOnClickListener(addMyFriendListener);
    addMyMeetup = (ImageView) view.findViewById(R.id.add_my_meetups_btn);
    addMyMeetup.setOnClickListener(addMyMeetupListener);
    shareMyLocationSwitch = (Switch) view.findViewById(R.id.share_my_loc_switch);
    shareMyLocationSwitch.setEnabled(false);
    shareMyLocationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Also fires when displayProfile calls setChecked with a value different from the switch's
        // current one; that writes back the value just read and reloads the list.
        Lookup.getInstance().lookup(LocationSharingControl.class).setLocationSharingState(isChecked);
        refreshMyFriendsList();
      }
    });

  }

  private void displayProfile(Profile profile){
    addMyFriend.setEnabled(true);
    shareMyLocationSwitch.setEnabled(true);
    // The switch mirrors the stored sharing state; e.g. with sharing on, the unchecked switch
    // flips to checked here and triggers the listener above.
    shareMyLocationSwitch.setChecked(Lookup.getInstance().lookup(LocationSharingControl.class).isEnabled());

    Picasso.with(getActivity()).load(profile.iconUrl).into(profileIconView);
    profileIconView.setEnabled(true);
    // Editing the profile becomes reachable only here, once a profile has loaded.
    profileIconView.setOnClickListener(editMyprofileListener);
  }

  private View.OnClickListener editMyprofileListener =  new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      CreateProfileFragment editProfileFragment = CreateProfileFragment.newInstanceToEditProfile();
      SmartFragmentManager.getInstance().ReplaceToFragment(editProfileFragment);
    }
  };

  private View.OnClickListener addMyFriendListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      DirectoryFragment addFriendFragmant = new DirectoryFragment();
      SmartFragmentManager.getInstance().ReplaceToFragment(addFriendFragmant);
    }
  };

  private View.OnClickListener addMyMeetupListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Meetups only show a non-cancelable notice dialog.
      NotificationDialog extentionDialog = NotificationDialog.newInstance(getString(R.string.add_meetups_message),"", getString(R.string.okay));
      extentionDialog.setCancelable(false);
      extentionDialog.show(getFragmentManager(), "my_meetup");
    }
  };


  private void refreshMyFriendsList() {
    // The child was added in onCreate by an asynchronous commit, so it may not be found yet; in
    // that case nothing is refreshed.
    Fragment fragment = getChildFragmentManager().findFragmentById(R.id.MyFriendsFragmentContainer);
    if(fragment != null && fragment instanceof MyFriendsFragment) {
      ((MyFriendsFragment)fragment).reloadFriendsList();
    }
  }


  @Override
  public void onDestroy() {
    Fragment currentFragment = SmartFragmentManager.getInstance().getCurrentFragment();
    // If the screen being shown is not home, the map, search or another instance of this screen,
    // the tab bar switches to its hidden tab.
    if (!(currentFragment instanceof HomeFragment ||
            currentFragment instanceof LocationSharingMapFragment ||
            currentFragment instanceof LocationSharingFragment ||
            currentFragment instanceof SearchFragment)) {
      ((MainActivity) getActivity()).selectHiddenTab();
    }
    super.onDestroy();

  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // The toolbar back action is not offered on this screen.
    menu.findItem(R.id.action_back).setVisible(false).setEnabled(false);
  }

  @Override
  protected String getTitle() {
    return getString(R.string.location_sharing);
  }

  private void showLoginFragment(){
    SmartFragmentManager.getInstance().ReplaceToFragment(new LoginFragment(), SmartFragmentManager.NONE, true, false);
  }


  private class ProfileLoaderCallBack implements LoaderManager.LoaderCallbacks<Object> {

    @Override
    public Loader<Object> onCreateLoader(int i, Bundle bundle) {
      return new ProfileLoader(getActivity(), Backend.MY_PROFILE_FLAG);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object response) {
      // Each failure type shows its own message and then replaces this screen with LoginFragment;
      // for an IOException the message comes from the exception itself, through ExceptionHandler.
      if (response instanceof AbsentLoginException){
        Toast.makeText(getActivity(), R.string.logIn, Toast.LENGTH_SHORT).show();
        showLoginFragment();
      }
      else if (response instanceof UserNotRegisteredException){
        Toast.makeText(getActivity(), R.string.invalid_password, Toast.LENGTH_SHORT).show();
        showLoginFragment();
      }
      else if (response instanceof IOException) {
        Lookup.getInstance().lookup(ExceptionHandler.class).handleUserAwareException((Exception) response);
        showLoginFragment();
      }
      else {
        // Any other result is taken to be the profile: displaying it enables the controls, and
        // then the friends list is reloaded.
        myProfile = (Profile)response;
        displayProfile(myProfile);
        refreshMyFriendsList();
      }
    }

    @Override
    public void onLoaderReset(Loader<Object> objectLoader) {

    }
  }


  /**
   * Runs on every onCreate and places a new MyFriendsFragment in the container, tagged with its
   * class name.
   */
  private void insertInteriorFragment() {
    FragmentTransaction transaction;
    Fragment friendsFragment = new MyFriendsFragment();
    transaction = getChildFragmentManager().beginTransaction();
    transaction.add(R.id.MyFriendsFragmentContainer, friendsFragment, friendsFragment.getClass().getName());
    transaction.commit();
  }
}

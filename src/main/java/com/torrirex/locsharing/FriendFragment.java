/*
 * Shows one friend's profile along with actions on that friend. onCreate embeds a ProfileFragment
 * in the profile container and passes it the ID stored in the arguments by createFor. Both
 * location actions only open a notice dialog. The delete action runs a RemoveFromFriendsLoader and
 * navigates back once the removal succeeds.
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

import apputils.Lookup;
import apputils.SmartFragmentManager;

import com.torrirex.MainActivity;
import com.torrirex.dual.R;
import com.torrirex.locsharing.model.Profile;
import com.torrirex.locsharing.model.RemoveFromFriendsLoader;
import com.torrirex.views.CustomTextView;

public class FriendFragment extends Fragment{

  private static String PROFILE_ID_KEY = "profile_id";

  CustomTextView requestCurrentLocation;
  CustomTextView sendMyLocation;
  CustomTextView deleteFriend;

  private String friendProfileID;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    ((MainActivity)getActivity()).showToolbarBackButton(true);
    ((MainActivity)getActivity()).enableTitlePadding(false);
    FragmentTransaction transaction;
    // Recreated with saved state, the restored child is told its listener and profile again.
    ProfileFragment profileFragment = savedInstanceState == null ? new ProfileFragment()
        : (ProfileFragment) getChildFragmentManager().findFragmentByTag(ProfileFragment.class.getName());
    profileFragment.setProfileDownloadListener(new ProfileFragment.ProfileDownloadListener() {
      @Override
      public void onProfileDownloaded(Profile profile) {
        // The download can finish after this fragment is detached, when getActivity and
        // getResources can no longer be used.
        if(FriendFragment.this.isAdded()) {
          ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.profile));
        }
      }

      @Override
      public void onProfileDownloadedException(Exception e) {
        Lookup.getInstance().lookup(ExceptionHandler.class).handleUserAwareException(e);
      }
    });

    // The fragment must come from createFor; without its arguments getArguments returns null and
    // this line throws.
    friendProfileID = getArguments().getString(PROFILE_ID_KEY);
    profileFragment.displayProfile(friendProfileID);
    transaction = getChildFragmentManager().beginTransaction();
    // A restored child is already attached, so it is added only on a fresh creation; the commit
    // then carries no operation.
    if (savedInstanceState == null)
      transaction.add(R.id.profile_container, profileFragment, profileFragment.getClass().getName());
    transaction.commit();
  }

  /**
   * Merges into an existing arguments bundle instead of replacing it, so keys already there
   * survive unless the new bundle overwrites them; the first call, when no bundle exists yet,
   * stores the given one.
   */
  @Override
  public void setArguments(Bundle bundle) {
    Bundle arguments = getArguments();
    if (arguments!=null) {
      arguments.putAll(bundle);
    }
    else {
      super.setArguments(bundle);
    }
  }

  public static Fragment createFor(String profileID) {
    Fragment f = new FriendFragment();
    // A null ID is rejected before any bundle is built.
    if (profileID == null) throw new NullPointerException("test == null");
    Bundle args = new Bundle();
    args.putString(PROFILE_ID_KEY, profileID);
    f.setArguments(args);
    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_friend, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    requestCurrentLocation = (CustomTextView) view.findViewById(R.id.request_current_location);
    requestCurrentLocation.setOnClickListener(notAvailableFeautureListener);
    sendMyLocation = (CustomTextView) view.findViewById(R.id.send_my_location);
    sendMyLocation.setOnClickListener(notAvailableFeautureListener);
    deleteFriend = (CustomTextView) view.findViewById(R.id.delete_friend);
    deleteFriend.setOnClickListener(deleteFriendListener);
  }



  /**
   * Shared by both location actions, which only show the same non-cancelable notice dialog.
   */
  private View.OnClickListener notAvailableFeautureListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      NotificationDialog extentionDialog = NotificationDialog.newInstance(getString(R.string.add_meetups_message),"", getString(R.string.okay));
      extentionDialog.setCancelable(false);
      extentionDialog.show(getFragmentManager(), "friend_frag");
    }
  };

  private View.OnClickListener deleteFriendListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      RemoveFromFriendsLoaderCallBack loaderCallBack = new RemoveFromFriendsLoaderCallBack();
      // Loader ID 0 is restarted, so a second tap after a failed removal sends a new one.
      getLoaderManager().restartLoader(0, null, loaderCallBack);
    }
  };

  @Override
  public void onPrepareOptionsMenu(Menu menu) {

    // The back action item stays hidden here, and title padding, turned off in onCreate, is turned
    // back on.
    menu.findItem(R.id.action_back).setVisible(false).setEnabled(false);
    ((MainActivity) getActivity()).enableTitlePadding(true);
  }


  class RemoveFromFriendsLoaderCallBack implements LoaderManager.LoaderCallbacks<Object> {


    @Override
    public Loader<Object> onCreateLoader(int i, Bundle bundle) {
      // Reads friendProfileID when the loader is created, so onCreate must have set it first.
      return new RemoveFromFriendsLoader(getActivity(), friendProfileID);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
      // The loader reports failure by returning the exception as its result; a failure shows the
      // message and stays on this screen, and any other result counts as success.
      if (data instanceof  Exception)
      {
        Lookup.getInstance().lookup(ExceptionHandler.class).handleUserAwareException((Exception)data);
        return;
      }
      SmartFragmentManager.getInstance().goBack(true);
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }
  }
}

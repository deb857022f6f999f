/*
 * Hosts the user's own profile in a child ProfileFragment in editing mode and shows either a
 * create bar or an edit bar, chosen by a boolean argument. Each factory sets one flag.
 * onViewCreated reads the flag, reveals the matching layout, wires its save button and sets the
 * action bar title. Both save buttons share one listener, which finds the child by its class-name
 * tag and calls saveProfile. Without arguments, or with neither flag set, no bar is shown and no
 * save button is wired.
 */
package com.torrirex.locsharing;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.torrirex.MainActivity;
import com.torrirex.dual.R;
import com.torrirex.locsharing.model.Backend;

public class CreateProfileFragment extends Fragment implements  ProfileFragment.ProfileUploadListener {
    /**
     * Bundle keys for the two mode flags, written by the factories and read in onViewCreated.
     */
    private static final String CREATE_PROFILE = "create";
    private static final String EDIT_PROFILE = "edit";

    private FrameLayout container;
    private RelativeLayout saveProfileBtn;
    private RelativeLayout saveChangesBtn;
    /**
     * Button bars that start out hidden. onViewCreated makes at most one of them visible.
     */
    private RelativeLayout createLL;
    private RelativeLayout editLL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_profile, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        container = (FrameLayout) view.findViewById(R.id.profile_container);
        createLL = (RelativeLayout) view.findViewById(R.id.create_profile_LL);
        editLL = (RelativeLayout) view.findViewById(R.id.edit_profile_LL);

        Bundle bnd = getArguments();
        // Both default to false. Bundle.getBoolean also returns false for a missing key, so a
        // bundle built by newInstanceToCreateProfile yields isEdit false and isCreate true.
        Boolean isEdit = false;
        Boolean isCreate = false;
        if(bnd != null){
                isEdit = bnd.getBoolean(EDIT_PROFILE);
                isCreate = bnd.getBoolean(CREATE_PROFILE);
        }
        // Edit is checked first, so if both flags were true the edit bar would be shown.
        if(isEdit){
            editLL.setVisibility(View.VISIBLE);
            saveChangesBtn = (RelativeLayout) view.findViewById(R.id.save_changes_btn);
            saveChangesBtn.setOnClickListener(saveProfileListener);
            ((MainActivity)getActivity()).setActionBarTitle(getString(R.string.edit_your_profile));
        }
        else if(isCreate){
            createLL.setVisibility(View.VISIBLE);
            saveProfileBtn = (RelativeLayout) view.findViewById(R.id.save_profile_btn);
            saveProfileBtn.setOnClickListener(saveProfileListener);
            ((MainActivity)getActivity()).setActionBarTitle(getString(R.string.create_your_profile));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((MainActivity)getActivity()).showToolbarBackButton(true);
        ((MainActivity)getActivity()).enableTitlePadding(true);
        setHasOptionsMenu(true);

        // Recreated with saved state, the restored child is told the profile again.
        ProfileFragment profileFragment = savedInstanceState == null ? new ProfileFragment()
                : (ProfileFragment) getChildFragmentManager().findFragmentByTag(ProfileFragment.class.getName());
        // The child is pointed at the user's own profile on every creation, including after
        // restoration.
        profileFragment.editProfile(Backend.MY_PROFILE_FLAG);


        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // A restored child is already attached, so it is added only on a fresh start. Its
        // class-name tag is what saveProfileListener searches for.
        if (savedInstanceState == null)
            ft.add(R.id.profile_container, profileFragment, profileFragment.getClass().getName());
        ft.commit();
    }

    private View.OnClickListener saveProfileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Looks the child up by tag rather than holding a field, so the listener still finds
            // the instance the framework re-attached after recreation.
            ProfileFragment pf = (ProfileFragment) getChildFragmentManager().findFragmentByTag(ProfileFragment.class.getName());
            pf.saveProfile();
        }
    };

    private View.OnClickListener deleteProfileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    @Override
    public void onProfileUploaded() {

    }

    @Override
    public void onProfileUploadException(Exception ex) {

    }

    /**
     * Opens the screen in create mode: create bar, save_profile_btn, create title.
     */
    public static CreateProfileFragment newInstanceToCreateProfile() {
        CreateProfileFragment fragment = new CreateProfileFragment();
        Bundle args=new Bundle();
        args.putBoolean(CREATE_PROFILE, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the screen in edit mode: edit bar, save_changes_btn, edit title.
     */
    public static CreateProfileFragment newInstanceToEditProfile() {
        CreateProfileFragment fragment = new CreateProfileFragment();
        Bundle args=new Bundle();
        args.putBoolean(EDIT_PROFILE, true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the action_back menu item for this screen.
        menu.findItem(R.id.action_back).setVisible(false).setEnabled(false);
    }
}

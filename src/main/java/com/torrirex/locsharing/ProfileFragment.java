/*
 * Shows one user profile in a form of text fields with a round photo, and lets the user edit and
 * save it or view it read-only. When the view is created a loader fetches the profile for whatever
 * profileID holds at that moment. On finish it fills the fields and tells the download listener.
 * saveProfile copies the fields into a new Profile and starts an upload loader; the result is
 * shown as a toast and passed on to the parent fragment when that fragment implements
 * ProfileUploadListener. In display mode the fields cannot be edited, and tapping phone, email or
 * work area starts a dial, an email chooser or the POI details screen.
 */
package com.torrirex.locsharing;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import apputils.SmartFragmentManager;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrirex.MainActivity;
import com.torrirex.dual.PhotoFilterDialog;
import com.torrirex.dual.R;
import com.torrirex.locsharing.model.Profile;
import com.torrirex.locsharing.model.ProfileLoader;
import com.torrirex.locsharing.model.ProfileUpLoader;
import com.torrirex.search.NewPoiDetailsFragment;
import com.torrirex.search.SearchDataHolder;
import com.torrirex.settings.applicationsettings.LocationSharingSettingsForProject;
import com.pelrolin.nav.interfaces.IPoi;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

public class ProfileFragment extends Fragment implements View.OnClickListener {
    private boolean requested;
    private EditText firstName;
    private EditText lastName;
    private EditText position;
    private EditText department;
    private EditText workArea;
    private EditText email;
    private EditText phone;
    private CircularImageView imageView;
    private TextView editPhoto;
    /**
     * False means an editable form; true means read-only fields whose taps act. It may be set
     * before the view exists, in which case onViewCreated applies it.
     */
    private boolean displayMode = false;
    /**
     * The ProfileLoader is built with this id, and saveProfile reuses it as the id of the profile
     * it uploads.
     */
    private String profileID;
    /**
     * Holds the last loaded or saved profile. saveProfile reads its iconUrl, so a load must have
     * finished before saveProfile is called.
     */
    private Profile profile;
    /**
     * One callback instance serves both loader ids and tells them apart by loader id.
     */
    private LoaderCallBack  loaderCallBack = new LoaderCallBack();
    private ProfileDownloadListener profileDownloadListener;
    /**
     * The POI whose id matches profile.workArea. When it is null the work-area field shows the raw
     * text and tapping it does nothing.
     */
    private IPoi workAreaPoi;
    private LocationSharingSettingsForProject locationSharingSettings;

    public ProfileFragment() {
        requested = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        editPhoto = (TextView) view.findViewById(R.id.edit_photo_btn);
        imageView = (CircularImageView) view.findViewById(R.id.create_profile_image);
        firstName = (EditText) view.findViewById(R.id.cr_profile_first_name_et);
        lastName = (EditText) view.findViewById(R.id.cr_profile_last_name_et);
        position = (EditText) view.findViewById(R.id.cr_profile_position_et);
        department = (EditText) view.findViewById(R.id.cr_profile_department_et);
        workArea = (EditText) view.findViewById(R.id.cr_profile_work_area_et);
        email = (EditText) view.findViewById(R.id.cr_profile_email_et);
        phone = (EditText) view.findViewById(R.id.cr_profile_phone_et);
        locationSharingSettings = LocationSharingSettingsForProject.getReference(getActivity());

        editPhoto.setOnClickListener(editPhotoListener);
        // displayProfile(String) may have run before the view existed and only set the flag, so
        // the read-only setup is applied here.
        if (displayMode) {
            switchToDisplayMode(view);
        }

        // initLoader reuses a loader that already has this id, for example after a configuration
        // change, instead of fetching again. A new loader is created with the current profileID.
        getLoaderManager().initLoader(LoaderCallBack.ID_LOAD_PROFILE, null, loaderCallBack);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A crop result carries the final image. Any other request that returns data is treated as
        // a chosen image and sent to the cropper with this fragment as the target, so the cropped
        // result comes back here with the crop request code.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == Activity.RESULT_OK) {
                Uri uri = result.getUri();
                Bitmap bmp = getBitmapFromUri(uri);
                // imageView is only null before onViewCreated has run.
                if (imageView != null) {
                    imageView.setImageBitmap(bmp);
                }
                // saveProfile sends the chosen photo's address
                if (profile != null) {
                    profile.iconUrl = uri.toString();
                }
            }
        } else if (data != null) {
            Uri uri = data.getData();
            CropImage.activity(uri).start(getActivity(), this);
        }
    }

    /**
     * Decodes the whole image through MediaStore and returns null on any failure.
     * setImageBitmap(null) then leaves the photo empty.
     */
    private Bitmap getBitmapFromUri(Uri uri) {
        Bitmap bitmap;
        getActivity().getContentResolver().notifyChange(uri, null);
        ContentResolver cr = getActivity().getContentResolver();

        try {
            bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens PhotoFilterDialog bound to this fragment. Its listener callbacks take no action here.
     */
    private View.OnClickListener editPhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PhotoFilterDialog dialog = PhotoFilterDialog.newInstance(getActivity(), ProfileFragment.this);
            dialog.setListener(new PhotoFilterDialog.Listener() {
                @Override
                public void cameraButtonClick() {

                }

                @Override
                public void libraryButtonClick() {

                }

                @Override
                public void cancelButtonClick() {

                }

                @Override
                public void onDismiss() {

                }
            });
            // With cancelable false, the back key and touches outside the dialog do not dismiss
            // it.
            dialog.setCancelable(false);

            dialog.show(getFragmentManager(), "new_photo_dialog");
        }
    };

    public void setProfileDownloadListener(ProfileDownloadListener listener) {
        this.profileDownloadListener = listener;
    }

    /**
     * Fills the form from a loaded profile and records its id. In display mode the last-name field
     * is hidden, so both names are joined into the first-name field: "Alex" and "Doe" become "Alex
     * Doe".
     */
    private void displayProfile(Profile profile) {
        this.profile = profile;
        profileID = profile.id;
        if(!displayMode) {
            firstName.setText(profile.firstName);
            lastName.setText(profile.lasName);
        } else {
            firstName.setText(profile.firstName + " " + profile.lasName);
        }
        position.setText(profile.position);
        department.setText(profile.department);
        // profile.workArea is looked up as a POI id. A match shows the POI's description;
        // otherwise the stored text is shown as is.
        workAreaPoi = SearchDataHolder.getInstance().getPoiById(profile.workArea);
        workArea.setText(workAreaPoi == null ? profile.workArea : workAreaPoi.getpoiDescription());
        email.setText(profile.email);
        // A '+' is added only when none appears anywhere in the number: "5656" becomes "+5656",
        // and "+5656" stays unchanged.
        String phoneWithPlus = profile.phone.contains("+") ? profile.phone : "+" + profile.phone;
        phone.setText(phoneWithPlus);

        // Picasso loads the photo asynchronously and shows the placeholder drawable until the
        // image arrives.
        Picasso.with(getActivity())
                .load(profile.iconUrl)
                .placeholder(R.drawable.profile_small)
                .into(imageView);
    }

    /**
     * Takes a snapshot of the current field text into a new Profile, keeping the loaded id and
     * icon URL. onLoadFinished destroys the upload loader after each result, so each call here
     * creates a new ProfileUpLoader for the profile just built.
     */
    public void saveProfile() {
        Profile newProfile = new Profile(profileID, profile.iconUrl, firstName.getText().toString(),
                lastName.getText().toString(), position.getText().toString(), department.getText().toString(),
                workArea.getText().toString(), email.getText().toString(), phone.getText().toString());
        profile = newProfile;
        getLoaderManager().initLoader(LoaderCallBack.ID_UPLOAD_PROFILE, null, loaderCallBack);
    }


    /**
     * Sets the id and switches to read-only mode. If the view is not created yet, only the flag
     * changes and onViewCreated finishes the switch.
     */
    public void displayProfile(String profileID) {
        this.profileID = profileID;
        switchToDisplayMode(getView());
    }

    /**
     * Only the id and the flag change. Field state is configured in onViewCreated.
     */
    public void editProfile(String profileID) {
        this.profileID = profileID;
        displayMode = false;
    }

    /**
     * Hides the photo and last-name controls and makes every field non-focusable, so the text
     * cannot be edited. Taps are routed to onClick. The view argument is only checked for null;
     * the fields come from onViewCreated.
     */
    private void switchToDisplayMode(View view) {
        displayMode = true;
        if (view != null) {
            editPhoto.setVisibility(View.GONE);
            lastName.setVisibility(View.GONE);
            for (EditText et : new EditText[]{firstName, lastName, position, department, workArea, email, phone}) {
                et.setFocusable(false);
                et.setFocusableInTouchMode(false);
                et.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cr_profile_phone_et:
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                String phone = this.phone.getText().toString();
                // Example: "+12 345-67" becomes "+1234567" before it is put into the tel: URI.
                String adj_phone = phone.replaceAll("[^0-9|\\+]", ""); // keep only digits, '+' and '|'
                dialIntent.setData(Uri.parse("tel:" + adj_phone));
                startActivity(dialIntent);
                break;
            case R.id.cr_profile_email_et:
                // ACTION_SEND with type text/plain and the address in EXTRA_EMAIL is shown through
                // a chooser with an empty title, so the user picks the sending app.
                Intent sendEmailIntent = new Intent(Intent.ACTION_SEND);
                sendEmailIntent.setType("text/plain");
                sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email.getText().toString()});
                startActivity(Intent.createChooser(sendEmailIntent, ""));
                break;
            case R.id.cr_profile_work_area_et:
                // The POI is first stored as the selected POI in the shared SearchDataHolder, then
                // a NewPoiDetailsFragment is slid in from the left.
                if (workAreaPoi != null) {
                    SearchDataHolder.getInstance().setSelectedPoi(workAreaPoi);
                    NewPoiDetailsFragment fragment = new NewPoiDetailsFragment();
                    SmartFragmentManager.getInstance().ReplaceToFragment(fragment, SmartFragmentManager.SLIDE_LEFT);
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity)getActivity()).hideSoftKeyboard();
    }

    /**
     * Both loaders deliver a plain Object, which is either the result or the Exception that the
     * loader caught.
     */
    private class LoaderCallBack implements LoaderManager.LoaderCallbacks<Object> {
        private static final int ID_LOAD_PROFILE = 0;
        private static final int ID_UPLOAD_PROFILE = 1;

        @Override
        public Loader<Object> onCreateLoader(int id, Bundle args) {
            switch (id) {
                case ID_LOAD_PROFILE:
                    return new ProfileLoader(getActivity(), profileID);
                case ID_UPLOAD_PROFILE:
                    return new ProfileUpLoader(getActivity(), profile);
            }
            throw new IllegalArgumentException("unknown id");
        }

        @Override
        public void onLoadFinished(Loader<Object> loader, Object data) {
            int id = loader.getId();
            switch (id) {
                case ID_LOAD_PROFILE:
                    // On failure only the listener is told, and the form keeps whatever it showed
                    // before.
                    if (data instanceof Exception) {
                        if(profileDownloadListener != null) {
                            profileDownloadListener.onProfileDownloadedException((Exception)data);
                        }
                    } else {
                        Profile profile = (Profile)data;
                        displayProfile(profile);
                        if (profileDownloadListener != null) {
                            profileDownloadListener.onProfileDownloaded(profile);
                        }
                    }
                    break;
                case ID_UPLOAD_PROFILE:
                      // Shows a success toast or an error toast that includes the exception
                      // message, then reports to the parent fragment if it implements
                      // ProfileUploadListener.
                      Fragment parentFragment = getParentFragment();
                      boolean error = data instanceof Exception;
                      if(!error) {
                          Toast.makeText(getActivity(), R.string.success_to_chahge_profile, Toast.LENGTH_SHORT).show();
                      } else {
                          Toast.makeText(getActivity(), getString(R.string.error_to_chagne_profile)
                                  + ((Exception)data).getMessage(), Toast.LENGTH_SHORT).show();
                      }
                      if(parentFragment instanceof ProfileUploadListener) {
                          ProfileUploadListener uploadListener = (ProfileUploadListener)parentFragment;
                          if(error) {
                              uploadListener.onProfileUploadException((Exception)data);
                          } else {
                              uploadListener.onProfileUploaded();
                          }
                      }
                    // Without this, the next initLoader with the same id would reuse this finished
                    // loader and deliver its old result again instead of uploading.
                    getLoaderManager().destroyLoader(ID_UPLOAD_PROFILE);
                    break;
                default:
                    throw new IllegalArgumentException("unknown id");
            }
        }

        @Override
        public void onLoaderReset(Loader<Object> loader) {

        }
    }

    /**
     * Registered through setProfileDownloadListener. It receives the profile after the fields are
     * filled, or the load exception.
     */
    interface ProfileDownloadListener {
        void onProfileDownloaded(Profile profile);
        void onProfileDownloadedException(Exception ex);
    }

    /**
     * Has no setter; onLoadFinished finds it by checking whether the parent fragment implements
     * this interface.
     */
    interface ProfileUploadListener {
        void onProfileUploaded();
        void onProfileUploadException(Exception exception);
    }
}

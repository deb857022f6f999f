/*
 * Lists the user's friends on the location sharing screen, each row with name, icon and, when
 * sharing is possible, buttons that open a map fragment. For each row getView checks both the
 * global sharing state in LocationSharingControl and the friend's own sharesLocation. It then
 * shows either the map and navigate buttons or an unavailable label. Both buttons build a
 * FriendLocation from the row's profile and pass it, wrapped in a Navigable, to
 * SmartFragmentManager. updateData replaces the whole list.
 */
package com.torrirex.locsharing;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import apputils.Lookup;
import apputils.SmartFragmentManager;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrirex.dual.R;
import com.torrirex.locsharing.model.FriendLocation;
import com.torrirex.locsharing.model.FriendProfile;
import com.torrirex.locsharing.model.LocationSharingControl;
import com.torrirex.locsharing.model.Navigable;
import com.torrirex.views.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

class LocationSharingFriendsListAdapter extends ArrayAdapter<FriendProfile> {
  private final String TAG = getClass().getName();

  private Context context;

  LocationSharingFriendsListAdapter(Context context, int resource, List<FriendProfile> profiles) {
    super(context, resource, profiles);
    this.context = context;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Final so the click listeners below capture this row's profile; every getView call sets new
    // listeners, so a reused row never opens a previous friend.
    final FriendProfile profile = getItem(position);
    final LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.loc_shar_friends_list_item, null);
    }

    ViewHolder holder = new ViewHolder();
    holder.profileIcon = (CircularImageView) convertView.findViewById(R.id.loc_item_image);
    holder.firstName = (CustomTextView) convertView.findViewById(R.id.loc_item_first_name);
    holder.lastName = (CustomTextView) convertView.findViewById(R.id.loc_item_last_name);
    holder.attachBtn = (ImageView) convertView.findViewById(R.id.loc_item_attach_btn);
    holder.mapBtn = (RelativeLayout) convertView.findViewById(R.id.loc_item_map_btn);
    holder.mapBtn.setTag(Integer.valueOf(position));
    holder.mapBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SmartFragmentManager.getInstance().ReplaceToFragment(LocationSharingMapFragment.createMapFragmentFromNavigableToPoiShow
                (new Navigable(createFriendLocationViaFriendProfile(profile))));
      }
    });
    holder.navigateBtn = (RelativeLayout) convertView.findViewById(R.id.loc_item_navigate_btn);
    holder.navigateBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        SmartFragmentManager.getInstance().ReplaceToFragment(LocationSharingMapFragment.createFromToMapFragmentForNavigable
                (new Navigable(createFriendLocationViaFriendProfile(profile))));
      }
    });

    holder.firstName.setText(profile.firstName);
    holder.lastName.setText(profile.lasName);
    holder.locationSharingUnavailable = (CustomTextView) convertView.findViewById(R.id.loc_item_unavailable);
    Picasso.with(context).load(profile.iconUrl).placeholder(R.drawable.profile_small).into(holder.profileIcon);

    // The global state is read on every getView call, so a change shows only after the list is
    // redrawn, for example through updateData or notifyDataSetChanged.
    boolean locationSharingAvailable = Lookup.getInstance().lookup(LocationSharingControl.class).isEnabled() &&
            profile.sharesLocation();

    // INVISIBLE rather than GONE keeps the buttons' space, so a row keeps the same layout whether
    // or not sharing is available.
    holder.locationSharingUnavailable.setVisibility(locationSharingAvailable ? View.INVISIBLE :  View.VISIBLE);
    holder.mapBtn.setVisibility(locationSharingAvailable ? View.VISIBLE : View.INVISIBLE);
    holder.navigateBtn.setVisibility(locationSharingAvailable ? View.VISIBLE : View.INVISIBLE);

    return convertView;
  }

  private FriendLocation createFriendLocationViaFriendProfile(FriendProfile profile) {
    // Built on each tap, so it carries the location getLocation returns at the moment of the
    // click.
    return new FriendLocation(profile.id, profile.iconUrl, profile.firstName, profile.lasName,
            profile.getLocation());
  }

  @Override
  public long getItemId(int position) {
    FriendProfile profile = getItem(position);
    String id = profile.id;
    // The friend's string ID is parsed as a number, e.g. "1057" gives 1057; a non-numeric or null
    // ID makes Long.valueOf throw NumberFormatException and the row gets 0, so every such row
    // shares that ID.
    try {
      return Long.valueOf(id);
    }
    catch(NumberFormatException e){
      Log.e(TAG, e.getMessage() + " returning base id");
      return 0;
    }
  }

  /**
   * Replaces all items, then notifies so the list redraws with the new data.
   */
  public void updateData(List<FriendProfile> profiles){
    clear();
    addAll(profiles);
    notifyDataSetChanged();
  }

  private class ViewHolder {
    CircularImageView profileIcon;
    CustomTextView firstName;
    CustomTextView lastName;
    CustomTextView locationSharingUnavailable;
    ImageView attachBtn;
    RelativeLayout mapBtn;
    RelativeLayout navigateBtn;
  }
}

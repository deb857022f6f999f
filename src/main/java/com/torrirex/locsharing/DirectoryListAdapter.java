/*
 * Shows a list of directory profiles and narrows it by a text query. getView fills each row with
 * names, position and a Picasso-loaded icon. getFilter builds one AppFilter over a copy of the
 * list, and its results are copied back into the same list the adapter draws from. Every
 * notifyDataSetChanged, including the one after each filter pass, first hands that list to the
 * optional listener.
 */
package com.torrirex.locsharing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrirex.dual.R;
import com.torrirex.locsharing.model.Profile;
import com.torrirex.views.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DirectoryListAdapter extends ArrayAdapter<Profile> {

    private Context context;
    DirectoryAdapteListener listener;
    private Filter filter;
    /**
     * The same list object given to the superclass, so clear() empties it and rows are read
     * straight from it.
     */
    private List<Profile> profiles;


    public DirectoryListAdapter(Context context, int resource, List<Profile> items) {
        super(context, resource, items);
        this.context = context;
        this.profiles = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Profile profile = profiles.get(position);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.directory_list_item, null);
        }
        ViewHolder holder = new ViewHolder();
        holder.profileIcon = (CircularImageView) convertView.findViewById(R.id.dir_image);
        holder.firstName = (CustomTextView) convertView.findViewById(R.id.dir_first_name);
        holder.lastName = (CustomTextView) convertView.findViewById(R.id.dir_last_name);
        holder.position = (CustomTextView) convertView.findViewById(R.id.dir_position);
        holder.firstName.setText(profile.firstName + " ");
        holder.lastName.setText(profile.lasName);
        holder.position.setText(profile.position);
        // The placeholder shows until Picasso finishes, so a reused row does not keep the previous
        // profile's picture while loading.
        Picasso.with(context).load(profile.iconUrl).placeholder(R.drawable.profile_small).into(holder.profileIcon);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Built once, so its copy reflects the list at the first getFilter call; profiles added
        // later are never searched.
        if (filter == null)
            filter = new AppFilter<>(profiles);
        return filter;
    }

    @Override
    public void notifyDataSetChanged() {
        if (listener != null) {
            listener.notifyDataChanged(profiles);
        }
        super.notifyDataSetChanged();
    }

    public void setListener(DirectoryAdapteListener listener) {
        this.listener = listener;
    }

    private class ViewHolder {
        CircularImageView profileIcon;
        CustomTextView firstName;
        CustomTextView lastName;
        CustomTextView position;
    }

    private class AppFilter<T> extends Filter {

        /**
         * Filled in the constructor and kept apart from the displayed list, which publishResults
         * empties on every pass; filtering therefore always starts from the full set.
         */
        private ArrayList<T> sourceObjects;

        public AppFilter(List<T> objects) {
            sourceObjects = new ArrayList<T>();
            synchronized (this) {
                sourceObjects.addAll(objects);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence chars) {
            String filterSeq = chars.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // An empty query brings back the whole copy; e.g. typing "an" keeps only profiles
            // whose contains("an") is true, and deleting the text restores them all.
            if (filterSeq != null && filterSeq.length() > 0) {
                ArrayList<T> filter = new ArrayList<T>();

                for (T object : sourceObjects) {
                    Profile profile = (Profile) object;
                    // The lower-cased query is passed unchanged; how a profile matches is up to
                    // Profile.contains.
                    if (profile.contains(filterSeq))
                        filter.add(object);
                }
                result.count = filter.size();
                result.values = filter;
            } else {
                synchronized (this) {
                    result.values = sourceObjects;
                    result.count = sourceObjects.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResult) {
            // Elements are copied one at a time, so the displayed list never becomes the copy
            // itself and a later clear() cannot wipe the copy.
            ArrayList<T> filtered = (ArrayList<T>) filterResult.values;
            clear();
            for (int i = 0, l = filtered.size(); i < l; i++)
                profiles.add((Profile) filtered.get(i));
            // Calls the adapter's override, so the listener receives the filtered list.
            notifyDataSetChanged();
        }
    }

    public interface DirectoryAdapteListener {
        void notifyDataChanged(List<Profile> profiles);
    }
}

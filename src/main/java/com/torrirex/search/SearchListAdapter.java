/*
 * Shows a list of IPoi search results and narrows it by a text query. Each row shows the POI icon
 * and description and, for indoor POIs only, an upper-cased facility id with a floor label such as
 * "B7 - 1". Rows are recycled through a ViewHolder kept in the view tag. getFilter builds a filter
 * over a copy of the list taken at its first call. The filter matches the query against keywords
 * first and then the description, and its results are written back into the list that getItem
 * reads.
 */
package com.torrirex.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrirex.dual.R;
import com.torrirex.project.Campus;
import com.torrirex.project.ProjectConf;
import com.torrirex.utils.FacilityConf;
import com.torrirex.enums.LocationMode;
import com.pelrolin.nav.interfaces.IPoi;
import com.pelrolin.sdk.data.PelrolinDataProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchListAdapter extends ArrayAdapter<IPoi> {

    /**
     * Created lazily by getFilter and then kept, so every query runs against the same snapshot.
     */
    private Filter filter;
    Context context;
    List<IPoi> pois;
    SearchFragment parent = null;
    IPoi firstpoi;
    IPoi lastpoi;

    /**
     * Child views of one row, stored in the row's tag so that a recycled row skips the
     * findViewById lookups.
     */
    private class ViewHolder {

        ImageView poiIcon;
        ImageView mapIcon;
        TextView poiText;
        TextView poiFacility;
    }

    public SearchListAdapter(Context context, int textViewResourceId, List<IPoi> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.pois = objects;

    }

    public void setSearchFragment(SearchFragment parent) {
        this.parent = parent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        IPoi rowItem = getItem(position);
        Bitmap bmp;

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A row is inflated only when there is no recycled one. When the list holds exactly one
        // POI, the row gets the single-row background selector; an error setting it is printed and
        // the row is still used.
        if (convertView == null) {
            if (pois.size() == 1) {
                convertView = mInflater.inflate(R.layout.search_list_item, null);
                try {
                    convertView.setBackgroundResource(R.drawable.layout_bg_selector_single);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                convertView = mInflater.inflate(R.layout.search_list_item, null);
            }
            holder = new ViewHolder();

            holder.poiIcon = (ImageView) convertView.findViewById(R.id.poiIcon);
            holder.poiText = (TextView) convertView.findViewById(R.id.poiText);
            holder.poiFacility = (TextView) convertView.findViewById(R.id.poiFacility);
            holder.mapIcon = (ImageView) convertView.findViewById(R.id.mapIcon);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // Everything below runs for new and recycled rows alike, so each view is set on every call
        // and overwrites the previous row's content.
        bmp = rowItem.getIcon();
        holder.poiIcon.setImageBitmap(bmp);
        holder.poiText.setText(rowItem.getpoiDescription());
        // The reset must come first. An outdoor row hides the facility text with GONE, and without
        // the reset a recycled row would stay hidden or keep stale text when it is reused for an
        // indoor POI.
        setBaseStateForPoiFacilityView(holder);
        setFloorAndFacilityIdInViewIfPossible(rowItem, holder);
        holder.mapIcon.setImageResource(R.drawable.store_cell_indicator);

        return convertView;

    }

    @Override
    public IPoi getItem(int position) {
        // Reads pois directly, which is the list that publishResults refills.
        return pois.get(position);
    }

    @Override
    public Filter getFilter() {
        // The snapshot is taken on the first call only, so POIs put into pois afterwards are not
        // part of what later queries search.
        if (filter == null)
            filter = new poisAppFilter<IPoi>(pois);
        return filter;

    }

    private class poisAppFilter<T> extends Filter {

        private ArrayList<T> sourceObjects;

        /**
         * Copies the objects so that clearing the adapter's data in publishResults does not lose
         * the full set.
         */
        public poisAppFilter(List<T> objects) {
            sourceObjects = new ArrayList<T>();
            synchronized (this) {
                sourceObjects.addAll(objects);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence chars) {
            // The query is lowercased here, and each keyword string and description is lowercased
            // below, so matching ignores case; for example "caf" matches the description "Cafe
            // Bar".
            String filterSeq = chars.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (filterSeq != null && filterSeq.length() > 0) {
                ArrayList<T> filter = new ArrayList<T>();

                // A POI is added at most once, because the description is checked only when the
                // keywords miss.
                for (T object : sourceObjects) {
                    // the filtering itself:
                    IPoi poi = (IPoi) object;
                    String keywords = poi.getKeyWordsAsString();
                    keywords = keywords.toLowerCase();
                    if (keywords.contains(filterSeq)) {
                        filter.add(object);
                    } else if (poi.getpoiDescription().toLowerCase().contains(filterSeq)) {
                        filter.add(object);
                    }
                }
                result.count = filter.size();
                result.values = filter;
            } else {
                // add all objects
                synchronized (this) {
                    // An empty query publishes the whole snapshot itself, which restores the full
                    // list.
                    result.values = sourceObjects;
                    result.count = sourceObjects.size();
                }

            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence arg0, FilterResults result) {

            // result.values is an ArrayList here, either the new match list or the snapshot, so
            // the cast holds.
            ArrayList<T> sourceObjects = (ArrayList<T>) result.values;
            notifyDataSetChanged();
            // clear() empties the adapter's data, and then the matches are appended to pois one by
            // one. notifyDataSetInvalidated at the end makes the list rebind its rows.
            clear();

            for (int i = 0, l = sourceObjects.size(); i < l; i++) {
                pois.add((IPoi) sourceObjects.get(i));
            }
            notifyDataSetInvalidated();

        }
    }

    private void setBaseStateForPoiFacilityView(ViewHolder holder) {
        holder.poiFacility.setText("");
        holder.poiFacility.setVisibility(View.VISIBLE);
    }

    private void setFloorAndFacilityIdInViewIfPossible(IPoi poi, ViewHolder holder) {
        // The z coordinate is cast to int to give the floor number, which drops any fraction; for
        // example 2.7 gives floor 2.
        int floor = (int) poi.getZ();

        String floorTitle = PelrolinDataProvider.getFloorTitle(poi.getCampusID(), poi.getFacilityID(), floor);
        String facilityId = poi.getFacilityID();

        String floorAndFacility = facilityId.toUpperCase() + getFormatterFloor(floorTitle);

        String externalOrInsideFacility = poi.getPoiNavigationType();
        // The text built above is shown only for indoor POIs. For any other location type the view
        // is hidden with GONE, which is why getView resets it first.
        if (poi.getLocation().getLocationType() == LocationMode.INDOOR_MODE) {
            holder.poiFacility.setText(floorAndFacility);
        } else {
            holder.poiFacility.setVisibility(View.GONE);
        }
    }

    private String getFormatterFloor(String floorTitle) {
        StringBuilder builder = new StringBuilder();
        // A title of two or more characters loses its first character: "B1" gives " - 1" and "G12"
        // gives " - 12". A shorter title is kept whole, so "3" gives " - 3".
        if (floorTitle.length() >= 2) {
            builder.append(" - ");
            builder.append(floorTitle.substring(1, floorTitle.length()));
        } else {
            builder.append(" - ");
            builder.append(floorTitle);
        }
        return builder.toString();
    }

    /**
     * Looks up the floor title in the selected campus's facility configuration. It returns "" when
     * the navigation type is "external", no campus is selected, the facility id is null or
     * "unknown", the facility has no configuration, or the floor has no title.
     */
    private String getFloorText(IPoi poi) {
        if (poi.getPoiNavigationType().equals("external")) {
            return "";
        }
        Campus campus = ProjectConf.getInstance().getSelectedCampus();
        if (campus != null) {
            Map<String, FacilityConf> facilitiesConfigurationMap = campus.getFacilitiesConfMap();
            int floor = (int) poi.getZ();
            String facilityId = poi.getFacilityID();
            if (facilitiesIdIsInvalid(facilityId)) {
                return "";
            }
            FacilityConf facilityConf = facilitiesConfigurationMap.get(facilityId);
            if (facilityConf != null) {
                String title = facilityConf.getFloorTitle(floor);
                if (title != null) {
                    return title;
                }
            }
        }
        return "";
    }

    /**
     * Treats both null and the literal "unknown" as having no facility.
     */
    private boolean facilitiesIdIsInvalid(String facilityId) {
        return facilityId == null || facilityId.equals("unknown");
    }
}

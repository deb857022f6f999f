/*
 * Shows the user's saved visits, lets them add and delete visits, and opens a visit by title. The
 * visits are stored as JSON in my_visits.json in the project directory and read and written with
 * Gson. onCreate loads the stored list into myVisitsAdapter before onViewCreated attaches it to
 * the list. Each add or delete rewrites the whole file from the adapter's list. A list of common
 * visits is also built but hidden. Tapping a visit title replaces this screen with
 * MyVisitFragment, passing that title as its argument.
 */
package com.torrirex.menu;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import apputils.SmartFragmentManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrirex.MainActivity;
import com.torrirex.dual.Dialog;
import com.torrirex.dual.R;
import com.torrirex.dual.databinding.ItemVisitBinding;
import com.torrirex.utils.FileUtils;
import com.torrirex.utils.PropertyHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PlanMyVisitFragment extends BaseFragment {
    /**
     * Read and written only by getMyVisits and saveVisits, always under PropertyHolder's project
     * directory.
     */
    public static final String LOCAL_VISITS_FILENAME = "my_visits.json";

    /**
     * Written by saveVisits(null) when no file exists. Its single-quoted JSON is parsed by Gson's
     * lenient reader in getMyVisits. A visibility of 0 equals View.VISIBLE.
     */
    private static final String DEFAULT_MY_VISITS =
            "[{'title' : 'My Visit 1', 'visibility' : 0, 'pois': []}]";

    /**
     * Created in onCreate and shared by onViewCreated, the add dialog and the delete confirmation.
     */
    private VisitsAdapter myVisitsAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fragment_plan_my_visit, container, false);

        return root;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Assumes the host is MainActivity; another host would throw ClassCastException.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.enableTitlePadding(true);

        RecyclerView commonVisits = (RecyclerView) view.findViewById(R.id.common_visits);
        commonVisits.setLayoutManager(new LinearLayoutManager(getActivity()));
        final List<Visit> commonVisitsList = new ArrayList<>();
        commonVisitsList.add(new Visit("Tonsillectomy"));
        commonVisitsList.add(new Visit("Bronchoscopy"));
        commonVisitsList.add(new Visit("Colonoscopy"));
        commonVisits.setAdapter(new VisitsAdapter(commonVisitsList));
        // The common list gets an adapter but is kept out of view.
        commonVisits.setVisibility(View.GONE);

        RecyclerView myVisits = (RecyclerView) view.findViewById(R.id.my_visits);
        myVisits.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter already exists here because onCreate runs before onViewCreated.
        myVisits.setAdapter(myVisitsAdapter);

        view.findViewById(R.id.my_visits_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = Dialog.newInstance(
                        getString(R.string.new_visit),
                        getString(R.string.visit_message),
                        getString(R.string.save),
                        true);
                dialog.setListener(new Dialog.Listener() {

                    // Set when the entered title is a duplicate and checked on dismiss, so the
                    // warning opens after the input dialog closes. Each click creates a new
                    // listener, so the flag never carries over from an earlier dialog.
                    boolean contains;

                    @Override
                    public void onPositive(String value) {
                        // An empty title is ignored with no message.
                        if (value.isEmpty()) {
                            return;
                        }

                        Visit visit = new Visit(value, View.VISIBLE);
                        // contains relies on Visit.equals, so any visit with the same title counts
                        // as a duplicate (case-sensitive).
                        if (myVisitsAdapter.items.contains(visit)) {
                            contains = true;
                        } else {
                            myVisitsAdapter.add(visit);
                        }
                    }

                    @Override
                    public void onDismiss() {
                        if (contains) {
                            Dialog dialog = Dialog.newInstance(
                                    getString(R.string.warning),
                                    getString(R.string.vist_already_exists),
                                    getString(R.string.ok),
                                    false);
                            dialog.show(getFragmentManager(), "already_exists_visit");
                        }
                    }
                });
                dialog.show(getFragmentManager(), "new_visit");
            }
        });
    }

    /**
     * The visit is identified only by its title, passed under MyVisitFragment.VISIT_NAME.
     */
    private void openVisit(String visitName) {
        MyVisitFragment fragment = new MyVisitFragment();
        Bundle args = new Bundle();
        args.putString(MyVisitFragment.VISIT_NAME, visitName);
        fragment.setArguments(args);
        SmartFragmentManager.getInstance().ReplaceToFragment(fragment, SmartFragmentManager.SLIDE_LEFT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // neither resize nor pan the layout when the keyboard is shown
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // Creates the file with the default visit first if it is missing.
        List<Visit> myVisits = getMyVisits();
        myVisitsAdapter = new VisitsAdapter(myVisits);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides and disables the back action on this screen.
        MenuItem item = menu.findItem(R.id.action_back);
        item.setVisible(false).setEnabled(false);
    }

    /**
     * Serialized by Gson from its fields pois, title and visibility. Two visits are equal when
     * their titles match, and this is what the duplicate check and deletion use.
     */
    public static class Visit {

        List<Poi> pois;

        public String title;

        /**
         * User-added visits are stored with View.VISIBLE; the one-argument constructor gives GONE.
         */
        public int visibility = View.GONE;

        Visit(String title) {
            this(title, View.GONE);
        }

        Visit(String title, int visibility) {
            this.title = title;
            this.visibility = visibility;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Visit
                    && title.equals(((Visit) obj).title);
        }
    }

    public static class Poi {
        public String id;

        Poi(String id) {
            this.id = id;
        }
    }

    /**
     * If the file is missing, the default template is written first, so a first run yields the
     * single "My Visit 1".
     */
    public static List<Visit> getMyVisits() {
        File file = new File(PropertyHolder.getInstance().getProjectDir(), LOCAL_VISITS_FILENAME);

        if (!file.exists()) {
            saveVisits(null);
        }

        String json = FileUtils.getFileContent(file);
        Gson gson = new Gson();
        Type type = new TypeToken<List<Visit>>(){}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * A null list writes DEFAULT_MY_VISITS; any other list is serialized in full. Either way the
     * file is overwritten, and I/O errors are dropped, so a failed write goes unnoticed.
     */
    public static void saveVisits(List<Visit> visits) {
        File file = new File(PropertyHolder.getInstance().getProjectDir(), LOCAL_VISITS_FILENAME);

        FileOutputStream local = null;
        try {
            local = new FileOutputStream(file);
            String template = visits == null
                    ? DEFAULT_MY_VISITS
                    : new Gson().toJson(visits);
            // getBytes uses the platform default charset.
            local.write(template.getBytes());
            local.flush();
        } catch (IOException e) {
            // write failures are ignored
        } finally {
            try {
                if (local != null) local.close();
            } catch (IOException e1) {
                // close failures are ignored
            }
        }
    }

    /**
     * An inner class so its listeners can reach openVisit, getString, getFragmentManager and
     * myVisitsAdapter of the fragment.
     */
    class VisitsAdapter extends RecyclerView.Adapter<VisitsAdapter.Holder> {

        /**
         * The same list object returned by getMyVisits; add and delete change it directly and then
         * save it.
         */
        public List<Visit> items;

        VisitsAdapter(List<Visit> items) {
            this.items = items;
        }

        /**
         * Each title view carries its Visit in its tag, set in onBindViewHolder, so one listener
         * serves every row.
         */
        private View.OnClickListener onItemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVisit(((Visit) v.getTag()).title);
            }
        };

        /**
         * Asks for confirmation first. On confirmation it removes the visit and saves, and on
         * dismiss it refreshes the whole list.
         */
        private View.OnClickListener onDelete = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Visit visit = (Visit) v.getTag();
                Dialog dialog = Dialog.newInstance(
                        getString(R.string.delete_visit),
                        getString(R.string.delete_visit_message, visit.title),
                        getString(R.string.ok),
                        false);
                dialog.setListener(new Dialog.Listener() {

                    @Override
                    public void onPositive(String value) {
                        // remove uses equals, so it drops the first visit with that title.
                        items.remove(visit);
                        saveVisits(items);
                    }

                    @Override
                    public void onDismiss() {
                        myVisitsAdapter.notifyDataSetChanged();
                    }
                });
                dialog.show(getFragmentManager(), "delete_visit");
            }
        };

        @Override
        public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new Holder(ItemVisitBinding.inflate(LayoutInflater.from(getActivity()),
                    viewGroup, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Tags are reset on every bind because recycled holders may have shown a different
            // visit.
            holder.binding.setVisit(items.get(position));
            holder.binding.title.setOnClickListener(onItemClick);
            holder.binding.title.setTag(items.get(position));

            holder.binding.delete.setOnClickListener(onDelete);
            holder.binding.delete.setTag(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Saves the list before refreshing, so the file matches what is shown.
         */
        public void add(Visit item) {
            items.add(item);
            saveVisits(items);
            notifyDataSetChanged();
        }

        class Holder extends RecyclerView.ViewHolder {
            ItemVisitBinding binding;

            Holder(ItemVisitBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.planmyvisit);
    }
}

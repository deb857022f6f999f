/*
 * Shows one saved visit as a reorderable list of points of interest and lets the user add, remove,
 * reorder, rename or start it as a trip. onCreate loads all visits from a JSON file in the project
 * directory, picks the one titled by the VISIT_NAME argument and may append a POI passed under
 * NEW_POI_ID. onViewCreated wires the buttons and calls createList, which resolves the saved ids
 * through SearchDataHolder into the rows of the inner adapter. Edits made through the adapter
 * change both the displayed list and the visit's saved POI list, and are written back with
 * PlanMyVisitFragment.saveVisits.
 */
package com.torrirex.menu;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apputils.SmartFragmentManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrirex.MainActivity;
import com.torrirex.dual.Dialog;
import com.torrirex.dual.R;
import com.torrirex.interfaces.ItemTouchHelperAdapter;
import com.torrirex.interfaces.ItemTouchHelperViewHolder;
import com.torrirex.interfaces.OnStartDragListener;
import com.torrirex.locsharing.LocationSharingMapFragment;
import com.torrirex.menu.PlanMyVisitFragment.Poi;
import com.torrirex.menu.PlanMyVisitFragment.Visit;
import com.torrirex.search.FavoritesListTouchHelperCallback;
import com.torrirex.search.NewPoiDetailsFragment;
import com.torrirex.search.SearchDataHolder;
import com.torrirex.search.SearchFragment;
import com.torrirex.utils.FacilityContainer;
import com.torrirex.utils.FileUtils;
import com.torrirex.utils.PropertyHolder;
import com.pelrolin.nav.interfaces.IPoi;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyVisitFragment extends BaseFragment implements OnStartDragListener {

  public static final String VISIT_NAME = "VISIT_NAME";
  public static final String NEW_POI_ID = "NEW_POI_ID";

  private RecyclerView slist;
  private RelativeLayout startmytripbtn;
  private TextView clearallTV;
  private ItemTouchHelper mItemTouchHelper;
  /**
   * The adapter is given this same list object, so its removals and swaps change this list too.
   */
  private List<IPoi> myTripList = new ArrayList<>();
  private Visit visit;
  private boolean preventBackButtonHiding;
  /**
   * Every visit from the file; the whole list is saved after any change to the current visit.
   */
  private List<Visit> visits;

  /**
   * Clears the shared trip as well as this visit's POIs, then rebuilds the rows and dims both
   * buttons.
   */
  private View.OnClickListener cleartripListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {

      // Empties the shared trip and the visit, and saves the visit.
      SearchDataHolder.getInstance().clearMyTrip();
      if (visit != null) visit.pois.clear();
      PlanMyVisitFragment.saveVisits(visits);
      createList();

      startmytripbtn.setEnabled(false);
      startmytripbtn.setAlpha(0.5f);
      clearallTV.setEnabled(false);
      clearallTV.setAlpha(0.5f);
    }
  };
  private View.OnClickListener strtmytripListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Replaces the shared trip with the rows in their shown order, so unresolved ids are not
      // carried into it.
      if (myTripList != null) {

        SearchDataHolder.getInstance().getMytrip().clear();
        for (IPoi poi : myTripList) {
          SearchDataHolder.getInstance().addMyTrip(poi);
        }
      }
      // With a visit the map is opened with its title; without one, the plain trip map is used.
      if (visit != null) {
        SmartFragmentManager.getInstance().ReplaceToFragment(LocationSharingMapFragment.createMapFragmentForTripStateWithTable(visit.title), SmartFragmentManager.SLIDE_LEFT);
      } else {
        SmartFragmentManager.getInstance().ReplaceToFragment(LocationSharingMapFragment.createMapFragmentForTripState(), SmartFragmentManager.SLIDE_LEFT);
      }
    }
  };
  private View.OnClickListener addPoiToTripListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // A visit holds at most 8 POIs; at 8 a warning dialog is shown instead of opening the search
      // screen.
      if (visit.pois.size() < 8) {

        ((MainActivity) getActivity()).getToolbar().findViewById(R.id.toolbar_edit).setVisibility(View.GONE);
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        // The search screen gets the visit title so it can find which visit to add to.
        args.putString(VISIT_NAME, visit.title);
        fragment.setArguments(args);
        SmartFragmentManager.getInstance().ReplaceToFragment(fragment, SmartFragmentManager.SLIDE_LEFT);

      } else {
        Dialog.newInstance(getString(R.string.warning), getString(R.string.no_more_than_8), getString(R.string.ok), false).show(getFragmentManager(), "already_exists_visit");
      }
    }
  };

  /**
   * Builds a new adapter and a new ItemTouchHelper on each call, so onStartDrag always uses the
   * helper of the current list.
   */
  protected void createList() {
    // POI ids that SearchDataHolder cannot resolve are skipped, so myTripList can be shorter than
    // visit.pois. Without a visit the list is empty.
    myTripList.clear();

    for (PlanMyVisitFragment.Poi poi : visit != null ? visit.pois : Collections.<Poi>emptyList()) {
      IPoi iPoi = SearchDataHolder.getInstance().getPoiById(poi.id);
      if (iPoi != null) {
        myTripList.add(iPoi);
      }
    }
    PlanMyTripListAdapter adapter = new PlanMyTripListAdapter(getActivity(), myTripList);
    adapter.setPlanMyTripFragment(this);
    slist.setLayoutManager(new LinearLayoutManager(getActivity()));
    slist.setAdapter(adapter);
    // The callback passes drag moves to the adapter's onItemMove.
    ItemTouchHelper.Callback callback = new FavoritesListTouchHelperCallback(adapter);
    mItemTouchHelper = new ItemTouchHelper(callback);
    mItemTouchHelper.attachToRecyclerView(slist);
    // For example, 3 saved ids with 1 unresolved give 2 rows, so the start button is enabled.
    isStartMyTripBtnEnabled(myTripList.size());
  }

  /**
   * Also called by the adapter after a row is removed; at 0 rows the start button is disabled and
   * half transparent.
   */
  public void isStartMyTripBtnEnabled(int size) {
    if (size < 1) {

      startmytripbtn.setAlpha(0.5f);
      startmytripbtn.setEnabled(false);
    } else {
      startmytripbtn.setAlpha(1f);
      startmytripbtn.setEnabled(true);
    }

  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // A row click sets the flag before opening the POI details, so leaving for that screen keeps
    // the toolbar back button; the flag is then reset.
    if (!preventBackButtonHiding) {
      ((MainActivity) getActivity()).getToolbar().findViewById(R.id.toolbar_edit).setVisibility(View.GONE);
      ((MainActivity) getActivity()).showToolbarBackButton(false);
    } else {
      preventBackButtonHiding = false;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    ((MainActivity) getActivity()).showToolbarBackButton(true);
    ((MainActivity) getActivity()).enableTitlePadding(true);

    final File file = new File(PropertyHolder.getInstance().getProjectDir(), PlanMyVisitFragment.LOCAL_VISITS_FILENAME);
    // The file holds a JSON array of visits; it is parsed into Visit objects.
    visits = new Gson().fromJson(FileUtils.getFileContent(file), new TypeToken<List<Visit>>() {
    }.getType());
    // An empty file holds no visits.
    if (visits == null) {
      visits = new ArrayList<>();
    }
    String visitName = getArguments().getString(VISIT_NAME);
    // The visit of an earlier onCreate (Back shows this fragment again) may have been deleted since.
    this.visit = null;
    // The loop does not stop at a match, so with repeated titles the last visit found is used.
    for (Visit visit : visits) {

      if (visit.title.equals(visitName)) {
        this.visit = visit;
        // A visit read without a POI list gets an empty one, so later code can count and add
        // without null checks.
        if (visit.pois == null) {
          visit.pois = new ArrayList<>();
        }
      }
    }
    String id = getArguments().getString(NEW_POI_ID);
    // Taken once, so Back to this screen later does not add again a POI the user has removed.
    getArguments().remove(NEW_POI_ID);
    // A POI passed in under NEW_POI_ID is added only if its id is not already in the visit, and
    // the change is saved at once. Without a matching visit (it was deleted) there is nothing to add to.
    if (id != null && visit != null) {

      boolean found = false;
      for (Poi poi : visit.pois) {
        if (id.equals(poi.id)) {
          found = true;
          break;
        }
      }
      if (!found) {
        visit.pois.add(new Poi(id));
        PlanMyVisitFragment.saveVisits(visits);
      }
    }
    // Only a visit found can be renamed.
    ((MainActivity) getActivity()).getToolbar().findViewById(R.id.toolbar_edit).setVisibility(visit != null ? View.VISIBLE : View.GONE);
    ((MainActivity) getActivity()).getToolbar().findViewById(R.id.toolbar_edit).setOnClickListener(editListener);
  }

  /**
   * Renames the visit from a dialog; the new name is refused if any visit, this one included,
   * already has it.
   */
  private View.OnClickListener editListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Dialog dialog = Dialog.newInstance(getString(R.string.edit_name), getString(R.string.new_visit_message), getString(R.string.save), true);
      dialog.setListener(new Dialog.Listener() {

        // Set when the name was refused, so onDismiss can show the warning after the dialog
        // closes; each click makes a new listener, so it starts false.
        boolean contains;

        @Override
        public void onPositive(String name) {
          if (!name.isEmpty()) {
            // The visits are read again and the match is made on the current title; the fragment's
            // own visit is renamed too so both copies agree.
            List<Visit> visits = PlanMyVisitFragment.getMyVisits();
            for (Visit visit : visits) {
              if (visit.title.equals(MyVisitFragment.this.visit.title)) {
                boolean contains = false;
                for (Visit v : visits) {
                  if (v.title.equals(name)) {
                    contains = true;
                    break;
                  }
                }
                if (!contains) {
                  visit.title = name;
                  MyVisitFragment.this.visit.title = name;
                  // The argument too, so onCreate finds the visit when Back shows this screen again.
                  getArguments().putString(VISIT_NAME, name);

                  ((MainActivity) getActivity()).setActionBarTitle(name);
                  PlanMyVisitFragment.saveVisits(visits);
                } else {
                  // This sets the listener's field; the local flag above only decides this branch.
                  this.contains = true;
                }
                break;
              }
            }
          }
        }

        @Override
        public void onDismiss() {
          if (contains) {
            Dialog.newInstance(getString(R.string.warning), getString(R.string.vist_already_exists), getString(R.string.ok), false).show(getFragmentManager(), "already_exists_visit");
          }
        }
      });
      dialog.show(getFragmentManager(), "new_visit");

    }
  };

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    MenuItem item = menu.findItem(R.id.action_back);
    // The back item is hidden and disabled while this screen is shown.
    item.setVisible(false).setEnabled(false);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    item.getItemId();

    // Every item is reported as handled.
    return true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The window does not resize when the keyboard opens.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    View rootView = inflater.inflate(R.layout.fragment_plan_my_trip, container, false);

    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    ((MainActivity) getActivity()).enableTitlePadding(true);
    RelativeLayout plusBu = (RelativeLayout) view.findViewById(R.id.addanew);
    plusBu.setOnClickListener(addPoiToTripListener);
    // The add button is hidden at 8 POIs, or when no visit has the VISIT_NAME title.
    if (visit == null || visit.pois.size() == 8) {
      plusBu.setVisibility(View.GONE);
    }
    slist = (RecyclerView) (view.findViewById(R.id.planMyTrip));
    startmytripbtn = ((RelativeLayout) view.findViewById(R.id.mapmytripimageButton));
    clearallTV = ((TextView) view.findViewById(R.id.clearalltextView));
    clearallTV.setOnClickListener(cleartripListener);
    startmytripbtn.setOnClickListener(strtmytripListener);
    // Runs after the views are found, since createList uses slist and startmytripbtn.
    createList();
  }

  /**
   * Displays the resolved POIs and keeps visit.pois in step on remove and move; parent must be set
   * before a row is removed or clicked.
   */
  class PlanMyTripListAdapter extends RecyclerView.Adapter<PlanMyTripListAdapter.Holder> implements ItemTouchHelperAdapter {

    MyVisitFragment parent = null;

    private List<IPoi> pois;
    private Context context;

    PlanMyTripListAdapter(Context context, List<IPoi> pois) {
      this.context = context;
      this.pois = pois;

    }

    void setPlanMyTripFragment(MyVisitFragment parent) {
      this.parent = parent;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Inflated without a parent view.
      return new Holder(View.inflate(context, R.layout.planmytrip_list_item, null));
    }

    private View.OnClickListener removefromlistListerner = new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // The X button's parent is the row view, and its layout position in the RecyclerView is
        // the row's index; the saved list is reached through savedIndex.
        View itemView = (View) v.getParent();
        int pos = ((RecyclerView) itemView.getParent()).getChildLayoutPosition(itemView);

        final IPoi poi = pois.get(pos);
        // savedIndex reads the row's POI from pois, so it must run before that POI is removed from
        // pois below.
        visit.pois.remove(savedIndex(pos));
        PlanMyVisitFragment.saveVisits(visits);
        pois.remove(poi);
        notifyDataSetChanged();
        SearchDataHolder.getInstance().saveMyTrip();
        parent.isStartMyTripBtnEnabled(pois.size());
        // Detaching and reattaching reruns onViewCreated, so the add button shows again, for
        // example when 8 POIs drop to 7.
        refresFragment();

      }
    };

    class Holder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
      ImageView poiIcon;
      TextView poiText;
      TextView floorText;
      ImageButton poiXImg;

      Holder(View itemView) {
        super(itemView);
        poiIcon = (ImageView) itemView.findViewById(R.id.planmytrippoiIcon);
        poiText = (TextView) itemView.findViewById(R.id.planmytrippoiText);
        floorText = (TextView) itemView.findViewById(R.id.planmytripfloorText);
        poiXImg = (ImageButton) itemView.findViewById(R.id.planmytripgrayximageButton);

      }

      @Override
      public void onItemSelected() {
        itemView.setBackgroundColor(Color.LTGRAY);
      }

      @Override
      public void onItemClear() {
        itemView.setBackgroundColor(Color.WHITE);
        // A move only swaps in memory; the new order is saved when the dragged row is released.
        PlanMyVisitFragment.saveVisits(visits);
      }
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
      final IPoi poi = pois.get(position);
      // A single row gets its own background.
      if (pois.size() == 1) {
        try {
          holder.itemView.setBackgroundResource(R.drawable.layout_bg_selector_single);
        } catch (Exception e) {

        }
      }
      holder.itemView.setTag(holder);
      Bitmap icon = poi.getIcon();
      holder.poiIcon.setImageBitmap(icon);
      holder.poiText.setText(poi.getpoiDescription());
      // The z value is cut to an int and used as the floor key of the selected facility.
      int floor = (int) poi.getZ();
      String floorTitle = FacilityContainer.getInstance().getSelected().getFloorTitle(floor);
      holder.floorText.setText(floorTitle);
      holder.poiXImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.grey_x));
      holder.poiXImg.setOnClickListener(removefromlistListerner);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ((MainActivity) parent.getActivity()).getToolbar().findViewById(R.id.toolbar_edit).setVisibility(View.GONE);
          // Tells onDestroy to keep the back button for the details screen.
          preventBackButtonHiding = true;
          SearchDataHolder.getInstance().setSelectedPoi(poi);
          NewPoiDetailsFragment newPoiDetailsFragment = new NewPoiDetailsFragment();
          SmartFragmentManager.getInstance().ReplaceToFragment(newPoiDetailsFragment, SmartFragmentManager.SLIDE_LEFT);
        }
      });
    }

    /**
     * Recreates the fragment's view by detaching and attaching it in one transaction.
     */
    public void refresFragment() {
      FragmentManager fragmentManager = parent.getFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      fragmentTransaction.detach(parent);
      fragmentTransaction.attach(parent);
      fragmentTransaction.commit();
    }

    @Override
    public int getItemCount() {
      return pois.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
      // The saved visit list and the displayed list are swapped together so their order stays the
      // same; the saved entries are those of the two rows.
      Collections.swap(visit.pois, savedIndex(fromPosition), savedIndex(toPosition));
      Collections.swap(pois, fromPosition, toPosition);
      notifyItemMoved(fromPosition, toPosition);
      return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    /**
     * The index in visit.pois of the row's POI. Rows skip ids that could not be resolved, so a row
     * position is not an index into the saved list.
     */
    private int savedIndex(int position) {
      String id = pois.get(position).getPoiID();
      // Returns the first saved entry with the row's id, or -1 if there is none.
      for (int i = 0; i < visit.pois.size(); i++) {
        if (id.equals(visit.pois.get(i).id)) {
          return i;
        }
      }
      return -1;
    }
  }

  @Override
  public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
    mItemTouchHelper.startDrag(viewHolder);
  }

  @Override
  protected String getTitle() {
    // Null when no visit matched the VISIT_NAME argument.
    return visit != null ? visit.title : null;
  }
}

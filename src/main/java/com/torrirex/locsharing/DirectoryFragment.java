/*
 * Lists profiles from a DirectoryLoader, filters them as the user types into the search box, and
 * opens AddFriendFragment for a tapped profile. onViewCreated wires the list and the search field
 * and starts loader 0. onLoadFinished builds the adapter, whose listener hides the list when no
 * profile matches. The text watcher feeds the filter only once the adapter exists, so typing
 * before the load finishes only toggles the search icon.
 */
package com.torrirex.locsharing;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import apputils.Lookup;
import apputils.SmartFragmentManager;

import com.torrirex.MainActivity;
import com.torrirex.dual.R;
import com.torrirex.locsharing.model.DirectoryLoader;
import com.torrirex.locsharing.model.Profile;
import com.torrirex.menu.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class DirectoryFragment extends BaseFragment {

    private ListView listView;

    private EditText editText;
    /**
     * Null until the first successful load; the text watcher checks for null before filtering.
     */
    DirectoryListAdapter adapter;

    private ImageView searchImage;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        ((MainActivity)getActivity()).enableTitlePadding(true);
        ((MainActivity)getActivity()).showToolbarBackButton(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_directory, container, false);

            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            listView = (ListView) view.findViewById(R.id.directory_list);
            listView.setOnItemClickListener(itemClickListener);
            searchImage = (ImageView)view.findViewById(R.id.dir_search_icon);

            editText = (EditText)view.findViewById(R.id.dir_search_edit);
            editText.addTextChangedListener(textWatcher);

            LoaderCallBack cb = new LoaderCallBack();
            // initLoader reuses an existing loader with id 0, so a recreated view gets the earlier
            // result delivered again instead of starting a new load.
            getLoaderManager().initLoader(0, null, cb);
        }

    @Override
    public void onDestroy() {
        // Hides the soft keyboard when the fragment is destroyed, since the search box may have
        // opened it.
        super.onDestroy();
        ((MainActivity)getActivity()).hideSoftKeyboard();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long clickedItemId) {
            // Items come from the adapter built in onLoadFinished, so each is a Profile. Its id
            // goes to AddFriendFragment.createFor, which throws if the id is null.
            Profile profile = (Profile) adapterView.getItemAtPosition(i);
            SmartFragmentManager.getInstance().ReplaceToFragment(AddFriendFragment.createFor(profile.id));
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The search icon shows only while the field is empty: "" gives VISIBLE, "a" gives
            // GONE.
            searchImage.setVisibility( (editText.getText().toString().isEmpty()) ? View.VISIBLE : View.GONE);
            if(adapter!=null)
                adapter.getFilter().filter(editable);
        }
    };

    public class LoaderCallBack implements LoaderManager.LoaderCallbacks<Object> {

            @Override
            public Loader<Object> onCreateLoader(int id, Bundle args) {
                return new DirectoryLoader(getActivity());
            }

            @Override
            public void onLoadFinished(Loader<Object> loader, Object data) {
                // The result is either an Exception, which is handed to the ExceptionHandler, or
                // the ArrayList of profiles cast below.
                if(data instanceof Exception) {
                    Lookup.getInstance().lookup(ExceptionHandler.class).handleUserAwareException( (Exception)data );
                }
                else
                {
                    // Every delivered result builds a fresh adapter and replaces the old one on
                    // the list view.
                    adapter = new DirectoryListAdapter(getActivity(), R.layout.directory_list_item, (ArrayList<Profile>)data);
                    adapter.setListener(new DirectoryListAdapter.DirectoryAdapteListener() {
                        @Override
                        public void notifyDataChanged(List<Profile> visibleList) {
                            // Receives the list left after filtering. When no profile matches, the
                            // whole list view is hidden, and it reappears as soon as the count is
                            // above zero.
                            listView.setVisibility(visibleList.size()>0? View.VISIBLE: View.GONE);
                        }
                    });

                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void onLoaderReset(Loader<Object> loader) {

            }
        }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the action_back menu item for this screen.
        menu.findItem(R.id.action_back).setVisible(false).setEnabled(false);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.directory);
    }
}

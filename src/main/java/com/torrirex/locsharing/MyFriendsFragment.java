/*
 * Shows the user's friends in a ListView filled by a FriendsLoader each time reloadFriendsList is
 * called. Tapping a row opens a FriendFragment for that friend's id.
 */
package com.torrirex.locsharing;

import android.app.Fragment;
import android.app.LoaderManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import apputils.Lookup;
import apputils.SmartFragmentManager;

import com.torrirex.dual.R;
import com.torrirex.locsharing.model.AbsentLoginException;
import com.torrirex.locsharing.model.FriendProfile;
import com.torrirex.locsharing.model.FriendsLoader;
import com.torrirex.locsharing.model.Profile;
import com.torrirex.menu.MyTripMenuObj;

import java.util.List;

public class MyFriendsFragment extends Fragment {
    private ListView myFriendList;
    private final FriendsLoaderCallBack friendsLoaderCallBack = new FriendsLoaderCallBack();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_friends, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        myFriendList = (ListView) view.findViewById(R.id.loc_sharing_my_friends_list);
        myFriendList.setOnItemClickListener(itemClickListener);
    }

    /**
     * The only place a load starts, so the list stays empty until a caller invokes this.
     * Restarting the loader forces a fresh load on every call.
     */
    public void reloadFriendsList() {
        getLoaderManager().restartLoader(0, null,friendsLoaderCallBack);
    }

    class FriendsLoaderCallBack implements LoaderManager.LoaderCallbacks<Object> {

        @Override
        public android.content.Loader<Object> onCreateLoader(int id, Bundle args) {
            return new FriendsLoader(getActivity());
        }

        @Override
        public void onLoadFinished(android.content.Loader<Object> loader, Object data) {
            // A failure (no login, network) is shown; any other result is the List<FriendProfile>.
            if(data instanceof Exception) {
                Lookup.getInstance().lookup(ExceptionHandler.class).
                        handleUserAwareException((Exception)data);
                return;
            }
            // Requires onViewCreated to have set myFriendList before the result arrives.
            List<FriendProfile> friends = (List<FriendProfile>)data;
            setDataOnListAdapter(friends);
            // With three or more rows, MyTripMenuObj.ListUtil sets the list height from its
            // children with a count of 3; with fewer rows the height is left as it is.
            if((myFriendList.getAdapter().getCount()) >= 3)
            MyTripMenuObj.ListUtil.setListViewHeightBasedOnChildren(myFriendList,3);
        }

        @Override
        public void onLoaderReset(android.content.Loader<Object> loader) {

        }
    }

    /**
     * Builds the adapter on the first load and calls updateData on the existing adapter for later
     * loads.
     */
    private void setDataOnListAdapter(List<FriendProfile> friendProfileList) {
        LocationSharingFriendsListAdapter adapter =
                (LocationSharingFriendsListAdapter)myFriendList.getAdapter();
        if(adapter == null) {
            adapter = new LocationSharingFriendsListAdapter(getActivity(),
                    R.layout.loc_shar_friends_list_item, friendProfileList);
            myFriendList.setAdapter(adapter);
        } else {
            adapter.updateData(friendProfileList);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Casts the row item to Profile and uses its id to build the FriendFragment that
            // replaces this screen.
            Profile profile = (Profile)parent.getItemAtPosition(position);
           SmartFragmentManager.getInstance().ReplaceToFragment(FriendFragment.createFor(profile.id));
        }
    };
}

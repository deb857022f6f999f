/*
 * Talks to the app server with GET requests built from the configured server name plus query
 * strings, reads each whole response as text and parses the JSON into Profile or FriendProfile
 * objects. Credentials come from the location-sharing settings and the user id from the project
 * settings. loadOwnProfile stores the returned id there, and getUserID later reads it back for the
 * friend and directory requests. uploadProfile extends the profile JSON with project, campus and
 * credentials and sends it URL-encoded in the query string. Network failures surface as
 * IOException. Parse failures become IOException, except in loadOwnProfile, which throws
 * UserNotRegisteredException.
 */
package com.torrirex.locsharing.model;

import android.content.Context;

import apputils.Lookup;

import com.torrirex.locsharing.ExceptionHandler;
import com.torrirex.settings.applicationsettings.ApplicationSettings;
import com.torrirex.settings.applicationsettings.LocationSharingSettingsForProject;
import com.torrirex.settings.applicationsettings.ProjectSettings;
import com.torrirex.utils.PropertyHolder;
import com.pelrolin.sdk.data.PelrolinDataProvider;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
    /**
     * Sentinel id: loadProfile given this value fetches the signed-in user's own profile with the
     * stored credentials instead of fetching by id.
     */
    public static final String MY_PROFILE_FLAG = "my_profile_id";
    /**
     * These four keys are added to the profile JSON by uploadProfile.
     */
    private static final String LOGIN = "login";
    private static final String PASSWORD = "pass";
    private static final String PROJECT_ID = "projectId";
    private static final String CAMPUS_ID = "campusId";

    /**
     * Each base URL is built once per Backend from the server name, and every call appends its own
     * parameters.
     */
    private String ownProfileUrl = PropertyHolder.getInstance().getServerName() + "apps_res?req=13&login=";
    private String profileUrl = PropertyHolder.getInstance().getServerName() + "apps_res?req=23&id=";
    private String allUsersUrl = PropertyHolder.getInstance().getServerName() + "apps_res?req=24&pid=";
    private String uploadProfileUrl = PropertyHolder.getInstance().getServerName() + "apps_res?req=12&data=";
    private String addToFriend = PropertyHolder.getInstance().getServerName() + "apps_res?req=17&";
    private String allFriendList  = PropertyHolder.getInstance().getServerName() + "apps_res?req=20&";
    private String removeFromFriendsUrl = PropertyHolder.getInstance().getServerName() + "apps_res?req=18&";
    private ProjectSettings projectSettings;
    private LocationSharingSettingsForProject locationSharingSettings;
    private CampusProvider campusProvider;

    public Backend(Context context) {
        projectSettings = Lookup.getInstance().lookup(ApplicationSettings.class).getProjectSettings(context);
        locationSharingSettings = LocationSharingSettingsForProject.getReference(context);

        campusProvider = new CampusProvider();
    }

    private String getUserLogin() throws AbsentLoginException {
        return locationSharingSettings.getSignedInUserLogin();
    }

    private String getUserPassword() throws AbsentLoginException {
        return locationSharingSettings.getSignedInUserPassword();
    }

    /**
     * Stores the id of the profile returned by the own-profile request; getUserID reads the same
     * setting.
     */
    private void saveUserID(String id) {
        projectSettings.setCurrentUserId(id);
    }

    private String getUserID() throws AbsentLoginException {
        return projectSettings.getCurrentUserId();
    }

    private String getProjectId() {
        PropertyHolder propHolder = PropertyHolder.getInstance();
        return propHolder.getProjectId();
    }

    // credentials go into the query string, so they are URL-encoded
    private static String encode(String value) throws IOException {
        return URLEncoder.encode(String.valueOf(value), "utf-8");
    }

    /**
     * profileID must be non-null because equals is called on it. Other ids are appended unencoded.
     * A JSON parse error goes to the ExceptionHandler, and null is returned if the handler
     * returns.
     */
    Profile loadProfile(String profileID) throws IOException, AbsentLoginException, UserNotRegisteredException {
        if(profileID.equals(MY_PROFILE_FLAG)) {
            return loadOwnProfile(getUserLogin(), getUserPassword());
        }
        String response = getStringFromServer(new URL(profileUrl + profileID));
        try {
            JSONObject jsonObject = new JSONObject(response);
            return new Profile(jsonObject);
        } catch (JSONException e){
            Lookup.getInstance().lookup(ExceptionHandler.class).handleImpossibleException(e);
        }
        return null;
    }

    /**
     * Expects an object with a "friends" array and turns each element into a FriendProfile. An
     * empty array gives an empty list; malformed JSON or a missing key becomes an IOException with
     * the cause attached.
     */
    ArrayList<FriendProfile> loadMyFriends() throws IOException, AbsentLoginException{
        String allFriendsWeb = allFriendList+"id="+ getUserID();

        URL url = new URL(allFriendsWeb);
        String response = getStringFromServer(url);

        ArrayList<FriendProfile> usersList = new ArrayList<FriendProfile>();
        JSONObject all;
        try {
            all = new JSONObject(response);
            JSONArray jsonArray = all.getJSONArray("friends");
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject profileObject = jsonArray.getJSONObject(i);
                FriendProfile profile = new FriendProfile(profileObject);
                usersList.add(profile);
            }
        } catch (JSONException e) {
            throw new IOException("Can't parse server response: ", e);
        }

        return usersList;
    }

    /**
     * Uses only the first element of "profiles". Any JSON problem, including an empty or missing
     * array, becomes UserNotRegisteredException carrying the raw response text.
     */
    Profile loadOwnProfile(String login, String password) throws IOException, AbsentLoginException, UserNotRegisteredException {

        // URLEncoder turns a login such as "a b" into "a+b". The project id is appended without
        // encoding.
        String webAddr = ownProfileUrl + encode(login) + "&pass=" + encode(password) + "&pid=" + getProjectId();
        URL matutoURL = new URL(webAddr);
        String response = getStringFromServer(matutoURL);
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("profiles");
            JSONObject profileObject = jsonArray.getJSONObject(0);
            Profile profile = new Profile(profileObject);

            // The id is saved before location sharing starts, and both steps happen only after the
            // response has parsed.
            saveUserID(profile.id);
            LocationSharingControl locationSharingControl = Lookup.getInstance().lookup(LocationSharingControl.class);
            locationSharingControl.startSharingMyLocation();
            return profile;
        } catch (JSONException e){
            throw new UserNotRegisteredException("server response: " + response, e);
        }
    }

    /**
     * Sends project id, campus id and own user id. The campus lookup throws IllegalStateException
     * if the campus has changed since this Backend first read it.
     */
    ArrayList<Profile> loadAllUsers() throws IOException, AbsentLoginException{
        String usersRequest = allUsersUrl+getProjectId()+"&cid="+ campusProvider.getCampusId()+"&id="+ getUserID();

        URL url = new URL(usersRequest);
        String response = getStringFromServer(url);

        ArrayList<Profile> usersList = new ArrayList<Profile>();
        JSONObject all;
        try {
            all = new JSONObject(response);
            JSONArray jsonArray = all.getJSONArray("profiles");
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject profileObject = jsonArray.getJSONObject(i);
                Profile profile = new Profile(profileObject);
                usersList.add(profile);
            }
        } catch (JSONException e) {
            throw new IOException("Can't parse server response: ", e);
        }

        return usersList;
    }

    /**
     * Returns the raw response text without checking it. The friend's id is appended unencoded.
     */
    public String addToFriend(String profileID) throws IOException, AbsentLoginException {
        String addRequest = addToFriend+"login="+ encode(getUserLogin()) + "&pass="+ encode(getUserPassword()) +"&id="+profileID;

        URL url = new URL(addRequest);
        String response = getStringFromServer(url);
        return response;
    }

    public String testLoadProfileFromServer() throws IOException {
        URL url = new URL(ownProfileUrl + "ddsfa&pass=adfsa");
        String response = getStringFromServer(url);
        return response;
    }

    /**
     * Same request shape as addToFriend, sent to the remove base URL.
     */
    public String removeFromFriends(String profileID) throws IOException, AbsentLoginException {
        String addRequest = removeFromFriendsUrl+"login="+ encode(getUserLogin()) + "&pass="+ encode(getUserPassword()) +"&id="+profileID;

        URL url = new URL(addRequest);
        String response = getStringFromServer(url);
        return response;
    }

    /**
     * getResponseCode sends the request. For error statuses HttpURLConnection.getInputStream
     * throws, so those surface as IOException. The stream is closed and the connection
     * disconnected even when reading fails.
     */
    private String getStringFromServer(URL url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        try {
            urlConnection.setRequestMethod("GET");
            urlConnection.getResponseCode();

            InputStream is = new BufferedInputStream(urlConnection.getInputStream());
            try {
                String response = convertStreamToString(is);
                return response;
            } finally {
                is.close();
            }
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * The server's response is ignored, so only transport failures are reported. A missing login
     * escapes as an unchecked RuntimeException instead of the declared IOException.
     */
    public void uploadProfile(Profile profile) throws IOException {
        try {
            String login = getUserLogin();
            String password = getUserPassword();
            JSONObject json = profile.getJSON();
            try {
                json.put(PROJECT_ID, getProjectId());
                json.put(CAMPUS_ID, campusProvider.getCampusId());
                json.put(LOGIN, login);
                json.put(PASSWORD, password);
            } catch (JSONException e) {
                new RuntimeException("should not happen");
            }

            // The whole JSON becomes a single query value; for example {"a":1} is sent as
            // %7B%22a%22%3A1%7D.
            String encodedString = URLEncoder.encode(json.toString(), "utf-8");
            String webAddr = uploadProfileUrl + encodedString;

            URL url = new URL(webAddr);
            getStringFromServer(url);
        } catch (AbsentLoginException e) {
            throw new RuntimeException("Can't upload profile without login", e);
        }
    }

    /**
     * Parses a built-in sample of six profiles the same way loadAllUsers parses a server response,
     * without any network access.
     */
    public List<Profile> getTestUsers() {
        String testMainUsersResponce = "{\n" +
                "  \"projectId\": \"health_care_demo\",\n" +
                "  \"campusId\": \"ach\",\n" +
                "  \"profiles\":   [\n" +
                "        {\n" +
                "      \"id\": 169,\n" +
                "      \"icon_url\": \"asdasd\",\n" +
                "      \"first_name\": \"type \",\n" +
                "      \"last_name\": \"no \",\n" +
                "      \"position\": \"time\",\n" +
                "      \"department\": \"time \",\n" +
                "      \"work_area\": \"waz \",\n" +
                "      \"email\": \"test.user@mail.example\",\n" +
                "      \"phone\": \"5656\"\n" +
                "    },\n" +
                "        {\n" +
                "      \"id\": 218,\n" +
                "      \"icon_url\": \"https://developer.backend.example/middle/ios/res/silhouette.png\",\n" +
                "      \"first_name\": \"last\",\n" +
                "      \"last_name\": \"position\",\n" +
                "      \"position\": \"depart\",\n" +
                "      \"department\": \"work\",\n" +
                "      \"work_area\": \"work\",\n" +
                "      \"email\": \"email\",\n" +
                "      \"phone\": \"4562387\"\n" +
                "    },\n" +
                "        {\n" +
                "      \"id\": 219,\n" +
                "      \"icon_url\": \"https://developer.backend.example/middle/ios/res/silhouette.png\",\n" +
                "      \"first_name\": \"Alex\",\n" +
                "      \"last_name\": \"Doe\",\n" +
                "      \"position\": \"developer\",\n" +
                "      \"department\": \"acme\",\n" +
                "      \"work_area\": \"1111\",\n" +
                "      \"email\": \"alex.doe@mail.example\",\n" +
                "      \"phone\": \"33333\"\n" +
                "    },\n" +
                "        {\n" +
                "      \"id\": 220,\n" +
                "      \"icon_url\": \"https://developer.backend.example/middle/ios/res/silhouette.png\",\n" +
                "      \"first_name\": \"hjjff\",\n" +
                "      \"last_name\": \"ryujb\",\n" +
                "      \"position\": \"vngrsc\",\n" +
                "      \"department\": \"c jkg\",\n" +
                "      \"work_area\": \"c jkg\",\n" +
                "      \"email\": \"ghfk\",\n" +
                "      \"phone\": \"566\"\n" +
                "    },\n" +
                "        {\n" +
                "      \"id\": 222,\n" +
                "      \"icon_url\": \"https://developer.backend.example/middle/ios/res/silhouette.png\",\n" +
                "      \"first_name\": \"\u00c3\u0083\u00c2\u0090\u00c3\u0082\u00c2\u00bb\",\n" +
                "      \"last_name\": \"\u00c3\u0083\u00c2\u0090\u00c3\u0082\u00c2\u00be\u00c3\u0083\u00c2\u0090\u00c3\u0082\u00c2\u00bb\u00c3\u0083\u00c2\u0090\u00c3\u0082\u00c2\u00be\",\n" +
                "      \"position\": \"\u00c3\u0083\u00c2\u0090\u00c3\u0082\u00c2\u00be\u00c3\u0083\u00c2\u0090\u00c3\u0082\u00c2\u00bb\u00c3\u0083\u00c2\u0090\u00c3\u0082\u00c2\u00be\",\n" +
                "      \"department\": \"\u00c3\u0083\u00c2\u0090\u00c3\u0082\u00c2\u00be\u00c3\u0083\u00c2\u0090\u00c3\u0082\u00c2\u00bb\u00c3\u0083\u00c2\u0090\u00c3\u0082\u00c2\u00be\",\n" +
                "      \"work_area\": \"\u00c3\u0083\u00c2\u0090\u00c3\u0082\u00c2\u00be\u00c3\u0083\u00c2\u0090\u00c3\u0082\u00c2\u00bb\u00c3\u0083\u00c2\u0090\u00c3\u0082\u00c2\u00be\",\n" +
                "      \"email\": \"\u00c3\u0083\u00c2\u0090\u00c3\u0082\u00c2\u00bd\u00c3\u0083\u00c2\u0090\u00c3\u0082\u00c2\u00b8\u00c3\u0083\u00c2\u0090\u00c3\u0082\u00c2\u00bb\",\n" +
                "      \"phone\": \"258\"\n" +
                "    },\n" +
                "        {\n" +
                "      \"id\": 226,\n" +
                "      \"icon_url\": \"https://developer.backend.example/middle/ios/res/silhouette.png\",\n" +
                "      \"first_name\": \"longname\",\n" +
                "      \"last_name\": \"position\",\n" +
                "      \"position\": \"depart\",\n" +
                "      \"department\": \"work\",\n" +
                "      \"work_area\": \"work\",\n" +
                "      \"email\": \"mail\",\n" +
                "      \"phone\": \"764642\"\n" +
                "    }\n" +
                "  ]\n" +
                "}\n";
        ArrayList<Profile> usersList = new ArrayList<Profile>();
        JSONObject all;
        try {
            all = new JSONObject(testMainUsersResponce);
            JSONArray jsonArray = all.getJSONArray("profiles");
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject profileObject = jsonArray.getJSONObject(i);
                Profile profile = new Profile(profileObject);
                usersList.add(profile);
            }
        } catch (JSONException e) {
            new IOException("Can't parse server response: ", e);
        }

        return usersList;
    }

    /**
     * Reads line by line and appends "\n" after each line, so non-empty output always ends in a
     * newline and "\r\n" line endings become "\n". InputStreamReader uses the platform default
     * charset, which is UTF-8 on Android.
     */
    private static String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        return sb.toString();
    }

    /**
     * Caches the campus id on first use and compares it with the current campus on every later
     * call, so one Backend serves only one campus. A null campus id is not cached and is fetched
     * again next time.
     */
    private static class CampusProvider {
        private String campusID;

        private String getCampusId() {
            if (campusID == null) {
                campusID = PelrolinDataProvider.getCampusId();
            } else if (!campusID.equals(PelrolinDataProvider.getCampusId())) {
                throw new IllegalStateException("Not ready to be used with different campuses");
            }
            return campusID;
        }
    }
}

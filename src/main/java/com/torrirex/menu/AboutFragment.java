/*
 * Builds the About screen from data held by the HomeActionContainer singleton: the about text with
 * line breaks added, and a logo bitmap. An image button opens a web page fragment through
 * SmartFragmentManager. onCreateView reads the "menuBtnPressed" argument into a field, and
 * onPrepareOptionsMenu later uses it to hide the back action. getTitle returns a fixed string
 * resource, which the BaseFragment resume logic pushes to the action bar.
 */
package com.torrirex.menu;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import apputils.SmartFragmentManager;

import com.torrirex.MainActivity;
import com.torrirex.dual.R;
import com.torrirex.homescreen.HomeActionContainer;
import com.torrirex.search.PoiWebsiteFragment;
import com.torrirex.views.CustomTextView;

public class AboutFragment extends BaseFragment {
    RelativeLayout aboutscreenbackcolor;

    ImageView aboutlogo;
    CustomTextView about;

    ImageView aboutPelrolin;
    View rootView;
    /**
     * True when the fragment was opened with "menuBtnPressed" set; stays false when there are no
     * arguments or the key is absent, since getBoolean then returns false.
     */
    private boolean menuBtnpressed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_about_englewood,
                container, false);
        Bundle args = this.getArguments();
        if (args != null) {
            this.menuBtnpressed = args.getBoolean("menuBtnPressed");
        }
        ((MainActivity) getActivity()).enableTitlePadding(true);
        setHasOptionsMenu(true);
        // createlayouts must run before creatlisteners, because the listener is attached to
        // aboutPelrolin, which only createlayouts looks up; reversing the calls would dereference
        // a null field.
        createlayouts();
        creatlisteners();
        return rootView;
    }

    private void creatlisteners() {
        aboutPelrolin.setOnClickListener(aboutspreo);
    }

    private void createlayouts() {
        aboutscreenbackcolor = (RelativeLayout)
                rootView.findViewById(R.id.aboutscreenbackcolorRL);
        about = (CustomTextView)
                rootView.findViewById(R.id.aboutfreetextView1);
        String abouttxt = HomeActionContainer.getInstance().getAbouttext();
        // replaceAll treats its first argument as a regex, so every occurrence is changed: "About
        // Acme. Visit us" becomes "About \n\nACME. \n\nVisit us", with each match starting a new
        // paragraph and "Acme" upper-cased.
        abouttxt = abouttxt.replaceAll("Acme", "\n\nACME").replaceAll("Visit", "\n\nVisit");
        HomeActionContainer.getInstance().getAboutphonetxt();
        HomeActionContainer.getInstance().getAboutaddresstxt();
        about.setText(abouttxt);
        aboutPelrolin = (ImageView)
                rootView.findViewById(R.id.aboutPelrolinButton1);
        aboutlogo = (ImageView)
                rootView.findViewById(R.id.aboutlogoimageView1);
        // The logo is read straight from the container's public field rather than through a
        // getter.
        Bitmap logoBitmap = HomeActionContainer.getInstance().aboutlogo;
        aboutlogo.setImageBitmap(logoBitmap);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The back action is only hidden and disabled when the flag is true; otherwise it is left
        // as the menu defines it.
        MenuItem action_back = menu.findItem(R.id.action_back);
        if (menuBtnpressed) {
            action_back.setVisible(false).setEnabled(false);
        }
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.aboutFirstTitle);
    }

    /**
     * Opens the web fragment, passing the page address under the "url" key, and replaces the
     * current fragment with a slide-left transition.
     */
    private View.OnClickListener aboutspreo = new View.OnClickListener() {
        public void onClick(View v) {
            PoiWebsiteFragment webfrag = new PoiWebsiteFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", "https://acme.example/");
            webfrag.setArguments(bundle);
            SmartFragmentManager.getInstance().ReplaceToFragment(webfrag, SmartFragmentManager.SLIDE_LEFT);
        }
    };


}

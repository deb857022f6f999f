/*
 * Contact screen with phone, mail and web rows plus four social network icons. The phone row opens
 * the dialer with the digits from the shown number, and the mail row opens a send chooser
 * addressed to the shown e-mail. The web row and the icons call MainActivity.selectSocialNetwork
 * with an index: facebook 0, twitter 1, instagram 2, youtube 3, web 4. The "menuBtnPressed"
 * argument, read in onCreateView, later decides in onPrepareOptionsMenu whether the back action is
 * hidden and whether title padding is enabled.
 */
package com.torrirex.menu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrirex.MainActivity;
import com.torrirex.dual.R;
import com.torrirex.views.CustomTextView;

public class ContactFragment extends BaseFragment {
	private RelativeLayout mailBtn,phoneBtn,webBtn;
	private CustomTextView phoneTv,webtv,mailtv;
	private ImageView facebookBtn,instagramBtn,twitterBtn,youtubeBtn;
	private View rootView;
	private boolean menuBtnpressed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Declaring an options menu makes the framework call onPrepareOptionsMenu for this
		// fragment.
		this.setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_contact, container, false);
		Bundle args = this.getArguments();
		if (args != null) {
			this.menuBtnpressed = args.getBoolean("menuBtnPressed");
		}
		facebookBtn = (ImageView)rootView.findViewById(R.id.cont_facebook_btn);
		twitterBtn = (ImageView)rootView.findViewById(R.id.cont_twitter_btn);
		instagramBtn = (ImageView)rootView.findViewById(R.id.cont_instagram_btn);
		youtubeBtn = (ImageView)rootView.findViewById(R.id.cont_youtube_btn);
		phoneBtn = (RelativeLayout)rootView.findViewById(R.id.contactfr_phone);
		mailBtn = (RelativeLayout)rootView.findViewById(R.id.contactfr_mail);
		webBtn = (RelativeLayout)rootView.findViewById(R.id.contactfr_web);
		phoneTv = (CustomTextView)rootView.findViewById(R.id.contact_phone_tv);
		mailtv = (CustomTextView)rootView.findViewById(R.id.contact_mail_tv);
		webtv = (CustomTextView)rootView.findViewById(R.id.contact_web_tv);
		
		phoneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				 // The character class keeps digits, '+' and a literal '|', and removes everything
				 // else. For example, "+1 (800) 123-4567" becomes "+18001234567". ACTION_DIAL only
				 // prefills the dialer and does not place the call.
				 intent.setData(Uri.parse("tel:"+phoneTv.getText().toString().replaceAll("[^0-9|\\+]", "")));
				 startActivity(intent);
				
			}
		});
		mailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(Intent.ACTION_SEND);
				    intent.setType("text/plain");
				    // EXTRA_EMAIL takes an array of recipients; here it holds the single address
				    // shown on screen.
				    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mailtv.getText().toString() });
				    // The chooser is created with an empty title.
				    startActivity(Intent.createChooser(intent, ""));
				
			}
		});
		webBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).selectSocialNetwork(4,false);
				
			}
		});
		facebookBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//Social network
				((MainActivity)getActivity()).selectSocialNetwork(0,false);
				
			}
		});
		twitterBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//Social network
				((MainActivity)getActivity()).selectSocialNetwork(1,false);
				
			}
		});
		instagramBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//Social network
				((MainActivity)getActivity()).selectSocialNetwork(2,false);
				
			}
		});
		youtubeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//Social network
				((MainActivity)getActivity()).selectSocialNetwork(3,false);
				
			}
		});
		return rootView;
	}
	
	@Override
public void onPrepareOptionsMenu(Menu menu) {
MenuItem action_back = menu.findItem(R.id.action_back);
if (menuBtnpressed) {
		action_back.setVisible(false).setEnabled(false);
		((MainActivity)this.getActivity()).enableTitlePadding(true);
	} else {
		((MainActivity)this.getActivity()).enableTitlePadding(false);
	}
}

	@Override
	protected String getTitle() {
		return getActivity().getString(R.string.contact);
	}

}

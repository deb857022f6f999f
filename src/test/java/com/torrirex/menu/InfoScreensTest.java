/*
 * Runs the about, contact and offers screens under Robolectric. Each screen is reached with
 * drawer(n) and checked through its views, the fragment that replaces it, the intents the activity
 * starts, or the URL its WebView loaded. Banner favourites are read back through a fresh
 * BannersHolder, so the check shows they outlive the old holder instance.
 */
package com.torrirex.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.torrirex.campaign.BannersHolder;
import com.torrirex.dual.R;
import com.torrirex.homescreen.HomeActionContainer;
import com.torrirex.search.PoiWebsiteFragment;
import com.torrirex.settings.SettingsTestBase;
import com.torrirex.utils.PropertyHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class InfoScreensTest extends SettingsTestBase {

	@Test
	public void aboutShowsTextLogoAndVendorSite() {
		// The container is set up with the activity first, because the logo assert below compares
		// the shown bitmap by identity with its aboutlogo field.
		HomeActionContainer.getInstance().init(act);
		drawer(10);
		assertTrue(current() instanceof AboutFragment);
		assertFalse(((TextView) view(R.id.aboutfreetextView1)).getText().toString().isEmpty());
		assertSame(HomeActionContainer.getInstance().aboutlogo,
				((BitmapDrawable) ((ImageView) view(R.id.aboutlogoimageView1)).getDrawable()).getBitmap());
		click(R.id.aboutPelrolinButton1);
		assertTrue(current() instanceof PoiWebsiteFragment);
		assertEquals("https://acme.example/", current().getArguments().getString("url"));
	}

	/**
	 * Reads the URL last loaded into the WebView with id webView on the current screen, as
	 * recorded by its Robolectric shadow.
	 */
	private String loaded() {
		return shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl();
	}

	@Test
	public void contactDialsMailsAndOpensPages() {
		drawer(11);
		String phone = ((TextView) view(R.id.contact_phone_tv)).getText().toString();
		click(R.id.contactfr_phone);
		Intent dial = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The expected number keeps only digits, '|' and '+' from the shown text, so "+44 (20)
		// 7946" becomes tel:+44207946.
		assertEquals("tel:" + phone.replaceAll("[^0-9|\\+]", ""), dial.getDataString());
		click(R.id.contactfr_mail);
		// The mail row starts a chooser-style intent, so the SEND intent is taken from its
		// EXTRA_INTENT, and its first EXTRA_EMAIL address must equal the shown address.
		Intent send = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(((TextView) view(R.id.contact_mail_tv)).getText().toString(), send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		int[] rows = {R.id.contactfr_web, R.id.cont_facebook_btn, R.id.cont_twitter_btn, R.id.cont_instagram_btn, R.id.cont_youtube_btn};
		String[] pages = {"web", "facebook", "twitter", "instagram", "youtube"};
		for (int i = 0; i < rows.length; i++) {
			// The contact screen is opened again on each pass, because each click replaces it with
			// a WebFragment.
			drawer(11);
			click(rows[i]);
			assertTrue(current() instanceof WebFragment);
			assertEquals(PropertyHolder.getInstance().getServerName() + "pages/" + pages[i] + ".html", loaded());
		}
		// The error goes to the client of the last loaded page, and its description must come up
		// as the latest toast.
		shadowOf((WebView) view(R.id.webView)).getWebViewClient().onReceivedError((WebView) view(R.id.webView), -2, "page failed", loaded());
		assertEquals("page failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offersAndFavouriteOffers() {
		// Dropping the holder first makes the offers screen build a new one rather than reuse one
		// from another test.
		BannersHolder.releaseInstance();
		drawer(7);
		assertTrue(current() instanceof OffersFragment);
		ListView list = (ListView) view(R.id.bannersListView);
		assertEquals(2, list.getCount());
		assertTrue(new File(PropertyHolder.getInstance().getFacilityDir(), "banners/coffee_deal.png").length() > 0);
		// A row view for position 0 is built straight from the adapter, and clicking its check
		// marks that banner as a favourite.
		list.getAdapter().getView(0, null, list).findViewById(R.id.bannerCheck).performClick();
		// A new holder must read the favourite back. The favourites tab then shows only that
		// banner, and the all tab shows both again.
		BannersHolder.releaseInstance();
		assertEquals("coffee_deal", BannersHolder.getInstance().getFavoritesBanners().get(0).getId());
		click(R.id.favoritesBanners);
		assertEquals(1, ((ListView) view(R.id.bannersListView)).getCount());
		click(R.id.allBanners);
		assertEquals(2, ((ListView) view(R.id.bannersListView)).getCount());
	}
}

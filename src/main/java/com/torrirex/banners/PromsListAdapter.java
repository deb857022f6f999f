/*
 * Binds banner rows showing an image, text and a favorite checkbox, reusing row views through
 * ViewHolder. Each getView reloads the favorites list from BannersHolder, ticks the checkbox from
 * it, and sets a click listener that adds or removes the banner. The image is read from a file
 * under the facility folder on every bind.
 */
package com.torrirex.banners;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrirex.campaign.BannerObject;
import com.torrirex.campaign.BannersHolder;
import com.torrirex.dual.R;
import com.torrirex.utils.PropertyHolder;

import java.io.File;
import java.util.List;

/**
 * Items are com.torrirex.campaign.BannerObject, not the BannerObject in this package.
 */
public class PromsListAdapter extends ArrayAdapter<BannerObject> {

	Context context;
	/**
	 * The field is refreshed on every getView, so a click listener checks membership against the
	 * list loaded by the most recent bind, not the one from its own row's bind.
	 */
	List<BannerObject> favbans;
	public PromsListAdapter(Context context, int resourceId,
			List<BannerObject> items) {
		super(context, resourceId, items);
		this.context = context;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView bannerText;
		CheckBox favCheck;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final BannerObject banner = getItem(position);
		favbans = BannersHolder.getInstance().getFavoritesBanners();
		
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.promoslist_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.bannerimage);
			holder.bannerText = (TextView) convertView.findViewById(R.id.bannertext);
			holder.favCheck = (CheckBox) convertView.findViewById(R.id.bannerCheck);
			
			
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// bound on every call so a recycled row toggles its current banner
		holder.favCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (favbans.contains(banner)) {
					BannersHolder.getInstance().removeFavorite(banner);
				} else {
					BannersHolder.getInstance().addFavorite(banner);
				}
			}
		});
		// The image path is facility folder / banners / file name. A file that cannot be decoded
		// gives a null bitmap, which clears the row's image.
		File dir = PropertyHolder.getInstance().getFacilityDir();
		File imdir = new File(dir, "banners");
		File prev = new File(imdir, banner.getFileName());

		Bitmap bmap = BitmapFactory.decodeFile(prev.getAbsolutePath());
		holder.imageView.setImageBitmap(bmap);
		holder.bannerText.setText(banner.getBannerText());
		
		// setChecked does not fire the OnClickListener, so restoring the tick here does not toggle
		// the favorite.
		holder.favCheck.setChecked(favbans.contains(banner));
		
		return convertView;

	}
}

/*
 * Downloads profile images with Picasso, crops each to a 60 dp circle and hands the result to
 * subclass callbacks. The URL constructor starts one download at once and reports it through
 * onIconIsReady; the map constructor only stores friend keys and URLs, and loadIcons must then be
 * called to start one download per entry, each reported through onFriendIconIsReady. A failed
 * download is replaced by the bundled profile_small drawable, so every finished request yields a
 * bitmap. The stop methods cancel pending requests for the single target or for every friend
 * target.
 */
package com.torrirex.locsharing.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

import com.torrirex.dual.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FriendsIconProvider {

    /**
     * Picasso keeps only weak references to its Target objects, so the targets are held in these
     * fields until their callbacks run; in map mode this field ends up holding the last target
     * created.
     */
    private Target target;
    private Context context;
    private Map<Object,String> friendsLocation;
    private List<Target> targetList;
    /**
     * Counts completed friend icons across both success and failure callbacks; it starts at 0 and
     * only increases.
     */
    private int currentPosition = 0;


    public abstract void onIconIsReady(Bitmap bitmap);

    public abstract void onFriendIconIsReady(Object friendMarker, Bitmap bitmap,boolean moreMarkersToLoad);

    public FriendsIconProvider(String imageUrl, Context context) {
        this.context = context;
        // Context is assigned first because the rounding step reads display metrics from it.
        loadIcon(imageUrl, context);
    }

    public FriendsIconProvider(Map<Object,String> friendsLocation, Context context){
        this.context = context;
        this.friendsLocation = friendsLocation;
    }

    public void loadIcons(){
        targetList = new ArrayList<>();
        for (Map.Entry<Object, String> entry : friendsLocation.entrySet()){
            final Object key = entry.getKey();
            String value = entry.getValue();
            target = new Target() {
                // Captures this entry's key so the callback reports the friend it was created for,
                // whatever order the downloads finish in.
                Object profile = key;
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    Bitmap roundedBitmap = getRoundedBitmap(bitmap);
                    // The flag depends on how many downloads have already finished, not on which
                    // entry this is. With three entries, the first two to complete see positions 0
                    // and 1 and report true; the third sees 2, which equals size minus one, and
                    // reports false.
                    if(currentPosition != friendsLocation.size()-1){
                        onFriendIconIsReady(profile, roundedBitmap,true);
                        currentPosition++;
                    }
                    else {
                        onFriendIconIsReady(profile, roundedBitmap,false);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable drawable) {
                    Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.profile_small);
                    Bitmap roundedBitmap = getRoundedBitmap(bm);

                    if(currentPosition != friendsLocation.size()-1){
                        onFriendIconIsReady(profile, roundedBitmap,true);
                        currentPosition++;
                    }
                    else{
                        onFriendIconIsReady(profile, roundedBitmap,false);
                    }

                }

                @Override
                public void onPrepareLoad(Drawable drawable) {

                }
            };
            targetList.add(target);
            // Requests start inside the loop, so callbacks for early entries may run before later
            // entries are queued.
            Picasso.with(context).load(value).into(target);
        }
    }

    private void loadIcon(String imageUrl, final Context context) {

        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Bitmap roundedBitmap = getRoundedBitmap(bitmap);
                onIconIsReady(roundedBitmap);
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.profile_small);
                Bitmap roundedBitmap = getRoundedBitmap(bm);
                onIconIsReady(roundedBitmap);
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }
        };
        Picasso.with(context).load(imageUrl).into(target);
    }

    /**
     * The source is first scaled to a 60 dp square, then an opaque circle is drawn on a
     * transparent bitmap of that size; drawing the source with SRC_IN keeps its pixels only where
     * the circle is. At 480 dpi the square is 180 px and the circle is centred at (90, 90) with
     * radius 90.
     */
    private Bitmap getRoundedBitmap(Bitmap sourceBitmap)
    {
        final int avatarIconSize = 60;
        Bitmap newSourceBitmap = resizeBitmap(sourceBitmap,avatarIconSize,avatarIconSize);

        Bitmap circleBitmap = Bitmap.createBitmap(newSourceBitmap.getWidth(), newSourceBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas c = new Canvas(circleBitmap);
        final int srcBottom = newSourceBitmap.getHeight();
        final int srcRight = newSourceBitmap.getWidth();

        final Rect src = new Rect(0,0,srcRight,srcBottom);

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent so the area outside the circle stays see-through.
        c.drawARGB(0, 0, 0, 0);
        // draw the circle used as mask
        paint.setColor(0xff424242);
        c.drawCircle(newSourceBitmap.getWidth()/2,
                newSourceBitmap.getHeight()/2,
                newSourceBitmap.getWidth()/2,
                paint);
        // draw the bitmap clipped to the circle
        paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        c.drawBitmap(newSourceBitmap,src, src,paint);
        return circleBitmap;
    }

    private Bitmap resizeBitmap(Bitmap sourceBitmap, int width, int height) {
        // Width and height are scaled independently, so a non-square source is stretched to the
        // square rather than cropped.
        return Bitmap.createScaledBitmap(sourceBitmap, Math.round(convertDpToPixel(width,context)), Math.round(convertDpToPixel(height,context)), true);
    }

    private static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // DENSITY_DEFAULT is 160, so 60 dp at densityDpi 240 gives 60 × 1.5 = 90 px.
        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    public void stopLoadingIcon() {
        // Only the target currently in the field is cancelled, which after loadIcons is just the
        // last friend request; stopLoadingFriendsIcons cancels all of them.
        if(target!= null) {
            Picasso.with(context).cancelRequest(target);
        }
    }

    public void stopLoadingFriendsIcons() {
        Log.d(getClass().getCanonicalName(), "stopLoading on FriendsIconProvider");
        // Does nothing when loadIcons has never run, since targetList is still null.
        if (targetList != null) {
            for(Target target : targetList) {
                Picasso.with(context).cancelRequest(target);
            }
        }
    }

}

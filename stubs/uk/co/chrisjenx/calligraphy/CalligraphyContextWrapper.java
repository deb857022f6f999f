package uk.co.chrisjenx.calligraphy;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the Calligraphy library's context wrapper: the text views its layout inflater makes
 * get the font their fontPath attribute names, or the configured default font, from assets.
 */
public class CalligraphyContextWrapper extends ContextWrapper {

    private LayoutInflater inflater;

    private CalligraphyContextWrapper(Context base) {
        super(base);
    }

    public static Context wrap(Context base) {
        return new CalligraphyContextWrapper(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (!LAYOUT_INFLATER_SERVICE.equals(name)) {
            return super.getSystemService(name);
        }
        if (inflater == null) {
            inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
            inflater.setFactory2(new Factory());
        }
        return inflater;
    }

    private class Factory implements LayoutInflater.Factory2 {
        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            return onCreateView(name, context, attrs);
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            try {
                View view = inflater.createView(name, name.indexOf('.') < 0 ? "android.widget." : null, attrs);
                if (view instanceof TextView) {
                    CalligraphyConfig config = CalligraphyConfig.get();
                    String path = config.fontPath;
                    if (config.attrId != 0) {
                        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{config.attrId});
                        path = a.getString(0) != null ? a.getString(0) : path;
                        a.recycle();
                    }
                    // This stub creates a new Typeface from assets for every text view it
                    // inflates, whereas the Calligraphy library caches loaded typefaces by path
                    // and reuses them.
                    if (path != null) {
                        ((TextView) view).setTypeface(Typeface.createFromAsset(getAssets(), path));
                    }
                }
                return view;
            } catch (Exception e) {
                return null;
            }
        }
    }
}

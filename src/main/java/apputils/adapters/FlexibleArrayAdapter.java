package apputils.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * An {@link ArrayAdapter} which lets subclasses choose the text shown for each item
 * (via {@link #getTextForItem(Object)}) and supports custom themes
 * (via {@link #setDropDownViewTheme(Resources.Theme)}) for the dropdown layout resources.
 *
 * @param <T> The type of object.
 */
public class FlexibleArrayAdapter<T> extends ArrayAdapter<T> {
    private int mFieldId = 0;
    private int mResource, mDropDownResource;
    private LayoutInflater mInflater, mDropDownInflater;


    public FlexibleArrayAdapter(Context context, int resource) {
        super(context, resource);
        init(resource, 0);
    }

    public FlexibleArrayAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        init(resource, textViewResourceId);
    }

    public FlexibleArrayAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
        init(resource, 0);
    }

    public FlexibleArrayAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
        super(context, resource, textViewResourceId, objects);
        init(resource, textViewResourceId);
    }

    public FlexibleArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        init(resource, 0);
    }

    public FlexibleArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
        init(resource, textViewResourceId);
    }

    /**
     * Called by every constructor. The drop-down layout starts as the item layout until
     * setDropDownViewResource changes it. A text view id of 0 means the whole layout root is the
     * TextView.
     */
    private void init(int resource, int textViewId) {
        mInflater = LayoutInflater.from(getContext());
        mDropDownResource = mResource = resource;
        mFieldId = textViewId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(mInflater, position, convertView, parent, mResource);
    }

    /**
     * Used for both item and drop-down views. A recycled convertView is reused as is, so it must
     * come from the same layout resource. The TextView lookup runs again on every call.
     */
    private View createViewFromResource(LayoutInflater inflater, int position, View convertView,
                                        ViewGroup parent, int resource) {
        final View view;
        final TextView text;

        if (convertView == null)
            view = inflater.inflate(resource, parent, false);
        else
            view = convertView;

        try {
            if (mFieldId == 0) //  If no custom field is assigned, assume the whole resource is a TextView
                text = (TextView) view;
            else {
                //  Otherwise, find the TextView field within the layout
                text = (TextView) view.findViewById(mFieldId);
                // A layout that lacks the given id fails at once, and the message names the
                // missing resource.
                if (text == null)
                    throw new RuntimeException("Failed to find view with ID " + getContext().getResources().getResourceName(mFieldId) + " in item layout");
            }
        } catch (ClassCastException e) {
            // A root or field that is not a TextView surfaces as IllegalStateException, with the
            // cast error kept as its cause.
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }

        final T item = getItem(position);
        // CharSequence items are set directly, which keeps any styling spans. getTextForItem is
        // only consulted for other types.
        if (item instanceof CharSequence)
            text.setText((CharSequence) item);
        else
            text.setText(getTextForItem(item));
        return view;
    }

    /**
     * <p>Sets the Resources.Theme to use for the drop-down views.</p>
     * <p>If the provided Theme is the same as the one used for the context
     * (see {@link Context#getTheme()}) then normal inflation will be used.</p>
     * @param theme The theme for the drop-down views, or null to use the default inflater.
     */
    @Override
    public void setDropDownViewTheme(Resources.Theme theme) {
        // Null clears the override, so getDropDownView falls back to the item inflater. A theme
        // identical to the inflater context's theme reuses that inflater instead of wrapping the
        // context again.
        if (theme == null)
            mDropDownInflater = null;
        else if (theme == mInflater.getContext().getTheme())
            mDropDownInflater = mInflater;
        else {
            Context wrappedContext = new ContextThemeWrapper(getContext(), theme);
            mDropDownInflater = LayoutInflater.from(wrappedContext);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDropDownViewResource(int resource) {
        this.mDropDownResource = resource;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = mDropDownInflater == null ? mInflater : mDropDownInflater;
        return createViewFromResource(inflater, position, convertView, parent, mDropDownResource);
    }


    /**
     * Provides a textual representation for an item. By default, {@link Object#toString()} is used.
     * @param item The item for which the text should be retrieved.
     * @return A {@link String} representing the text used to display the item.
     */
    protected String getTextForItem(T item) {
        // Subclasses override this to change labels without touching layout or view recycling.
        return item.toString();
    }
}

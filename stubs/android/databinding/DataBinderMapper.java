package android.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the data-binding runtime's DataBinderMapper: maps a layout id (and its root tag) to
 * the generated binding class that holds that layout's views.
 */
public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int id);

    /** Mappers of the libraries this module depends on, asked when this one does not know a layout. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}

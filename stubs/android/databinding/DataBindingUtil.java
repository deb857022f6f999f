package android.databinding;

import android.view.View;

/**
 * Stand-in for the data-binding runtime's DataBindingUtil: binds an inflated layout through the
 * app's generated mapper (com.torrirex.dual.DataBinderMapperImpl), then through its dependencies.
 */
public class DataBindingUtil {

    private static final DataBinderMapper sMapper = new com.torrirex.dual.DataBinderMapperImpl();

    /** No default component is set, as in an app that never calls setDefaultComponent. */
    public static DataBindingComponent getDefaultComponent() {
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        ViewDataBinding binding = sMapper.getDataBinder(bindingComponent, root, layoutId);
        for (DataBinderMapper dependency : sMapper.collectDependencies()) {
            if (binding == null) {
                binding = dependency.getDataBinder(bindingComponent, root, layoutId);
            }
        }
        return (T) binding;
    }
}

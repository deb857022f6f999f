/*
 * Binds the item_visit views to a Visit. The constructor builds a four-slot view array, casts the
 * slots into the fields, and schedules a full rebind. setVisit stores the visit, sets a dirty bit,
 * notifies observers and requests a rebind. executeBindings then takes and clears the dirty flags
 * under the object's lock and reads visibility and title from the visit. It applies visibility to
 * the delete icon and the title to the title view. mDirtyFlags is the only state shared between
 * setters and the binding pass, and every access to it synchronizes on this.
 */
package com.torrirex.dual.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.torrirex.dual.R;

public class ItemVisitBindingImpl extends ItemVisitBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // delete_cont is located through this id table and stored at slot 3, the slot the private
        // constructor casts to RelativeLayout.
        sViewsWithIds.put(R.id.delete_cont, 3);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ItemVisitBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the array size, and slots 0 to 3 are cast below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemVisitBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.RelativeLayout) bindings[3]
            , (com.torrirex.views.CustomTextView) bindings[1]
            );
        this.delete.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // Because invalidateAll sets bit 0x2, the first binding pass writes to the views even if
        // setVisit is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1 is accepted; any other id changes nothing and returns false.
        if (1 == variableId) {
            setVisit((com.torrirex.menu.PlanMyVisitFragment.Visit) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVisit(@Nullable com.torrirex.menu.PlanMyVisitFragment.Visit Visit) {
        this.mVisit = Visit;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        // The rebind is only requested here, so several setVisit calls before the next pass result
        // in a single executeBindings.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the field count passed up is 0), so there is never
        // a field change to handle.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing the flags together under the lock ensures that a setVisit
            // during this pass sets a new bit and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // With a null visit the defaults apply: visibility 0, which is View.VISIBLE, and a null
        // title.
        int visitVisibility = 0;
        java.lang.String visitTitle = null;
        com.torrirex.menu.PlanMyVisitFragment.Visit Visit = mVisit;

        // For example, flags of 0x1 after setVisit or 0x2 after invalidateAll each give a nonzero
        // result against 0x3, so the values are read in either case.
        if ((dirtyFlags & 0x3L) != 0) {



                if (Visit != null) {
                    // read Visit.visibility
                    visitVisibility = Visit.visibility;
                    // read Visit.title
                    visitTitle = Visit.title;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.delete.setVisibility(visitVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.title, visitTitle);
        }
    }
    // bit 0x1: visit changed, bit 0x2: full rebind requested
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

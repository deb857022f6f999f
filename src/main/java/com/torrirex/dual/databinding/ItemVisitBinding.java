/*
 * Binds the item_visit layout: it exposes the delete icon, its container and the title view as
 * fields, holds the bound Visit, and provides static factories that either inflate the layout or
 * attach to a view already inflated from it. Each factory without a component passes
 * DataBindingUtil's default component on to its component-taking overload. That overload calls
 * ViewDataBinding's inflateInternal or bind with R.layout.item_visit. A concrete subclass supplies
 * setVisit and the code that applies the Visit to the views.
 */
package com.torrirex.dual.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrirex.dual.R;
import com.torrirex.menu.PlanMyVisitFragment;
import com.torrirex.views.CustomTextView;

public abstract class ItemVisitBinding extends ViewDataBinding {
  @NonNull
  public final ImageView delete;

  @NonNull
  public final RelativeLayout deleteCont;

  @NonNull
  public final CustomTextView title;

  /**
   * Only getVisit reads this field, and the subclass's setVisit writes it, so it is null until a
   * visit is set.
   */
  @Bindable
  protected PlanMyVisitFragment.Visit mVisit;

  /**
   * The subclass finds the views and passes them in; the three arguments prefixed with an
   * underscore go unchanged to ViewDataBinding.
   */
  protected ItemVisitBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView delete, RelativeLayout deleteCont, CustomTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.delete = delete;
    this.deleteCont = deleteCont;
    this.title = title;
  }

  public abstract void setVisit(@Nullable PlanMyVisitFragment.Visit visit);

  @Nullable
  public PlanMyVisitFragment.Visit getVisit() {
    return mVisit;
  }

  @NonNull
  public static ItemVisitBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemVisitBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root still supplies layout parameters, but the inflated view is not
    // added to it.
    return ViewDataBinding.<ItemVisitBinding>inflateInternal(inflater, R.layout.item_visit, root, attachToRoot, component);
  }

  @NonNull
  public static ItemVisitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemVisitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root and false mean the inflated view has no parent, so the caller must add it to a
    // view hierarchy.
    return ViewDataBinding.<ItemVisitBinding>inflateInternal(inflater, R.layout.item_visit, null, false, component);
  }

  public static ItemVisitBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemVisitBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from item_visit, because the layout id passed here decides which binding
    // is built before the cast.
    return (ItemVisitBinding)bind(component, view, R.layout.item_visit);
  }
}

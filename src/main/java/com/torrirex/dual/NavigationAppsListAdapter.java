/*
 * Shows ResolveInfo entries as rows, each displaying the app label loaded from the package
 * manager. Rows are recycled through a ViewHolder stored in the view's tag. getItem and getCount
 * read the list passed to the constructor directly.
 */
package com.torrirex.dual;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.torrirex.views.CustomTextView;

import java.util.List;

public class NavigationAppsListAdapter extends ArrayAdapter<ResolveInfo> {

    Context context;
    /**
     * The same list given to the superclass. getItem and getCount index this reference rather than
     * going through ArrayAdapter's own storage.
     */
    List<ResolveInfo> resInfos;


    private class ViewHolder {
        CustomTextView appName;
    }

    public NavigationAppsListAdapter(Context ctx, int resource, List<ResolveInfo> infos) {
        super(ctx, resource, infos);
        context = ctx;
        resInfos = infos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResolveInfo resInfo = getItem(position);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        // A new row is inflated without a parent and its holder is stored in the tag. A recycled
        // row reuses the holder found in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.nav_apps_list_item, null);
            holder = new ViewHolder();
            holder.appName = (CustomTextView) convertView.findViewById(R.id.nav_apps_list_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        CharSequence name = getAppName(resInfo);

        // The label is only written when it is non-empty.
        if (!name.toString().isEmpty())
            holder.appName.setText(name);

        return convertView;
    }

    private CharSequence getAppName(ResolveInfo info) {
        return info.loadLabel(context.getPackageManager());
    }

    @Override
    public ResolveInfo getItem(int position) {
        return resInfos.get(position);
    }

    @Override
    public int getCount() {
        return resInfos.size();
    }
}

/*
 * Adapts a list of IHomeItem into RecyclerView cards, each showing the item's action text and an
 * icon decoded from a file in the HomeResourceDownloader directory. Tapping a card calls
 * excuteaction on the item at that position. The list is held in a static field that each
 * constructor call overwrites, so every adapter instance reads whichever list was passed last.
 */
package com.torrirex.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrirex.dual.R;
import com.torrirex.homescreen.HomeResourceDownloader;
import com.torrirex.homescreen.IHomeItem;
import com.torrirex.views.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class ActionsAdapter extends RecyclerView.Adapter<ActionsAdapter.MyViewHolder> {
    Context context;
    /**
     * Static, so it is shared by all instances; each new adapter replaces the list for the others
     * too.
     */
    static List<IHomeItem> actions= new ArrayList<>();
    /**
     * Caches the three view lookups of one actions_card so that binding does not repeat
     * findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        public CustomTextView title;
        public ImageView imageView;
        public RelativeLayout layout;
       public MyViewHolder(View view){
            super(view);
            title =(CustomTextView) view.findViewById(R.id.action_text);
            imageView=(ImageView) view.findViewById(R.id.action_image);
            layout=(RelativeLayout)view.findViewById(R.id.card_lay);

        }
    }
    public ActionsAdapter(Context context,List<IHomeItem> actions){
        this.context=context;
        this.actions=actions;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.actions_card, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        IHomeItem action = actions.get(position);
        holder.title.setText(action.getActionText());
        // The file path is the downloader's directory name, then "/", then the item's icon file
        // name; decodeFile returns null for a missing or undecodable file, which leaves the image
        // empty.
        Bitmap bitmap = BitmapFactory.decodeFile(HomeResourceDownloader.getInstance().getdirName() + "/" + action.getImageicon());
        holder.imageView.setImageBitmap(bitmap);
        holder.layout.setTag(Integer.valueOf(position));
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the item up again in the shared list at click time, using the position
                // captured when the card was bound.
                getChildAtPosition(position).excuteaction();
            }
        });
    }

    @Override
    public int getItemCount() {
        return actions.size();
    }
    private IHomeItem getChildAtPosition(int i){
       return actions.get(i);
    }

}

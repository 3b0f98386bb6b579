/*
 * Supplies a RecyclerView with one header row followed by one row per Sound. Position 0 is the
 * header (view type 0), and positions 1 to n map to list index position - 1 (view type 1). The
 * constructor reads the screen height from the Activity to size the header at a third of it. It
 * also reads a boolean resource once to decide whether the header is shown or collapsed. Row taps
 * and share taps are forwarded to the context, which is cast to OnSoundActionListener, so the
 * context must be an Activity that implements that interface or construction throws
 * ClassCastException.
 */
package com.solvano.barneystinsonsoundboard.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvano.barneystinsonsoundboard.R;
import com.solvano.barneystinsonsoundboard.model.Sound;

import java.util.ArrayList;

public class SoundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is kept by reference, so later changes to it are seen by the adapter but
     * need a notify call to redraw.
     */
    private ArrayList<Sound> sounds;
    Context context;
    OnSoundActionListener listener;
    DisplayMetrics metrics = new DisplayMetrics();
    int headerHeight;
    boolean showHeader;

    public SoundAdapter(Context context, ArrayList<Sound> sounds) {
        this.sounds = sounds;
        this.context = context;
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: a display 1920 px tall gives a header of 640 px; integer division drops any
        // remainder.
        headerHeight = metrics.heightPixels/3;
        // The same context doubles as the click listener, so every play and share request goes
        // back to the hosting Activity.
        listener = (OnSoundActionListener) context;
        // Read once here, so the header's visibility is fixed for the adapter's lifetime.
        showHeader = context.getResources().getBoolean(R.bool.show_header);
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    // Position 0 is taken by the header, so sounds are shifted by one
    private Sound getSound(int position) {
        return sounds.get(position -1);
    }

    @Override
    public int getItemCount() {
        // The extra slot is the header, so an empty list still yields one item: the header alone.
        return sounds.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // These two codes must match the branches in onCreateViewHolder.
        return isHeaderPosition(position) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType == 1){
            // The layout is inflated against the parent for correct layout params but not
            // attached, because RecyclerView attaches the view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sound, parent, false);
            holder = new SoundViewHolder(v);
        } else if(viewType == 0){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
            holder = new HeaderViewHolder(v);
        } else {
            // Cannot be reached while getItemViewType returns only 0 or 1.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof SoundViewHolder){
            SoundViewHolder soundHolder = (SoundViewHolder) holder;
            final Sound sound = getSound(position);
            // Stripes use the adapter position, not the list index. The first sound at position 1
            // gets light gray, and the second at position 2 gets dark gray.
            if(position % 2 == 0){
                soundHolder.container.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.dark_gray));
            } else {
                soundHolder.container.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.light_gray));
            }
            soundHolder.title.setText(sound.getTitle());
            // Listeners are reset on every bind because holders are recycled. Each one captures
            // the final sound bound now, so a tap acts on the row currently shown.
            soundHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.playSound(sound);
                }
            });
            soundHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.shareSound(sound);
                }
            });
        } else if(holder instanceof HeaderViewHolder){
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            if(showHeader){
                // Changes the existing LayoutParams height in place to a third of the screen. In
                // the else branch, GONE removes the header from layout so it takes no space.
                headerHolder.headerView.getLayoutParams().height = headerHeight;
                headerHolder.headerView.setVisibility(View.VISIBLE);
            } else {
                headerHolder.headerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches the header view lookup so binding does not search the view tree again.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder{

        View headerView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.headerView);

        }
    }

    /**
     * Caches the title, row container and share button once per inflated row.
     */
    public class SoundViewHolder extends RecyclerView.ViewHolder{
        public TextView title;
        public LinearLayout container;
        ImageView shareButton;

        public SoundViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.title);
            this.container = view.findViewById(R.id.container);
            this.shareButton = view.findViewById(R.id.shareBtn);
        }
    }

    /**
     * Implemented by the hosting Activity; the adapter calls it with the Sound bound to the tapped
     * row.
     */
    public interface OnSoundActionListener{
        void shareSound(Sound sound);
        void playSound(Sound sound);
    }
}

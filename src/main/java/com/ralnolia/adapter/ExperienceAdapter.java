/*
 * Lists ExperienceModel entries as items showing a name and an image loaded by Glide, and reports
 * taps to the ReferFragment's listener. A tap reports the tapped entry's button name. The click
 * listener is attached once when a holder is created, while binding only fills the image and the
 * text.
 */
package com.ralnolia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralnolia.R;
import com.ralnolia.fragment.ReferFragment;
import com.ralnolia.model.ExperienceModel;

import java.util.ArrayList;

public class ExperienceAdapter extends RecyclerView.Adapter<ExperienceAdapter.ViewHolder> {

    /**
     * Read when binding and again at click time, so a tap reports the entry at the holder's
     * current position in this list.
     */
    private ArrayList<ExperienceModel> data;
    private ReferFragment.OnItemClickListener onItemClickListener;

    public ExperienceAdapter(ArrayList<ExperienceModel> data, ReferFragment.OnItemClickListener listener) {
        this.data = data;
        onItemClickListener = listener;
    }


    @Override
    public ExperienceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_experience,parent,false);
        final ExperienceAdapter.ViewHolder holder = new ExperienceAdapter.ViewHolder(view);

        // The listener is set once per holder. It reads the current adapter position at click
        // time, so it follows whatever item the holder is later bound to; a tap while the holder
        // has no position is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClicked(data.get(holder.getAdapterPosition()).getButton_name());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ExperienceAdapter.ViewHolder holder, int position) {
        // Loading through the application context keeps the request off any fragment or activity
        // lifecycle, and centerCrop scales the image to fill the view, cutting off the overflow.
        Glide.with(holder.itemView.getContext().getApplicationContext()).load(data.get(position).getImage_url()).centerCrop().into(holder.imgExp);
        // The same button name shown here is the value handed to the listener on a tap.
        holder.txtName.setText(data.get(position).getButton_name());
    }


    @Override
    public int getItemCount() {
        return this.data.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        private ImageView imgExp;

        public ViewHolder(View item) {
            super(item);
            this.txtName = item.findViewById(R.id.txtName);
            this.imgExp = item.findViewById(R.id.imgExp);

        }
    }
}

/*
 * Shows ExamTipsModel entries as clickable cards with a title, an optional note and an optional
 * price. showNote is fixed at construction; it decides whether notes appear at all and is passed
 * to the click listener together with the view, position and model. Taps reach the listener only
 * when Constants.isInternetAvailable reports a connection, and otherwise a short Toast is shown.
 * Each bind gives the colour card a new random opaque colour.
 */
package com.ralnolia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnolia.R;
import com.ralnolia.model.ExamTipsModel;
import com.ralnolia.utils.Constants;
import com.ralnolia.utils.ItemClickListener;

import java.util.List;
import java.util.Random;

public class ExamTipsAdapter extends RecyclerView.Adapter<ExamTipsAdapter.MyViewHolder> {

    private List<ExamTipsModel> examTipsList;
    public Context context;
    public ItemClickListener itemClickListener;
    /**
     * Set once by the constructor and read both when binding and on every click.
     */
    public boolean showNote = false;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_title, tv_note, tv_price;
        public CardView cardTest, cardColor;
        public LinearLayout priceLayout;

        public MyViewHolder(View view) {
            super(view);
            cardTest = view.findViewById(R.id.cv_test_click);
            cardColor = view.findViewById(R.id.cv_color);
            tv_title = view.findViewById(R.id.tv_title);
            tv_note = view.findViewById(R.id.tv_note);
            tv_price = view.findViewById(R.id.tv_price);
            priceLayout = view.findViewById(R.id.priceLayout);

        }
    }


    public ExamTipsAdapter(List<ExamTipsModel> examTipsList, Context context, boolean showNote, ItemClickListener itemClickListener) {
        this.examTipsList = examTipsList;
        this.context = context;
        this.showNote = showNote;
        this.itemClickListener = itemClickListener;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mock_test_exams_menu, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ExamTipsModel examTipsModel = examTipsList.get(position);
        holder.tv_title.setText(examTipsModel.getTitle());
        // Note text is set only when showNote is true, and the note view shows only then, for a
        // non-empty note.
        if (showNote)
            holder.tv_note.setText(examTipsModel.getNote());

        Random random = new Random();
        int color = Color.argb(255, random.nextInt(256), random.nextInt(256),
                random.nextInt(256));
        holder.cardColor.setCardBackgroundColor(color);

        // Both branches set the visibility, so a reused holder never keeps the note state of its
        // previous item.
        if (showNote && examTipsList.get(position).getNote() != null && !examTipsList.get(position).getNote().toString().isEmpty()) {
            holder.tv_note.setVisibility(View.VISIBLE);
        } else {
            holder.tv_note.setVisibility(View.GONE);
        }
        // The price text is set for paid items or any price other than "0"; for a paid item it is
        // set even though the row is hidden below.
        if(examTipsModel.isPayment() || !examTipsModel.getPrice().equals("0")){
            holder.tv_price.setText("£"+examTipsModel.getPrice());
        }
        // For example, price "5" and not paid shows "£5" with the row visible, while price "0", an
        // empty price or a paid item leaves the row GONE.
        if (examTipsList.get(position).getPrice().isEmpty() || examTipsList.get(position).getPrice().equalsIgnoreCase("0") || examTipsList.get(position).isPayment()) {
            holder.priceLayout.setVisibility(View.GONE);
        } else {
            holder.priceLayout.setVisibility(View.VISIBLE);
        }


        holder.cardTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constants.isInternetAvailable(context)) {
                    // The position captured at bind time is the one reported, along with the bound
                    // model.
                    itemClickListener.onItemClick(view, position, showNote, examTipsModel);
                } else {
                    Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return examTipsList.size();
    }

}

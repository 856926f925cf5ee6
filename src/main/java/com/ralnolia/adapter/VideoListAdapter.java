/*
 * Feeds a RecyclerView with one card per VideoListModel, showing a tinted video icon, a title, a
 * description and a pound price, and passing card taps to the activity's click listener. Each bind
 * also paints the inner card a random colour. MyAsync is an AsyncTask whose background method
 * queues a Volley image request and sets the resulting bitmap on a given ImageView. Every such
 * request goes through the single shared queue field, which is built lazily and uses a TLS 1.2
 * socket factory on API 19 and below.
 */
package com.ralnolia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.ralnolia.R;
import com.ralnolia.activity.VideoListActivity;
import com.ralnolia.fragment.PrintingErrorListener;
import com.ralnolia.model.VideoListModel;
import com.ralnolia.utils.TLSSocketFactory;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Random;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.MyViewHolder> {

    private List<VideoListModel> videoList;
    public Context context;
    public VideoListActivity.OnClickItemListenerForVideo listener;
    // One queue, made on the first image, serves every row's image.
    private RequestQueue queue;

    public VideoListAdapter(List<VideoListModel> videoList, Context context, VideoListActivity.OnClickItemListenerForVideo listener) {
        this.videoList = videoList;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.booklistitem, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final VideoListModel video = videoList.get(position);
        if (video != null) {

            holder.bookImage.setImageResource(R.drawable.video);
            // SRC_IN keeps the drawable's shape and replaces its colour with white, so the icon
            // shows as a white silhouette.
            holder.bookImage.setColorFilter(context.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_IN);

            if (video.getTitle() != null && !video.getTitle().isEmpty()) {
                holder.titleText.setText(video.getTitle());
            } else {
                holder.titleText.setVisibility(View.GONE);
            }
            if (video.getDescription() == null || video.getDescription().isEmpty()) {
                holder.descriptionText.setVisibility(View.GONE);
            } else {
                holder.descriptionText.setText(video.getDescription());
            }
            // A price of "0.00" or an empty price hides both the price text and its layout. Any
            // other value, e.g. "4.99", shows as "£4.99", and the layout is then hidden only when
            // isPayment is true. getPrice must not return null, since equals is called on it
            // directly.
            if (!video.getPrice().equals("0.00") && !video.getPrice().isEmpty()) {
                holder.priceText.setText("£" + video.getPrice());
                if (video.isPayment()) {
                    holder.priceLayout.setVisibility(View.GONE);
                }
            } else {
                holder.priceText.setVisibility(View.GONE);
                holder.priceLayout.setVisibility(View.GONE);
            }

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The final local lets the listener receive the model of this exact row when
                    // the click happens.
                    listener.onItemClick(video);
                }
            });

            Random rnd = new Random();
            // Alpha 255 keeps the colour opaque and each channel is drawn from 0 to 255, e.g.
            // argb(255, 12, 200, 77). A new colour is drawn on every bind.
            int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            holder.coloredCardView.setCardBackgroundColor(color);
        } else {
            // A null entry hides the whole card rather than showing empty fields.
            holder.cardView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText, descriptionText, priceText;
        public ImageView bookImage;
        public CardView cardView;
        public CardView coloredCardView;
        public LinearLayout priceLayout;


        public MyViewHolder(View view) {
            super(view);
            // With recycling off, GONE states set in a bind stay with that row only.
            this.setIsRecyclable(false);
            cardView = view.findViewById(R.id.cardView);
            coloredCardView = view.findViewById(R.id.coloredCardView);
            bookImage = view.findViewById(R.id.bookImage);
            titleText = view.findViewById(R.id.title);
            descriptionText = view.findViewById(R.id.description);
            priceText = view.findViewById(R.id.price);
            priceLayout = view.findViewById(R.id.priceLayout);
        }
    }

    /**
     * Holds the URL and the target view. execute() runs doInBackground, which only enqueues the
     * request, so the download itself happens on Volley's threads.
     */
    public class MyAsync extends AsyncTask<Void, Void, Void> {
        public String url;
        public ImageView imageView;

        public MyAsync(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        public Void loadImage() {
            // Max width and height of 0 keep the decoded bitmap at full size, and RGB_565 drops
            // alpha to use two bytes per pixel. Volley delivers onResponse on the main thread,
            // where the ImageView may be touched.
            ImageRequest request =new ImageRequest(url,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            try {
                                imageView.setImageBitmap(bitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 0, 0, Bitmap.Config.RGB_565,
                    new PrintingErrorListener());
            // Older devices need a socket factory that enables TLS 1.2
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                HurlStack stack = null;
                try {
                    // If either setup exception is thrown, the code falls back to a default
                    // HurlStack, so a queue is still made, only without the custom factory.
                    stack = new HurlStack(null, new TLSSocketFactory());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    stack = new HurlStack();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    stack = new HurlStack();
                }
                // The first image builds the queue for this API level; later images reuse it.
                if (queue == null) {
                    queue = Volley.newRequestQueue(context,
                            (HttpStack) stack);
                }
            }
            else if (queue == null) {
                queue = Volley.newRequestQueue(context);
            }
            // Adding does not block, and loadImage returns null because the task has no result to
            // pass on.
            queue.add(request);
            return null;
        }
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Runs off the main thread, so Volley's queue setup here stays off the UI thread.
            return loadImage();
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Nothing else happens after the request is queued. The image arrives later through
            // the response listener.
            super.onPostExecute(aVoid);
        }
    }
}

/*
 * Binds a list of BookListModel items into RecyclerView cards, hiding each image or text view
 * whose field is null or empty and passing taps to the screen's listener. Images are fetched on
 * every bind that has an image URL. A MyAsync task builds a Volley ImageRequest in its background
 * step and adds it to the adapter's shared requestQueue. Volley then hands the decoded bitmap to
 * the response listener, which sets it on the card's ImageView. On KITKAT and older, the queue is
 * built on a HurlStack that uses TLSSocketFactory.
 */
package com.ralnolia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.ralnolia.R;
import com.ralnolia.activity.BookListScreen;
import com.ralnolia.model.BookListModel;
import com.ralnolia.utils.TLSSocketFactory;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Random;

public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.MyViewHolder> {

    /**
     * Read by position on every bind; a null entry hides its whole card.
     */
    private List<BookListModel> bookList;
    public Context context;
    /**
     * Receives the BookListModel of the tapped card.
     */
    public BookListScreen.OnClickItemListener itemClickListener;
    // One queue, made on the first image, serves every card's image.
    private RequestQueue requestQueue;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView, coloredCardView;
        public ImageView bookImageView;
        public TextView titleView, descriptionView, priceView;
        public LinearLayout priceLayout;

        public MyViewHolder(View view) {
            super(view);
            // Holders are kept out of the recycled pool, so views set GONE for one book are not
            // carried over to another, since no code here sets them back to VISIBLE.
            setIsRecyclable(false);
            cardView = view.findViewById(R.id.cardView);
            coloredCardView = view.findViewById(R.id.coloredCardView);
            bookImageView = view.findViewById(R.id.bookImage);
            titleView = view.findViewById(R.id.title);
            descriptionView = view.findViewById(R.id.description);
            priceView = view.findViewById(R.id.price);
            priceLayout = view.findViewById(R.id.priceLayout);

        }
    }


    public BookListAdapter(List<BookListModel> bookList, Context context, BookListScreen.OnClickItemListener itemClickListener) {
        this.bookList = bookList;
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.booklistitem, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final BookListModel book = bookList.get(position);
        if (book != null) {
            if (book.getImage() != null && !book.getImage().isEmpty()) {
                // A new task is started on every bind; the image appears only when Volley
                // responds, and a failed load leaves the ImageView as inflated.
                new MyAsync(book.getImage(), holder.bookImageView).execute();
            } else {
                holder.bookImageView.setVisibility(View.GONE);
            }
            if (book.getTitle() != null && !book.getTitle().isEmpty()) {
                holder.titleView.setText(book.getTitle());
            } else {
                holder.titleView.setVisibility(View.GONE);
            }
            if (book.getDescription() == null || book.getDescription().isEmpty()) {
                holder.descriptionView.setVisibility(View.GONE);
            } else {
                holder.descriptionView.setText(book.getDescription());
            }
            if (book.getPrice() != null && !book.getPrice().isEmpty()) {
                // The price is shown with a pound sign in front, for example "9.99" becomes
                // "£9.99".
                holder.priceView.setText("£" + book.getPrice());
            } else {
                holder.priceView.setVisibility(View.GONE);
            }
            // A paid book hides the whole price row even when it has a price.
            if(book.isPayment()){
                holder.priceLayout.setVisibility(View.GONE);
            }
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The final book captured at bind time is what the listener receives for this
                    // card.
                    itemClickListener.onItemClick(book);
                }
            });
            // A new Random on each bind gives the card an opaque colour (alpha 255, each channel 0
            // to 255), so a card's colour changes whenever it is bound again.
            Random random = new Random();
            int color = Color.argb(255, random.nextInt(256), random.nextInt(256),
                    random.nextInt(256));
            holder.coloredCardView.setCardBackgroundColor(color);
        } else {
            holder.cardView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return bookList.size();
    }


    /**
     * The task only moves the building and queueing of the request off the UI thread; the pre and
     * post steps just call super, and Volley does the download and decoding.
     */
    public class MyAsync extends AsyncTask<Void, Void, Void> {

        public String imageUrl;
        public ImageView imageView;

        public MyAsync(String url, ImageView imageView) {
            this.imageUrl = url;
            this.imageView = imageView;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {
            loadImage();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        public Void loadImage() {
            // A maximum width and height of 0 let Volley decode the image at its full size, and
            // RGB_565 uses 2 bytes per pixel with no alpha.
            ImageRequest imageRequest = new ImageRequest(imageUrl,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            try {
                                imageView.setImageBitmap(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 0, 0, Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

                // Older devices need an explicit TLS v1.2 socket factory
                HurlStack hurlStack = null;
                try {
                    hurlStack = new HurlStack(null, new TLSSocketFactory());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    hurlStack = new HurlStack();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    Log.d("Your Wrapper Class", "Could not create new stack for TLS v1.2");
                    hurlStack = new HurlStack();
                }
                // The queue is created on the first request only, so the stack chosen at that
                // point serves every later image.
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context, (HttpStack) hurlStack);
                }
                requestQueue.add(imageRequest);
            } else {
                // Add the request to the RequestQueue.
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context);
                }
                requestQueue.add(imageRequest);
            }
            return null;
        }
    }
}

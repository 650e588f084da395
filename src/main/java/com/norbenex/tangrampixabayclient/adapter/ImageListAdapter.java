/*
 * Shows a plain list of image items in a RecyclerView, inflating one item layout per holder and
 * filling it with the item's counts and a downloaded picture. Holders are inner classes, so they
 * read the adapter's context and click callback directly. A tap on a row hands that row's large
 * image URL to the callback supplied by the caller.
 */
package com.norbenex.tangrampixabayclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.norbenex.tangrampixabayclient.R;
import com.norbenex.tangrampixabayclient.rest.model.ImageItem;

import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageListViewHolder> {

    /**
     * Passed to Picasso in every bind to start the image request.
     */
    private Context context;
    private List<ImageItem> itemList;
    private ActivityCallbackOnClick callbackOnClick;

    /**
     * Basic implementation of a RecyclerView adapter.
     * @param context Context used for loading the images
     * @param itemList The data that gets displayed
     * @param callbackOnClick A callback function
     */
    public ImageListAdapter(Context context, List<ImageItem> itemList, ActivityCallbackOnClick callbackOnClick) {
        this.context = context;
        this.itemList = itemList;
        this.callbackOnClick = callbackOnClick;
    }

    @Override
    public ImageListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        return new ImageListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ImageListViewHolder holder, int position) {
        holder.bind(itemList.get(position));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Receives the URL of the image that was clicked.
     */
    public interface ActivityCallbackOnClick {
        void showImageCallback(String imageUrl);
    }

    /**
     * You pass a View to its constructor.
     * The ViewHolder keeps a reference to this View.
     */
    class ImageListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView likesTextView;
        TextView viewsTextView;
        TextView downloadTextView;
        ImageView imageView;
        /**
         * Null until the first bind; after that it holds the URL of whatever item the holder
         * currently shows, which is what a click reports.
         */
        String imageUrl = null;

        /**
         * @param itemView The inflated item layout
         */
        public ImageListViewHolder(View itemView) {
            super(itemView);
            likesTextView = itemView.findViewById(R.id.likes_textView);
            viewsTextView = itemView.findViewById(R.id.views_textview);
            downloadTextView = itemView.findViewById(R.id.downloads_textview);
            imageView = itemView.findViewById(R.id.loaded_image);
            // The whole row is clickable, and the same listener stays in place as the holder is
            // reused for other positions.
            itemView.setOnClickListener(this);
        }

        public void bind(ImageItem data) {
            imageUrl = data.getLargeImageURL();
            likesTextView.setText(String.valueOf(data.getLikes()));
            viewsTextView.setText(String.valueOf(data.getViews()));
            downloadTextView.setText(String.valueOf(data.getDownloads()));

            // Each picture is resized to 640 by 360 and falls back to the logo drawable if loading
            // fails; loading into the same ImageView again lets Picasso replace the earlier
            // request of a recycled holder.
            Picasso.with(context)
                    .load(data.getLargeImageURL())
                    .resize(640, 360)
                    .error(R.drawable.logo)
                    .into(imageView);
        }

        @Override
        public void onClick(View v) {
            callbackOnClick.showImageCallback(this.imageUrl);
        }
    }

    public List<ImageItem> getItemList() {
        return itemList;
    }

    /**
     * Only swaps the reference; getItemCount and later binds read the new list from then on.
     */
    public void setItemList(List<ImageItem> itemList) {
        this.itemList = itemList;
    }
}

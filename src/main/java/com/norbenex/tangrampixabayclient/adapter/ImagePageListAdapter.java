/*
 * Shows images from a paged list in a RecyclerView, where the paging library hands over pages as
 * they load and diffs them with the item callback given to the super constructor. Each row shows
 * like, view and download counts and a resized picture, and a tap passes its large image URL to
 * the click callback interface declared in ImageListAdapter.
 */
package com.norbenex.tangrampixabayclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.norbenex.tangrampixabayclient.R;
import com.norbenex.tangrampixabayclient.rest.model.ImageItem;

public class ImagePageListAdapter extends PagedListAdapter<ImageItem, ImagePageListAdapter.ImageListViewHolder>   {
    private Context context;
    private ImageListAdapter.ActivityCallbackOnClick callbackOnClick;

    public ImagePageListAdapter(Context context, ImageListAdapter.ActivityCallbackOnClick callbackOnClick) {
        // ImageItem.DIFF_CALLBACK decides which rows changed when a new paged list is submitted.
        super(ImageItem.DIFF_CALLBACK);
        this.context = context;
        this.callbackOnClick = callbackOnClick;
    }

    @Override
    public ImageListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        return new ImageListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ImageListViewHolder holder, int position) {
        // getItem reads from the current paged list and, near the end of the loaded data, also
        // prompts the paging library to load more.
        holder.bind(getItem(position));
    }

    class ImageListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView likesTextView;
        TextView viewsTextView;
        TextView downloadTextView;
        ImageView imageView;
        String imageUrl = null;

        public ImageListViewHolder(View itemView) {
            super(itemView);
            likesTextView = itemView.findViewById(R.id.likes_textView);
            viewsTextView = itemView.findViewById(R.id.views_textview);
            downloadTextView = itemView.findViewById(R.id.downloads_textview);
            imageView = itemView.findViewById(R.id.loaded_image);
            itemView.setOnClickListener(this);
        }

        public void bind(ImageItem data) {
            imageUrl = data.getLargeImageURL();
            likesTextView.setText(String.valueOf(data.getLikes()));
            viewsTextView.setText(String.valueOf(data.getViews()));
            downloadTextView.setText(String.valueOf(data.getDownloads()));

            Picasso.with(context)
                    .load(data.getLargeImageURL())
                    .resize(640, 360)
                    .error(R.drawable.logo)
                    .into(imageView);
        }

        @Override
        public void onClick(View v) {
            // Reports the URL stored by the latest bind, so the value follows the holder's current
            // position.
            callbackOnClick.showImageCallback(this.imageUrl);
        }
    }
}

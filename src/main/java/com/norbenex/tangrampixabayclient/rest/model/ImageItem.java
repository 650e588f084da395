/*
 * Holds one search hit as Gson fills it, read only through getters. It also supplies a DiffUtil
 * callback that lets a diffing list keep a row by id and rebind it only when its URL or a count
 * has changed.
 */
package com.norbenex.tangrampixabayclient.rest.model;

import androidx.recyclerview.widget.DiffUtil;

import java.util.Objects;

/**
 * One image ("hit") of a Pixabay answer.
 */
public class ImageItem {
    private long id;
    private String largeImageURL;
    /**
     * Counts are boxed, so a hit that lacks one leaves it null; the Objects.equals calls below
     * count two nulls as equal.
     */
    private Integer views;
    private Integer likes;
    private Integer downloads;

    /**
     * Rows are the same item when their ids match, and unchanged when the URL and counts match.
     */
    public static final DiffUtil.ItemCallback<ImageItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<ImageItem>() {
        @Override
        public boolean areItemsTheSame(ImageItem oldItem, ImageItem newItem) {
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(ImageItem oldItem, ImageItem newItem) {
            // DiffUtil calls this only for pairs that areItemsTheSame already matched, so the id
            // needs no second check here.
            return Objects.equals(oldItem.getLargeImageURL(), newItem.getLargeImageURL())
                    && Objects.equals(oldItem.getViews(), newItem.getViews())
                    && Objects.equals(oldItem.getLikes(), newItem.getLikes())
                    && Objects.equals(oldItem.getDownloads(), newItem.getDownloads());
        }
    };

    public long getId() {
        return id;
    }

    public String getLargeImageURL() {
        return largeImageURL;
    }

    public Integer getViews() {
        return views;
    }

    public Integer getLikes() {
        return likes;
    }

    public Integer getDownloads() {
        return downloads;
    }
}

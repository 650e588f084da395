/*
 * Compares two snapshots of image items for DiffUtil. DiffUtil asks for each list's size, then
 * pairs positions to decide which rows moved, changed or stayed. An item keeps its identity
 * through its id, and counts as unchanged only when its large image URL and its view, like and
 * download counts all match.
 */
package com.norbenex.tangrampixabayclient.adapter;

import androidx.recyclerview.widget.DiffUtil;

import com.norbenex.tangrampixabayclient.rest.model.ImageItem;

import java.util.List;

/**
 * It calculates the list of changes between the old and new lists.
 */
public class ImageDiffUtilCallback extends DiffUtil.Callback {
    private List<ImageItem> oldList;
    private List<ImageItem> newList;

    public ImageDiffUtilCallback(List<ImageItem> oldList, List<ImageItem> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        ImageItem oldImageItem = oldList.get(oldItemPosition);
        ImageItem newImageItem = newList.get(newItemPosition);
        // Identity rests on the id alone, so an image whose counts changed is still the same row
        // and gets a content check rather than a remove and insert.
        return oldImageItem.getId() == newImageItem.getId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ImageItem oldImageItem = oldList.get(oldItemPosition);
        ImageItem newImageItem = newList.get(newItemPosition);
        boolean isImageURLSame = (oldImageItem.getLargeImageURL()).equals(newImageItem.getLargeImageURL());
        boolean isTotalViewSame = (oldImageItem.getViews()).equals(newImageItem.getViews());
        boolean isTotalLikesSame = (oldImageItem.getLikes()).equals(newImageItem.getLikes());
        boolean isDownloadSame = (oldImageItem.getDownloads()).equals(newImageItem.getDownloads());
        // All four fields must match, so one differing count, such as 10 likes against 11, makes
        // DiffUtil report the row as changed and rebind it.
        return isImageURLSame && isTotalViewSame && isTotalLikesSame && isDownloadSame;
    }
}

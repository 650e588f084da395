/*
 * Gson target for one answer page: total and the JSON "hits" array, read as imageItems; a key
 * missing from the JSON leaves its field null.
 */
package com.norbenex.tangrampixabayclient.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a Pixabay answer.
 */
public class ImagePage {
    private Integer total;
    @SerializedName("hits")
    private List<ImageItem> imageItems;

    public List<ImageItem> getImageItems() {
        return imageItems;
    }

    public Integer getTotal() {
        return total;
    }
}

/*
 * Holds one search's parameters, all set through a constructor; only imageType can change
 * afterwards, and the two orientation flags are exposed only as one orientation value.
 */
package com.norbenex.tangrampixabayclient.rest.model;

import java.io.Serializable;

/**
 * The parameters of a Pixabay search. It travels in fragment arguments, so it is Serializable.
 */
public class ImageSearchRequest implements Serializable {
    private String query;
    private String imageType;
    private String imageCategory;
    private String imageOrder;
    private int minHeight;
    private int minWidth;
    private boolean vertical;
    private boolean horizontal;
    private boolean safeSearch;

    public ImageSearchRequest() {
    }

    /**
     * With only a query, the other strings stay null, minHeight and minWidth are 0 and all three
     * flags are false, so getOrientation gives "all".
     */
    public ImageSearchRequest(String query) {
        this.query = query;
    }

    public ImageSearchRequest(String query, String imageType, String imageCategory, String imageOrder,
                              int minHeight, int minWidth, boolean vertical, boolean horizontal,
                              boolean safeSearch) {
        this.query = query;
        this.imageType = imageType;
        this.imageCategory = imageCategory;
        this.imageOrder = imageOrder;
        this.minHeight = minHeight;
        this.minWidth = minWidth;
        this.vertical = vertical;
        this.horizontal = horizontal;
        this.safeSearch = safeSearch;
    }

    public String getQuery() {
        return query;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public String getImageCategory() {
        return imageCategory;
    }

    public String getImageOrder() {
        return imageOrder;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public boolean isSafeSearchEnabled() {
        return safeSearch;
    }

    /**
     * Pixabay's orientation: "vertical" or "horizontal" when only that box is set, else "all".
     */
    public String getOrientation() {
        // Example: vertical true and horizontal false give "vertical"; both ticked or both
        // unticked are equal and give "all", so ticking both boxes filters nothing.
        if (vertical != horizontal) {
            return vertical ? "vertical" : "horizontal";
        }
        return "all";
    }
}

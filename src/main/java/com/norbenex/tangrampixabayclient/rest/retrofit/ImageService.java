/*
 * Declares the two search calls Retrofit builds; @GET(".") resolves to the base URL itself, so
 * both calls hit one path and differ only in their query parameters.
 */
package com.norbenex.tangrampixabayclient.rest.retrofit;

import com.norbenex.tangrampixabayclient.rest.model.ImagePage;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Pixabay's image search; a null parameter is left out of the request.
 */
public interface ImageService {
    @GET(".")
    Call<ImagePage> getAll(@Query("page") long page, @Query("per_page") int perPage);

    /**
     * Parameters go into the URL in declaration order, ahead of the key the client appends; the
     * int and boolean ones are always sent, such as min_width=0 and safesearch=false when unset.
     */
    @GET(".")
    Call<ImagePage> findImages(@Query("q") String query,
                               @Query("image_type") String imageType,
                               @Query("orientation") String orientation,
                               @Query("category") String category,
                               @Query("min_width") int minWidth,
                               @Query("min_height") int minHeight,
                               @Query("safesearch") boolean safeSearch,
                               @Query("order") String order,
                               @Query("page") long page,
                               @Query("per_page") int perPage);
}

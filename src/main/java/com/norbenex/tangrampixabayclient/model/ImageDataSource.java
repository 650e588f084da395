/*
 * Fetches images page by page over Retrofit for the paging library, using a filtered search when a
 * search request is set and the plain listing otherwise. loadInitial always fetches page 1 and
 * hands back 2 as the next key; loadAfter fetches the key it is given and moves the key forward by
 * one. Both post status strings to LiveData: loading before the call, loaded after a successful
 * page, or failed followed by the error message. Observers read these through the getters.
 */
package com.norbenex.tangrampixabayclient.model;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.PageKeyedDataSource;

import com.norbenex.tangrampixabayclient.rest.model.ImageItem;
import com.norbenex.tangrampixabayclient.rest.model.ImagePage;
import com.norbenex.tangrampixabayclient.rest.model.ImageSearchRequest;
import com.norbenex.tangrampixabayclient.rest.retrofit.API;
import com.norbenex.tangrampixabayclient.rest.retrofit.ImageService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads pages of images from the API
 * and reports the loading state and errors.
 */
public class ImageDataSource extends PageKeyedDataSource<Long, ImageItem> {
    /**
     * Each source builds its own service from the Retrofit instance returned by API.getApi().
     */
    private ImageService imageService = API.getApi().create(ImageService.class);
    /**
     * Carries the state of every load, initial or appended.
     */
    private MutableLiveData<String> networkState = new MutableLiveData<>();
    /**
     * Only loadInitial writes here, so observers can tell the first page's state apart from later
     * pages.
     */
    private MutableLiveData<String> initialLoading = new MutableLiveData<>();
    private ImageSearchRequest searchRequest;

    public ImageDataSource(ImageSearchRequest searchRequest) {
        this.searchRequest = searchRequest;
    }

    @Override
    public void loadInitial(final LoadInitialParams<Long> params, LoadInitialCallback<Long, ImageItem> callback) {
        initialLoading.postValue("loading");
        networkState.postValue("loading");
        // The first request is always page 1, sized by the paging library's requestedLoadSize.
        Call<ImagePage> imageCall = (searchRequest == null) ? makeWithSimpleAPI(1, params.requestedLoadSize) : makeWithSearchRequestAPI(1, params.requestedLoadSize);
        imageCall.enqueue(new Callback<ImagePage>() {
            @Override
            public void onResponse(Call<ImagePage> call, Response<ImagePage> response) {
                if (response.isSuccessful()) {
                    // No previous key, since pages only append, and 2L makes the first loadAfter
                    // ask for page 2.
                    callback.onResult(response.body().getImageItems(), null, 2L);
                    initialLoading.postValue("loaded");
                    networkState.postValue("loaded");
                } else {
                    // On an unsuccessful response the callback is not called, so the list gets no
                    // first page and only the failed status reaches observers.
                    initialLoading.postValue("failed " + response.message());
                    networkState.postValue("failed " + response.message());
                }
            }
            @Override
            public void onFailure(Call<ImagePage> call, Throwable t) {
                // Guards against a null throwable; otherwise the text is whatever getMessage
                // returns.
                String errorMessage = (t == null) ? "unknown error" : t.getMessage();
                initialLoading.postValue("failed " + errorMessage);
                networkState.postValue("failed " + errorMessage);
            }
        });
    }

    /**
     * Pages are only appended, so nothing is loaded before the first page.
     */
    @Override
    public void loadBefore(LoadParams<Long> params, LoadCallback<Long, ImageItem> callback) {

    }

    @Override
    public void loadAfter(final LoadParams<Long> params, LoadCallback<Long, ImageItem> callback) {
        // Logs the page key and page size being requested.
        Log.d("tag", "Loading Rang " + params.key + " Count " + params.requestedLoadSize);
        networkState.postValue("loading");
        Call<ImagePage> imageCall = (searchRequest == null) ? makeWithSimpleAPI(params.key, params.requestedLoadSize) :
                makeWithSearchRequestAPI(params.key, params.requestedLoadSize);
        imageCall.enqueue(new Callback<ImagePage>() {
            @Override
            public void onResponse(Call<ImagePage> call, Response<ImagePage> response) {
                if (response.isSuccessful()) {
                    // Paging stops when the requested key equals the value from getTotal(): with
                    // key 3 and a total of 3 the next key is null and no further loadAfter comes,
                    // while with key 2 it returns 3.
                    Long nextKey = (params.key == (response.body().getTotal().intValue())) ? null : params.key + 1;
                    callback.onResult(response.body().getImageItems(), nextKey);
                    networkState.postValue("loaded");
                } else
                    networkState.postValue("failed " + response.message());
            }
            @Override
            public void onFailure(Call<ImagePage> call, Throwable t) {
                String errorMessage = (t == null) ? "unknown error" : t.getMessage();
                // A failed page leaves the callback uncalled, so the list keeps what it has and
                // only the status changes.
                networkState.postValue("failed " + errorMessage);
            }
        });
    }

    /**
     * Builds the call for a page when no search request is set.
     */
    private Call<ImagePage> makeWithSimpleAPI(long page, int pageSize) {
        return imageService.getAll(page, pageSize);
    }


    /**
     * Builds the call for a page using the search request.
     */
    private Call<ImagePage> makeWithSearchRequestAPI(long page, int pageSize) {
        return imageService.findImages(
                searchRequest.getQuery(),
                searchRequest.getImageType(),
                searchRequest.getOrientation(),
                searchRequest.getImageCategory(),
                searchRequest.getMinWidth(),
                searchRequest.getMinHeight(),
                searchRequest.isSafeSearchEnabled(),
                searchRequest.getImageOrder(),
                page,
                pageSize);
    }


    // GETS AND SETS FOR THE INSTANCE VARIABLES

    /**
     *
     * @return networkState
     */
    public MutableLiveData<String> getNetworkState() {
        return networkState;
    }

    /**
     * Replacing the LiveData leaves anyone observing the old object without updates, since later
     * loads post to the new one.
     */
    public void setNetworkState(MutableLiveData<String> networkState) {
        this.networkState = networkState;
    }

    /**
     *
     * @return initialLoading
     */
    public MutableLiveData<String> getInitialLoading() {
        return initialLoading;
    }

    public void setInitialLoading(MutableLiveData<String> initialLoading) {
        this.initialLoading = initialLoading;
    }

    /**
     *
     * @return searchRequest
     */
    public ImageSearchRequest getSearchRequest() {
        return searchRequest;
    }

    /**
     * Takes effect on the next load call; pages already loaded stay as fetched.
     */
    public void setSearchRequest(ImageSearchRequest searchRequest) {
        this.searchRequest = searchRequest;
    }
}

/*
 * Builds a new ImageDataSource each time the paging library asks for one, all using the same
 * search request, and posts each new source to a LiveData so observers can reach the current
 * source's loading state.
 */
package com.norbenex.tangrampixabayclient.model;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import com.norbenex.tangrampixabayclient.rest.model.ImageSearchRequest;

public class ImageDataFactory extends DataSource.Factory {
    private ImageDataSource imageDataSource;
    private MutableLiveData<ImageDataSource> imageDataSourceMutableLiveData = new MutableLiveData<>();
    private ImageSearchRequest imageSearchRequest;

    public ImageDataFactory(ImageSearchRequest imageSearchRequest) {
        this.imageSearchRequest = imageSearchRequest;
    }

    @Override
    public DataSource create() {
        imageDataSource = new ImageDataSource(imageSearchRequest);
        // postValue delivers on the main thread later, so observers see the new source only after
        // create returns.
        imageDataSourceMutableLiveData.postValue(imageDataSource);
        return imageDataSource;
    }

    public MutableLiveData<ImageDataSource> getImageDataSourceMutableLiveData() {
        return imageDataSourceMutableLiveData;
    }
}

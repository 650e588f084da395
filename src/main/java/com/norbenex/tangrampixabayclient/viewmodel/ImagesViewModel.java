package com.norbenex.tangrampixabayclient.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.norbenex.tangrampixabayclient.model.ImageDataFactory;
import com.norbenex.tangrampixabayclient.rest.model.ImageItem;
import com.norbenex.tangrampixabayclient.rest.model.ImageSearchRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImagesViewModel extends ViewModel {

    private LiveData<PagedList<ImageItem>> imageLiveData;
    /**
     * One pool for every search, shut down with the view model.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * Initialise pagination
     */
    private void initPagination(ImageSearchRequest searchRequest) {
        ImageDataFactory factory = new ImageDataFactory(searchRequest);
        // Placeholders are off, so the list grows only as pages arrive, in pages of 20.
        PagedList.Config config = new PagedList.Config.Builder().setEnablePlaceholders(false)
                .setInitialLoadSizeHint(20).setPageSize(20).build();
        // Each search builds a new LiveData, so observers of the previous instance never see the
        // new results; fetch it again after searching.
        this.imageLiveData = new LivePagedListBuilder<>(factory, config).setFetchExecutor(executor).build();
    }

    /**
     * Find images based on ImageSearchRequest object
     */
    public void findImages(ImageSearchRequest imageSearchRequest) {
        initPagination(imageSearchRequest);
    }

    /**
     * Find images by image type
     */
    public void findImagesByType(String imageName) {
        ImageSearchRequest imageSearchRequest = new ImageSearchRequest();
        imageSearchRequest.setImageType(imageName);
        initPagination(imageSearchRequest);
    }

    /**
     * Returns null until findImages or findImagesByType has been called.
     */
    public LiveData<PagedList<ImageItem>> getImageLiveData() {
        return imageLiveData;
    }

    @Override
    protected void onCleared() {
        executor.shutdown();
    }
}

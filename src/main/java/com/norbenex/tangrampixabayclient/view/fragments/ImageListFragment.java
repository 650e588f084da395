/*
 * Shows a paged list of images from the activity-scoped ImagesViewModel and opens a full-screen
 * viewer when an item reports a click through showImageCallback. Arguments select what to load:
 * type "search" with a "searchRequest", or any other type name passed to findImagesByType. The
 * toolbar offers a text search and a filter item that opens ImageFilterFragment with the current
 * request. Before leaving for the filter, saveState swaps the arguments for a "refresh" marker so
 * the return trip reuses the loaded list. A flag and the viewer URL survive recreation through
 * saved state, letting a rebuilt view skip reloading and reopen an open image.
 */
package com.norbenex.tangrampixabayclient.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.stfalcon.frescoimageviewer.ImageViewer;
import com.norbenex.tangrampixabayclient.R;
import com.norbenex.tangrampixabayclient.adapter.ImageListAdapter;
import com.norbenex.tangrampixabayclient.adapter.ImagePageListAdapter;
import com.norbenex.tangrampixabayclient.rest.model.ImageSearchRequest;
import com.norbenex.tangrampixabayclient.utils.NavigationHost;
import com.norbenex.tangrampixabayclient.view.ImageOverlayView;
import com.norbenex.tangrampixabayclient.view.activity.ImageListActivity;
import com.norbenex.tangrampixabayclient.viewmodel.ImagesViewModel;

import java.util.Arrays;

/**
 * The adapter receives this fragment in initRecyclerView and uses it to report which image URL to
 * show.
 */
public class ImageListFragment extends Fragment implements ImageListAdapter.ActivityCallbackOnClick {

    private Toolbar toolbar;
    private ImageListAdapter adapter;
    private ImagesViewModel viewModel;
    private ProgressBar loadingProgress;
    private ImagePageListAdapter pageListAdapter;
    private RecyclerView recyclerView;
    private ActionBarDrawerToggle toggle;

    /**
     * True only while a view is being rebuilt from saved state, when the view model already holds
     * data and arguments must not trigger a new load.
     */
    private boolean isConfigurationChanged = false;
    /**
     * URL of the image currently open in the viewer, or null once it is dismissed, so a rebuilt
     * view can reopen it.
     */
    private String currentImageUrl = null;

    public ImageListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A non-null bundle means the fragment is being recreated, so the values written in
        // onSaveInstanceState are read back here.
        if (savedInstanceState != null) {
            isConfigurationChanged = savedInstanceState.getBoolean("isChanged");
            currentImageUrl = savedInstanceState.getString("url");
            Log.d("tag", "onCreateView: bool: " + isConfigurationChanged);
            Log.d("tag", "onCreateView: url: " + currentImageUrl);
        }

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_image_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init view
        init(view);

        // observer
        observ();

    }

    /**
     * Observing with the view lifecycle owner stops updates when this view is destroyed, so each
     * new view must observe again.
     */
    private void observ() {
        // A view model that holds no list yet (no arguments, or a restore after the process was
        // killed) loads what the arguments ask for, or every image.
        if (viewModel.getImageLiveData() == null) {
            Bundle bundle = (getArguments() != null) ? getArguments() : new Bundle();
            String type = bundle.getString("type", "search");
            if (type.equals("search")) {
                // After process death the arguments may hold only "refresh" and "searchRequest";
                // with no "type" the default "search" reloads that saved request.
                viewModel.findImages((ImageSearchRequest) bundle.getSerializable("searchRequest"));
            } else {
                viewModel.findImagesByType(type);
            }
        }
        // page list
        viewModel.getImageLiveData().observe(getViewLifecycleOwner(), pagedList -> {
            // Each new paged list replaces the adapter's content, and the first one to arrive
            // hides the progress bar.
            pageListAdapter.submitList(pagedList);
            loadingProgress.setVisibility(View.GONE);
            Log.d("tag", "observ: list: " + pagedList.size());
        });
    }

    /**
     * The recycler view is set up before any loading so pageListAdapter exists by the time an
     * observer delivers a list.
     */
    private void init(View view) {
        // init toolbar and view model

        viewModel = ViewModelProviders.of(getActivity()).get(ImagesViewModel.class);
        loadingProgress = view.findViewById(R.id.image_loading_progressBar);
        loadingProgress.setVisibility(View.VISIBLE);

        initToolBar(view);
        initRecyclerView(view);
        initDrawer();

        initDataLoading();
    }

    private void initDataLoading() {
        // Loading from arguments happens only on a fresh view, not when the view model already
        // survived a recreation.
        if (getArguments() != null && !isConfigurationChanged) {
            // The marker set by saveState means the user came back from the filter form, so the
            // list already in the view model is kept.
            if (getArguments().getString("refresh") != null) {
                Log.d("tag", "init: refresh: " + getArguments().getString("refresh"));
                return;
            }
            Bundle bundle = getArguments();

            // get first data and finding category theme
            if (bundle.getString("type") != null) {
                switch (bundle.getString("type")) {
                    case "search":
                        viewModel.findImages(
                                (ImageSearchRequest)bundle.getSerializable("searchRequest"));
                        break;
                    default:
                        viewModel.findImagesByType(bundle.getString("type"));
                }
                loadingProgress.setVisibility(View.VISIBLE);
                // A find call may replace the view model's live data, so the new instance is
                // observed here.
                reObserv();
            }
        } else if (currentImageUrl != null && !currentImageUrl.isEmpty()) {
            showImageCallback(currentImageUrl);
        }

        // Cleared so that a later view created without saved state, such as one returned from the
        // back stack, is treated as fresh.
        isConfigurationChanged = false;
    }

    private void initToolBar(View view) {
        toolbar = view.findViewById(R.id.image_list_toolbar);
        // The search action view is taken from the toolbar's menu item, so that item must carry a
        // SearchView.
        SearchView searchView = (SearchView) toolbar.getMenu()
                .findItem(R.id.bar_search).getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // An empty submission is ignored, while any other text starts a plain-text search
                // built from that text alone.
                if (!text.isEmpty()) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if(imm!=null){
                        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                        searchView.clearFocus();
                    }
                    loadingProgress.setVisibility(View.VISIBLE);
                    viewModel.findImages(new ImageSearchRequest(text));
                    reObserv();
                }
                // Returning true marks the submission as handled, so the SearchView does not run
                // its default action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // False leaves typing to the SearchView's default handling; searches run only on
                // submit.
                return false;
            }
        });

        toolbar.getMenu().findItem(R.id.bar_edit_filter)
                .setOnMenuItemClickListener(menuItem -> {

                    ImageFilterFragment filterFragment = new ImageFilterFragment();

                    // pass bundle with request to image filter fragment
                    if (getArguments() != null &&
                            getArguments().getSerializable("searchRequest") != null) {
                        Bundle filterBundle = new Bundle();
                        filterBundle.putSerializable("searchRequest",
                                getArguments().getSerializable("searchRequest"));
                        filterFragment.setArguments(filterBundle);
                    }

                    // The arguments are rewritten before navigating so that returning from the
                    // filter skips reloading.
                    saveState();
                    ((NavigationHost) getActivity()).navigateTo(filterFragment, true);
                    return true;
                });
    }

    private void reObserv() {
        // page list
        viewModel.getImageLiveData().observe(getViewLifecycleOwner(), pagedList -> {
            pageListAdapter.submitList(pagedList);
            loadingProgress.setVisibility(View.GONE);
            Log.d("tag", "observ: list: " + pagedList.size());

        });
    }

    /**
     * Requires non-null arguments. The new bundle keeps only the request plus the "refresh"
     * marker, dropping "type".
     */
    private void saveState() {
        Bundle bundle = new Bundle();
        bundle.putString("refresh", "no");
        bundle.putSerializable("searchRequest", getArguments().getSerializable("searchRequest"));
        setArguments(bundle);
    }

    private void initDrawer() {
        // The host must be an ImageListActivity, and its drawer gets a toggle bound to this
        // fragment's toolbar.
        DrawerLayout drawerLayout = ((ImageListActivity) getActivity()).getDrawerLayout();

        toggle = new ActionBarDrawerToggle(
                getActivity(), drawerLayout, toolbar, R.string.app_name, R.string.app_name);

        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toolbar icon match whether the drawer is open or closed right now.
        toggle.syncState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view adds its own toggle.
        ((ImageListActivity) getActivity()).getDrawerLayout().removeDrawerListener(toggle);
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.image_list);

        // list orientation
        if (getActivity().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE){
            // A span count of 1 gives a single column, the same layout as the portrait branch.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1,
                    RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
        }

        // using paging library
        pageListAdapter = new ImagePageListAdapter(getContext(), this);
        recyclerView.setAdapter(pageListAdapter);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always true, so any recreated view relies on the surviving view model instead of
        // reloading from arguments.
        outState.putBoolean("isChanged", true);
        outState.putString("url", currentImageUrl);
    }

    // init fresco and start image viewer
    @Override
    public void showImageCallback(String url) {
        // Stores the URL before showing it so a recreation can reopen it, and the dismiss listener
        // clears it again.
        Context context = getContext();
        if (url != null && !url.isEmpty()) {
            currentImageUrl = url;
            // Fresco is initialized on every call with progressive JPEG decoding, network resize
            // and rotation, and downsampling.
            Fresco.initialize(context, ImagePipelineConfig.newBuilder(context)
                    .setProgressiveJpegConfig(new SimpleProgressiveJpegConfig())
                    .setResizeAndRotateEnabledForNetwork(true)
                    .setDownsampleEnabled(true)
                    .build());

            ImageOverlayView overlayView = new ImageOverlayView(context, url);
            // The viewer shows a one-item list holding this URL, and the overlay receives the same
            // URL.
            new ImageViewer.Builder<>(context, Arrays.asList(url))
                    .hideStatusBar(true)
                    .allowSwipeToDismiss(true)
                    .setOnDismissListener(() -> currentImageUrl = null)
                    .setOverlayView(overlayView)
                    .show();
        } else {
            // A null or empty URL opens no viewer and only shows a short message.
            Toast.makeText(context, "Error with url", Toast.LENGTH_SHORT).show();
        }
    }
}

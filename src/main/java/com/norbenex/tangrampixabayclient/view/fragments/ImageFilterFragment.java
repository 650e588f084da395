/*
 * Provides the search-filter form that turns the user's choices into an ImageSearchRequest and
 * opens a fresh image list with it. When the view is created, init finds the form views, fills the
 * three spinners from string-array resources, and then pre-fills every field from a
 * "searchRequest" argument if one was passed. The search button hides the keyboard, reads the
 * fields into a new request, and puts it in a bundle with type "search". It then clears back-stack
 * entries and hands a new ImageListFragment to the activity, which must implement NavigationHost.
 */
package com.norbenex.tangrampixabayclient.view.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.norbenex.tangrampixabayclient.R;
import com.norbenex.tangrampixabayclient.rest.model.ImageSearchRequest;
import com.norbenex.tangrampixabayclient.utils.NavigationHost;
import com.norbenex.tangrampixabayclient.viewmodel.ImagesViewModel;

public class ImageFilterFragment extends Fragment {

    private Toolbar toolbar;
    private ImagesViewModel viewModel;
    private Button searchButton;

    private EditText queryEditText;
    private EditText minWidthEditText;
    private EditText minHeightEditText;
    private CheckBox horizontalOrientationCheckBox;
    private CheckBox verticalOrientationCheckBox;
    private CheckBox enableSafeSearchCheckBox;
    private Spinner imageTypeSpinner;
    private Spinner imageCategorySpinner;
    private Spinner orderSpinner;

    /**
     * The framework recreates fragments through this no-argument constructor, so any input reaches
     * the form only through arguments.
     */
    public ImageFilterFragment() { }


    /**
     * The layout is inflated with attachToRoot false because the fragment manager attaches the
     * returned view itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_image_filter, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init views
        init(view);
    }

    /**
     * The order matters: restoreData reads each spinner's adapter to find positions, so it must
     * run after initSpinners has set those adapters.
     */
    private void init(View view) {
        // init view fields and click listeners and check for args
        viewModel = ViewModelProviders.of(getActivity()).get(ImagesViewModel.class);

        toolbar = view.findViewById(R.id.img_filter_toolbar);
        // The back arrow pops the top back-stack entry at once, returning to the list that opened
        // this form.
        toolbar.setNavigationOnClickListener(navigationButton -> {
            if (getActivity().getSupportFragmentManager() != null) {
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        queryEditText = view.findViewById(R.id.query_editText);
        minHeightEditText = view.findViewById(R.id.min_height_editText);
        minWidthEditText = view.findViewById(R.id.min_width_editText);

        horizontalOrientationCheckBox = view.findViewById(R.id.horizontal_orientation_checkBox);
        verticalOrientationCheckBox = view.findViewById(R.id.vertical_orientation_checkBox);

        enableSafeSearchCheckBox = view.findViewById(R.id.safe_search_checkBox);

        searchButton = view.findViewById(R.id.search_button);
        // The keyboard is hidden first because searchImages replaces this fragment and the
        // keyboard would otherwise stay open over the list.
        searchButton.setOnClickListener(button -> {
            hideKeyboard(button);
            searchImages();
        });
        initSpinners(view);

        restoreData();
    }

    // close keyboard after searching
    private void hideKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(imm!=null){
            // The token comes from the clicked view's window, and flag 0 asks for no special hide
            // behaviour.
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    // restore view fields from arguments
    private void restoreData() {
        // Arguments exist only when the list passed its current request; without them the form
        // keeps the layout defaults and the first spinner items.
        if (getArguments() != null){

            ImageSearchRequest request =
                    (ImageSearchRequest) getArguments().getSerializable("searchRequest");

            if (request != null) {
                // init and restore fields
                queryEditText.setText(request.getQuery());

                // get info about spinner position
                int typePosition = ((ArrayAdapter) imageTypeSpinner.getAdapter())
                        .getPosition(request.getImageType());
                // getPosition matches the stored string against the adapter's items, so a request
                // value must equal an array entry's text exactly to select it.
                imageTypeSpinner.setSelection(typePosition);

                int categoryPosition = ((ArrayAdapter) imageCategorySpinner.getAdapter())
                        .getPosition(request.getImageCategory());
                imageCategorySpinner.setSelection(categoryPosition);

                int orderPosition = ((ArrayAdapter) orderSpinner.getAdapter())
                        .getPosition(request.getImageOrder());
                orderSpinner.setSelection(orderPosition);

                // Numbers are shown as text, so a stored minimum of 0 appears as "0" rather than
                // an empty field.
                minHeightEditText.setText(String.valueOf(request.getMinHeight()));
                minWidthEditText.setText(String.valueOf(request.getMinWidth()));
                enableSafeSearchCheckBox.setChecked(request.isSafeSearchEnabled());

                // check orientation code value
                String orientation = request.getOrientation();
                // Only the three codes map to checkboxes, for example "all" ticks both. A null or
                // any other value leaves both boxes as the layout set them.
                if (orientation != null) {
                    switch (orientation) {
                        case "vertical":
                            verticalOrientationCheckBox.setChecked(true);
                            break;
                        case "horizontal":
                            horizontalOrientationCheckBox.setChecked(true);
                            break;
                        case "all":
                            verticalOrientationCheckBox.setChecked(true);
                            horizontalOrientationCheckBox.setChecked(true);
                            break;
                    }
                }
            }
        }
    }

    // init spinner fields and simple adapters
    private void initSpinners(View view) {
        // Each spinner lists a string-array resource, and the text of the selected item later
        // becomes the request field as it stands.
        imageTypeSpinner = view.findViewById(R.id.img_type_spinner);
        imageCategorySpinner = view.findViewById(R.id.img_category_spinner);
        orderSpinner = view.findViewById(R.id.order_spinner);

        ArrayAdapter typesAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.image_types, android.R.layout.simple_spinner_dropdown_item);
        imageTypeSpinner.setAdapter(typesAdapter);
        imageTypeSpinner.setPrompt("Types");
        // Position 0 is the default choice; restoreData may then move each spinner to the
        // request's value.
        imageTypeSpinner.setSelection(0);

        ArrayAdapter categoriesAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.categories, android.R.layout.simple_spinner_dropdown_item);
        imageCategorySpinner.setAdapter(categoriesAdapter);
        imageCategorySpinner.setPrompt("Categories");
        imageCategorySpinner.setSelection(0);

        ArrayAdapter orderAdapter = ArrayAdapter.createFromResource(getContext(),
                R.array.order, android.R.layout.simple_spinner_dropdown_item);
        orderSpinner.setAdapter(orderAdapter);
        orderSpinner.setPrompt("Order");
        orderSpinner.setSelection(0);
    }

    private void searchImages() {
        // get field values and create new request bundle
        String query = queryEditText.getText().toString();
        String imageType = imageTypeSpinner.getSelectedItem().toString();
        String imageCategory = imageCategorySpinner.getSelectedItem().toString();
        String order = orderSpinner.getSelectedItem().toString();
        // An empty field becomes 0, while text such as "640" is parsed to 640.
        int minWidth = minWidthEditText.getText().toString().isEmpty() ? 0 :
                Integer.parseInt(minWidthEditText.getText().toString());
        int minHeight = minHeightEditText.getText().toString().isEmpty() ? 0 :
                Integer.parseInt(minHeightEditText.getText().toString());
        boolean vertical = verticalOrientationCheckBox.isChecked();
        boolean horizontal = horizontalOrientationCheckBox.isChecked();
        boolean safeSearch = enableSafeSearchCheckBox.isChecked();

        // The constructor takes the height before the width, which is why minHeight precedes
        // minWidth here.
        ImageSearchRequest request = new ImageSearchRequest(query, imageType, imageCategory, order,
                minHeight, minWidth, vertical, horizontal, safeSearch);

        // navigate to main fragment with request bundle
        Bundle bundle = new Bundle();
        // Type "search" makes the list fragment call findImages with this request instead of
        // loading by a type name.
        bundle.putString("type", "search");
        bundle.putSerializable("searchRequest", request);

        ImageListFragment listFragment = new ImageListFragment();
        listFragment.setArguments(bundle);

        NavigationHost host = (NavigationHost) getActivity();
        // Pops every back-stack entry down to and including the one named "tag", so the new list
        // is not stacked above the old one.
        getActivity().getSupportFragmentManager().popBackStack("tag",
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        host.navigateTo(listFragment, false);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}

/*
 * Shows image lists by putting ImageListFragment instances into fragment_container, each with a
 * "type" argument naming what to list: "search" on first start, or a label tapped in the drawer.
 * newImageList builds each fragment and navigateTo commits it. With addToBackstack the transaction
 * is recorded under the name "tag", which a drawer tap pops before showing the new type.
 */
package com.norbenex.tangrampixabayclient.view.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norbenex.tangrampixabayclient.R;
import com.norbenex.tangrampixabayclient.utils.NavigationHost;
import com.norbenex.tangrampixabayclient.view.fragments.ImageListFragment;

/**
 * Hosts the fragments, and the drawer that lists the image types to browse.
 */
public class ImageListActivity extends AppCompatActivity implements NavigationHost {

    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_list);
        drawerLayout = findViewById(R.id.drawer_layout);

        String[] imageTypes = getResources().getStringArray(R.array.image_types);
        ListView imageTypesList = findViewById(R.id.image_types_list);
        imageTypesList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, imageTypes));
        imageTypesList.setOnItemClickListener((parent, view, position, id) -> {
            drawerLayout.closeDrawers();
            // Pops back-stack entries down to and including the one named "tag", so anything
            // stacked over the current list goes before the new type replaces it; with an empty
            // back stack it does nothing.
            getSupportFragmentManager().popBackStack("tag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // The adapter shows this same array, so position picks the tapped label; the new list
            // is committed unstacked, so Back does not return to the previous type.
            navigateTo(newImageList(imageTypes[position]), false);
        });

        // After recreation the fragment manager restores the fragments that were shown.
        if (savedInstanceState == null) {
            navigateTo(newImageList("search"), false);
        }
    }

    private Fragment newImageList(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        ImageListFragment fragment = new ImageListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void navigateTo(Fragment fragment, boolean addToBackstack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment);
        // Only stacked transactions can be undone with Back or by the drawer's pop.
        if (addToBackstack) {
            transaction.addToBackStack("tag");
        }
        transaction.commit();
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }
}

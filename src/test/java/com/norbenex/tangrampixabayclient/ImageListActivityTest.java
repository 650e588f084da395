package com.norbenex.tangrampixabayclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.paging.PagedList;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenex.tangrampixabayclient.adapter.ImagePageListAdapter;
import com.norbenex.tangrampixabayclient.model.ImageDataSource;
import com.norbenex.tangrampixabayclient.rest.model.ImageItem;
import com.norbenex.tangrampixabayclient.view.activity.ImageListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import server.PixabayServer;

@RunWith(RobolectricTestRunner.class)
public class ImageListActivityTest {
    /** The stand-in's images, most viewed first, so the file's order is the "popular" order. */
    private List<String[]> data;
    private PixabayServer server;
    private ActivityController<ImageListActivity> controller;

    @Before
    public void start() throws IOException {
        data = Files.readAllLines(Paths.get("stubs/pixabay/images.tsv")).stream().skip(1)
                .map(line -> line.split("\t")).collect(Collectors.toList());
        server = new PixabayServer(0);
        System.setProperty("pixabay.url", server.url());
        controller = Robolectric.buildActivity(ImageListActivity.class).setup();
    }

    @After
    public void stop() {
        server.stop();
    }

    private <T extends View> T view(int id) {
        return controller.get().findViewById(id);
    }

    private PagedList<ImageItem> shown() {
        RecyclerView list = view(R.id.image_list);
        return ((ImagePageListAdapter) list.getAdapter()).getCurrentList();
    }

    private List<Long> shownIds() {
        return shown() == null ? List.of() : shown().stream().map(ImageItem::getId).collect(Collectors.toList());
    }

    private List<Long> ids(Predicate<String[]> filter) {
        return data.stream().filter(filter).map(image -> Long.parseLong(image[0])).collect(Collectors.toList());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 500) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Test
    public void startListsEveryImageWithItsCounts() throws InterruptedException {
        await(() -> shownIds().size() >= 20);
        assertEquals(ids(image -> true).subList(0, 20), shownIds().subList(0, 20));
        assertEquals("page=1&per_page=20&key=", server.requests.get(0));
        assertEquals(View.GONE, view(R.id.image_loading_progressBar).getVisibility());
        RecyclerView list = view(R.id.image_list);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals(data.get(0)[8], ((TextView) row.findViewById(R.id.likes_textView)).getText().toString());
        assertEquals(data.get(0)[7], ((TextView) row.findViewById(R.id.views_textview)).getText().toString());
        assertEquals(data.get(0)[9], ((TextView) row.findViewById(R.id.downloads_textview)).getText().toString());
        ImageView image = row.findViewById(R.id.loaded_image);
        // Picasso's bitmap is resized to 640 wide; the logo shown on an error is not.
        await(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 640);
    }

    @Test
    public void scrollingLoadsEachPageOnceUntilThePageIsOutOfRange() throws InterruptedException {
        await(() -> shownIds().size() >= 20);
        RecyclerView list = view(R.id.image_list);
        list.scrollToPosition(shownIds().size() - 1);
        await(() -> shownIds().size() == 45);
        list.scrollToPosition(44);
        ImageDataSource source = (ImageDataSource) shown().getDataSource();
        await(() -> "failed Bad Request".equals(source.getNetworkState().getValue()));
        assertEquals(ids(image -> true), shownIds());
        assertEquals(List.of("page=1&per_page=20&key=", "page=2&per_page=20&key=", "page=3&per_page=20&key=",
                "page=4&per_page=20&key="), server.requests);
    }
}

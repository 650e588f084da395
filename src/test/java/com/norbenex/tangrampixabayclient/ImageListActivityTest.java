/*
 * Runs the app end to end under Robolectric against a PixabayServer that each test starts on a
 * free loopback port, reached through the pixabay.url property that API reads when it builds a
 * client. Shown ids and the server's recorded query strings are compared with values computed from
 * the server's own rows, whose columns are 0 id, 1 type, 2 category, 3 tags, 4 width, 5 height, 6
 * safe flag, 7 views, 8 likes, 9 downloads. Replies come back on other threads, so checks wait in
 * await.
 */
package com.norbenex.tangrampixabayclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbenex.tangrampixabayclient.adapter.ImagePageListAdapter;
import com.norbenex.tangrampixabayclient.model.ImageDataSource;
import com.norbenex.tangrampixabayclient.rest.model.ImageItem;
import com.norbenex.tangrampixabayclient.view.activity.ImageListActivity;
import com.norbenex.tangrampixabayclient.view.fragments.ImageListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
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
        // Port 0 lets the OS pick any free port, and url() reports the one actually bound, so no
        // test depends on a fixed port.
        server = new PixabayServer(0);
        data = server.images;
        // Set before setup so the activity's first load already goes to this server.
        System.setProperty("pixabay.url", server.url());
        controller = Robolectric.buildActivity(ImageListActivity.class).setup();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Searches the current activity, so after recreate or a new controller it finds the new views;
     * it returns null for an id not in the shown layout, which the filter-form waits rely on.
     */
    private <T extends View> T view(int id) {
        return controller.get().findViewById(id);
    }

    /**
     * Null while no image_list is attached, as when the filter form fills the container; otherwise
     * the adapter's current PagedList, which grows as pages arrive.
     */
    private PagedList<ImageItem> shown() {
        RecyclerView list = view(R.id.image_list);
        return list == null ? null : ((ImagePageListAdapter) list.getAdapter()).getCurrentList();
    }

    private List<Long> shownIds() {
        return shown() == null ? List.of() : shown().stream().map(ImageItem::getId).collect(Collectors.toList());
    }

    private List<Long> ids(Predicate<String[]> filter) {
        return data.stream().filter(filter).map(image -> Long.parseLong(image[0])).collect(Collectors.toList());
    }

    /**
     * Checks condition up to 501 times; after each failed check it runs main-looper tasks due
     * within 50 ms of Robolectric's clock, then sleeps 20 ms of real time so network threads can
     * deliver. Giving up after 500 rounds means at least 10 s of real time and 25 s of simulated
     * time.
     */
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
        // At least 20, not exactly 20: with no scrolling the list goes on to fetch page 2 (the
        // toolbar test sees 40 rows after two requests), so only the first 20 are compared.
        await(() -> shownIds().size() >= 20);
        assertEquals(ids(image -> true).subList(0, 20), shownIds().subList(0, 20));
        // The unfiltered start sends only page and per_page, in declaration order, then the key
        // that the client's interceptor appends.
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

        // Offline, the first load reads failed.
        server.stop();
        controller = Robolectric.buildActivity(ImageListActivity.class).setup();
        // The initial-load state is expected to read "failed " plus an error text; String.valueOf
        // turns a not-yet-set null into "null" instead of throwing.
        await(() -> shown() != null && String.valueOf(((ImageDataSource) shown().getDataSource())
                .getInitialLoading().getValue()).startsWith("failed "));
    }

    @Test
    public void scrollingLoadsEachPageOnceUntilThePageIsOutOfRange() throws InterruptedException {
        await(() -> shownIds().size() >= 20);
        RecyclerView list = view(R.id.image_list);
        // Each scroll to the end asks for the next page once the one before has arrived.
        await(() -> {
            // Scrolled again each round because the end moves as pages arrive. 45 is every row:
            // pages 1 and 2 hold 20 each and page 3 the last 5, as the full-list comparison below
            // confirms.
            list.scrollToPosition(shownIds().size() - 1);
            return shownIds().size() == 45;
        });
        // One more scroll at the end asks for page 4, whose first index, 60, is past 45, so the
        // server answers 400.
        list.scrollToPosition(44);
        ImageDataSource source = (ImageDataSource) shown().getDataSource();
        // "Bad Request" is the HTTP reason phrase of the 400, not the text of the server's body.
        await(() -> "failed Bad Request".equals(source.getNetworkState().getValue()));
        assertEquals(ids(image -> true), shownIds());
        assertEquals(List.of("page=1&per_page=20&key=", "page=2&per_page=20&key=", "page=3&per_page=20&key=",
                "page=4&per_page=20&key="), server.requests);
    }

    /**
     * Toolbar adds its navigation icon as a direct ImageButton child, while menu actions sit
     * inside its menu view, so this clicks the navigation button.
     */
    private static void clickNavigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void toolbarSearchShowsOnlyMatchingImages() throws InterruptedException {
        // Exactly 40 waits for both start-up pages, so the request count checked below is settled.
        await(() -> shownIds().size() == 40);
        Toolbar toolbar = view(R.id.image_list_toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.bar_search).getActionView();
        // Submitting an empty query must not search: there are still only the two start-up
        // requests.
        search.setQuery("", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.requests.size());
        // A toolbar search sends q with orientation "all" and the int and boolean filters, while
        // image_type, category and order stay out; it is the third request, after the two start-up
        // pages.
        search.setQuery("sunset", true);
        await(() -> shownIds().equals(ids(image -> image[3].contains("sunset"))));
        assertEquals("q=sunset&orientation=all&min_width=0&min_height=0&safesearch=false&page=1&per_page=20&key=",
                server.requests.get(2));
    }

    @Test
    public void drawerBrowsesByImageType() throws InterruptedException {
        await(() -> shownIds().size() >= 20);
        DrawerLayout drawer = view(R.id.drawer_layout);
        clickNavigation(view(R.id.image_list_toolbar));
        // Robolectric draws no frames: computeScroll moves the drawer as each frame would.
        await(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        ListView types = view(R.id.image_types_list);
        // Position 1 of the drawer's list is expected to be "photo", as the argument check below
        // shows; a null view is enough to reach the click listener.
        types.performItemClick(null, 1, 1);
        await(() -> shownIds().equals(ids(image -> image[1].equals("photo"))));
        Fragment list = controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("photo", list.getArguments().getString("type"));
        assertTrue(server.requests.contains("image_type=photo&orientation=all&min_width=0&min_height=0&safesearch=false&page=1&per_page=20&key="));
    }

    @Test
    public void filterFormSearchesWithItsRequestAndBackKeepsTheList() throws InterruptedException {
        await(() -> shownIds().size() >= 20);
        ((Toolbar) view(R.id.image_list_toolbar)).getMenu().performIdentifierAction(R.id.bar_edit_filter, 0);
        await(() -> view(R.id.search_button) != null);
        ((Spinner) view(R.id.img_type_spinner)).setSelection(1);
        ((Spinner) view(R.id.img_category_spinner)).setSelection(2);
        ((Spinner) view(R.id.order_spinner)).setSelection(1);
        ((EditText) view(R.id.min_width_editText)).setText("900");
        ((CheckBox) view(R.id.horizontal_orientation_checkBox)).setChecked(true);
        ((CheckBox) view(R.id.safe_search_checkBox)).setChecked(true);
        // Spinner positions 1, 2 and 1 are expected to hold "photo", "nature" and "latest", as the
        // reopened form confirms below.
        view(R.id.search_button).performClick();
        // photo, nature, horizontal, 900 wide or more, safe, newest first
        List<Long> expected = ids(image -> image[1].equals("photo") && image[2].equals("nature")
                && Integer.parseInt(image[4]) >= Math.max(900, Integer.parseInt(image[5])) && image[6].equals("1"));
        // Width >= max(900, height) joins min_width with the server's horizontal rule, width >=
        // height: 1200×800 passes, 800×600 fails on width and 1000×1200 is vertical. Reversing
        // relies on ids rising down images.tsv, which turns data's order into the server's
        // "latest" order, newest id first.
        Collections.reverse(expected);
        // Also waits for the page=2 request, so the count taken next already includes both pages
        // of this search.
        await(() -> shownIds().equals(expected) && server.requests.get(server.requests.size() - 1).contains("page=2"));
        int requests = server.requests.size();
        // The last request is page 2, so page 1 of this search sits just before it.
        assertEquals("q=&image_type=photo&orientation=horizontal&category=nature&min_width=900&min_height=0"
                + "&safesearch=true&order=latest&page=1&per_page=20&key=", server.requests.get(requests - 2));

        ((Toolbar) view(R.id.image_list_toolbar)).getMenu().performIdentifierAction(R.id.bar_edit_filter, 0);
        await(() -> view(R.id.search_button) != null);
        // Reopened, the form shows the last request's values; min height, which was never typed,
        // reads 0.
        assertEquals("photo", ((Spinner) view(R.id.img_type_spinner)).getSelectedItem());
        assertEquals("nature", ((Spinner) view(R.id.img_category_spinner)).getSelectedItem());
        assertEquals("latest", ((Spinner) view(R.id.order_spinner)).getSelectedItem());
        assertEquals("900", ((EditText) view(R.id.min_width_editText)).getText().toString());
        assertEquals("0", ((EditText) view(R.id.min_height_editText)).getText().toString());
        assertTrue(((CheckBox) view(R.id.horizontal_orientation_checkBox)).isChecked());
        assertFalse(((CheckBox) view(R.id.vertical_orientation_checkBox)).isChecked());
        assertTrue(((CheckBox) view(R.id.safe_search_checkBox)).isChecked());
        clickNavigation(view(R.id.img_filter_toolbar));
        await(() -> view(R.id.search_button) == null);
        assertEquals(expected, shownIds());
        assertEquals(requests, server.requests.size());
    }

    private Dialog openFirstImage() throws InterruptedException {
        // Android always sets the native library folder that Fresco's SoLoader reads; Robolectric leaves it null.
        controller.get().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        await(() -> shownIds().size() == 40);
        RecyclerView list = view(R.id.image_list);
        // The tap opens the viewer, and ShadowDialog returns the dialog most recently shown.
        list.getLayoutManager().findViewByPosition(0).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private String firstImageUrl() {
        // The server builds largeImageURL as its base plus /images/ID.png, and url() is the base
        // plus /api/, so swapping the path gives row 0's URL.
        return server.url().replace("/api/", "/images/") + data.get(0)[0] + ".png";
    }

    @Test
    public void tappingARowOpensTheViewerAndDismissingClearsIt() throws InterruptedException {
        Dialog viewer = openFirstImage();
        assertTrue(viewer.isShowing());
        assertNotNull(viewer.findViewById(R.id.share_button));
        viewer.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // After a dismiss, recreation must not reopen the viewer: the latest dialog is still the
        // dismissed one.
        controller.recreate();
        assertSame(viewer, ShadowDialog.getLatestDialog());

        ImageListFragment list = (ImageListFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // An empty URL and then a null URL each show the "Error with url" toast instead of a
        // viewer: two toasts and no new dialog.
        list.showImageCallback("");
        list.showImageCallback(null);
        assertEquals("Error with url", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        assertSame(viewer, ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareButtonSendsTheImageUrlThroughAChooser() throws InterruptedException {
        openFirstImage().findViewById(R.id.share_button).performClick();
        // The overlay's share tap starts a chooser whose EXTRA_INTENT wraps the plain-text SEND
        // intent that carries row 0's URL.
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(firstImageUrl(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rotationKeepsTheListAndReopensTheViewer() throws InterruptedException {
        Dialog viewer = openFirstImage();
        // The +land qualifier switches to landscape, and recreate rebuilds the activity under it.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        RecyclerView list = view(R.id.image_list);
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        await(() -> shownIds().size() == 40);
        assertEquals(ids(image -> true).subList(0, 40), shownIds());
        // Still two requests: the rotated list keeps its pages and fetches nothing.
        assertEquals(2, server.requests.size());
        Dialog reopened = ShadowDialog.getLatestDialog();
        assertNotSame(viewer, reopened);
        assertTrue(reopened.isShowing());
        reopened.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(firstImageUrl(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // After the process is killed, the restored list has a new view model and loads again.
        Bundle saved = new Bundle();
        // Saving after pause and stop, then building a new controller from the bundle, recreates
        // the activity as after process death, with none of the old in-memory objects.
        controller.pause().stop().saveInstanceState(saved);
        controller = Robolectric.buildActivity(ImageListActivity.class).setup(saved);
        await(() -> shownIds().size() >= 20);
        assertEquals(ids(image -> true).subList(0, 20), shownIds().subList(0, 20));
    }
}

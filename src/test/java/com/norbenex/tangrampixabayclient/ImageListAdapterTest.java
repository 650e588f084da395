/*
 * Checks ImageListAdapter without a server. A list that Gson builds from inline JSON is bound into
 * a RecyclerView laid out by hand, and one row is read and tapped. ImageDiffUtilCallback is then
 * run on the old and new lists, and the updates it yields are recorded.
 */
package com.norbenex.tangrampixabayclient;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norbenex.tangrampixabayclient.adapter.ImageDiffUtilCallback;
import com.norbenex.tangrampixabayclient.adapter.ImageListAdapter;
import com.norbenex.tangrampixabayclient.rest.model.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageListAdapterTest {

    /**
     * Gson reads this lenient JSON (unquoted names, single-quoted strings) straight into
     * ImageItem's private fields.
     */
    private static List<ImageItem> items(String json) {
        return Arrays.asList(new Gson().fromJson(json, ImageItem[].class));
    }

    @Test
    public void showsTheListReportsTappedUrlsAndTellsChangedRowsFromNewOnes() {
        Context context = RuntimeEnvironment.getApplication();
        List<ImageItem> first = items("[{id: 1, largeImageURL: 'a', views: 1, likes: 2, downloads: 3},"
                + "{id: 2, largeImageURL: 'b', views: 4, likes: 5, downloads: 6},"
                + "{id: 3, largeImageURL: 'c', views: 7, likes: 8, downloads: 9}]");
        List<String> tapped = new ArrayList<>();
        // tapped::add receives the URL of a tapped row, as the check below shows for row 1, 'b'.
        ImageListAdapter adapter = new ImageListAdapter(context, first, tapped::add);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // A RecyclerView attached to no window gets no layout pass on its own; measuring and
        // laying it out at 320×2000 gives room for all three rows, so getChildCount is 3.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        assertEquals(3, list.getChildCount());
        // Child 1 holds id 2, whose views, likes and downloads, 4, 5 and 6, must land in the
        // matching TextViews.
        View row = list.getChildAt(1);
        assertEquals("5", ((TextView) row.findViewById(R.id.likes_textView)).getText().toString());
        assertEquals("4", ((TextView) row.findViewById(R.id.views_textview)).getText().toString());
        assertEquals("6", ((TextView) row.findViewById(R.id.downloads_textview)).getText().toString());
        row.performClick();
        assertEquals(Arrays.asList("b"), tapped);

        // id 2 keeps its place with new counts, id 3 is unchanged, id 1 goes and id 4 comes
        List<ImageItem> second = items("[{id: 2, largeImageURL: 'b', views: 40, likes: 5, downloads: 6},"
                + "{id: 3, largeImageURL: 'c', views: 7, likes: 8, downloads: 9},"
                + "{id: 4, largeImageURL: 'd', views: 1, likes: 1, downloads: 1}]");
        adapter.setItemList(second);
        List<String> updates = new ArrayList<>();
        // Updates go to a recorder instead of an adapter, so the exact sequence of calls can be
        // compared.
        DiffUtil.calculateDiff(new ImageDiffUtilCallback(first, second)).dispatchUpdatesTo(new ListUpdateCallback() {
            public void onInserted(int position, int count) {
                updates.add("inserted " + position + " " + count);
            }

            public void onRemoved(int position, int count) {
                updates.add("removed " + position + " " + count);
            }

            public void onMoved(int fromPosition, int toPosition) {
                updates.add("moved " + fromPosition + " " + toPosition);
            }

            public void onChanged(int position, int count, Object payload) {
                updates.add("changed " + position + " " + count);
            }
        });
        // DiffUtil dispatches from the end backwards, so positions refer to the old list. Id 4
        // goes in after old position 2 (inserted 3 1). Id 2 keeps its place, but its views went
        // from 4 to 40 (changed 1 1). Id 3 is equal in both lists and reports nothing. Id 1 goes
        // at position 0 (removed 0 1).
        assertEquals(Arrays.asList("inserted 3 1", "changed 1 1", "removed 0 1"), updates);
    }
}

/*
 * Drives the real activity through its pager under Robolectric, checking the pages, the stored fav
 * flags and what is spoken. AsyncTasks go to a paused executor, so background work runs only when
 * a test calls settle() or runAll(). page, search, words, fav and favIcon read what the user would
 * see, and fav reads the database directly to compare.
 */
package com.obsario.tamildictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obsario.tamildictionary.utility.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * Submitted tasks wait here until runAll, so a test controls when each background search runs.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private DashboardActivity activity;
    private ViewPager pager;

    @Before
    public void launch() {
        // Must come before the activity is built, so tasks started while the pages are created go
        // to this executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        pager = (ViewPager) activity.findViewById(R.id.pager);
        settle();
    }

    /** Lets the AsyncTasks finish and the main thread lay out what they bound. */
    private void settle() {
        // Background work runs first, then the main looper is idled so results are posted and the
        // list is laid out.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Fragment> T page(int position, Class<T> type) {
        pager.setCurrentItem(position);
        settle();
        // The manager can hold several pages at once, so the first fragment of the wanted class is
        // taken.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private List<String> words(RecyclerView list) {
        List<String> words = new ArrayList<String>();
        // Only row views currently attached to the list are counted, not the adapter's item count.
        for (int i = 0; i < list.getChildCount(); i++) {
            words.add(((TextView) list.getChildAt(i).findViewById(R.id.txtWord)).getText().toString());
        }
        return words;
    }

    private FragmentSearch search(String text) {
        FragmentSearch search = page(0, FragmentSearch.class);
        search.txtSearch.setText(text);
        settle();
        return search;
    }

    /** The dict row's fav, or null when dict has no such word. */
    private String fav(String word) {
        // A separate helper on the same database file checks what was saved, apart from the
        // screen.
        try (Cursor c = new DBHelper(activity).getReadableDatabase().rawQuery(
                "SELECT fav FROM dict WHERE word = ?", new String[]{word})) {
            // moveToFirst is false when dict has no such word, which gives null.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private int favIcon(RecyclerView list) {
        ImageView img = (ImageView) list.getChildAt(0).findViewById(R.id.imgFav);
        // The icon is identified by the resource it was inflated from, such as fav_red or
        // fav_grey.
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startsOnTheSearchPageOfThree() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        assertEquals(Arrays.asList("Search", "Favourites", "Word of the day"), titles);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(page(0, FragmentSearch.class).txtSearch.isShown());
    }

    @Test
    public void typingListsPrefixMatchesOnceEachAndTheButtonSearchesAgain() {
        FragmentSearch search = search("may");
        // "may" matches May and Maybe by prefix, each listed once and shown capitalized.
        assertEquals(Arrays.asList("May", "Maybe"), words(search.mRecyclerView));

        search = search("o'c");
        assertEquals(Arrays.asList("O'clock"), words(search.mRecyclerView));

        // With the adapter removed, only the button's search can fill the list again.
        search.mRecyclerView.setAdapter(null);
        search.windows.findViewById(R.id.btnSearch).performClick();
        settle();
        assertEquals(Arrays.asList("O'clock"), words(search.mRecyclerView));
    }

    @Test
    public void noMatchShowsNotAvailableUntilTheBoxIsCleared() {
        FragmentSearch search = search("zzz");
        assertEquals(View.VISIBLE, search.txtNotAvailable.getVisibility());
        assertEquals(0, search.mRecyclerView.getChildCount());

        search = search("");
        assertEquals(View.GONE, search.txtNotAvailable.getVisibility());
        assertEquals(0, search.mRecyclerView.getChildCount());
    }

    @Test
    public void heartTogglesTheSavedFavourite() {
        RecyclerView list = search("dog").mRecyclerView;
        // The first tap stores "1" and shows the red heart, and the second tap below restores "0"
        // and grey.
        list.getChildAt(0).findViewById(R.id.btnFav).performClick();
        settle();
        assertEquals("1", fav("dog"));
        assertEquals(R.drawable.fav_red, favIcon(list));

        list.getChildAt(0).findViewById(R.id.btnFav).performClick();
        settle();
        assertEquals("0", fav("dog"));
        assertEquals(R.drawable.fav_grey, favIcon(list));

        // a tap while a newer search runs in the background saves the row that is shown
        FragmentSearch search = search("may");
        search.txtSearch.setText("dog");
        // The "dog" search finishes in the background, but the main looper is not idled, so the
        // list still shows May and Maybe, and child 1 is Maybe.
        executor.runAll();
        search.mRecyclerView.getChildAt(1).findViewById(R.id.btnFav).performClick();
        settle();
        assertEquals("1", fav("maybe"));
    }

    @Test
    public void favouritesPageReloadsWhenShownAndDropsAnUnfavouritedWord() {
        FragmentFavorite favorites = page(1, FragmentFavorite.class);
        // With nothing marked, the favourites page shows its not-available text.
        assertEquals(View.VISIBLE, favorites.txtNotAvailable.getVisibility());

        search("dog").mRecyclerView.getChildAt(0).findViewById(R.id.btnFav).performClick();
        // Returning to page 1 must reload it to show the word marked on the search page.
        favorites = page(1, FragmentFavorite.class);
        assertEquals(Arrays.asList("Dog"), words(favorites.mRecyclerView));
        assertEquals(View.GONE, favorites.txtNotAvailable.getVisibility());

        // Unmarking from the favourites page clears the flag and removes the row.
        favorites.mRecyclerView.getChildAt(0).findViewById(R.id.btnFav).performClick();
        settle();
        assertEquals(0, favorites.mRecyclerView.getChildCount());
        assertEquals("0", fav("dog"));
    }

    @Test
    public void wordOfTheDayPageFillsTheEmptyTableWithADictWord() {
        // wod starts empty, so opening this page must add one dict word.
        RecyclerView list = page(2, FragmentWOD.class).mRecyclerView;
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.btnFav).getVisibility());

        row.findViewById(R.id.btnSpeak).performClick();
        String spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
        // A non-null fav shows that the spoken word exists in dict.
        assertNotNull(fav(spoken));
        assertEquals(FragmentWOD.capitalize(spoken), words(list).get(0));
    }

    @Test
    public void speakButtonSpeaksTheRowsWord() {
        search("cat").mRecyclerView.getChildAt(0).findViewById(R.id.btnSpeak).performClick();
        // The stored lower-case word is spoken, not the capitalized text on screen.
        assertEquals("cat", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }
}

/*
 * Hosts a three-page swipeable pager (search, favourites and word of the day) whose pages are
 * built only when the pager asks the adapter for them. It also owns one TextToSpeech engine,
 * created in onCreate and shut down in onDestroy. Pages reach it through speakNow.
 */
package com.obsario.tamildictionary;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The launcher: a pager over the search, favourites and word-of-the-day pages, and the speech
 * engine that their speak buttons use.
 */
public class DashboardActivity extends FragmentActivity {

    /**
     * The adapter's page count is this array's length and its titles are read from it by position,
     * so the order here fixes the page order.
     */
    private static final int[] TITLES = {R.string.search, R.string.favourites, R.string.word_of_the_day};
    private TextToSpeech tts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Created before the pager is attached, so the engine already exists by the time any page
        // can call speakNow.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
            }
        });

        // The pager calls setMenuVisibility(true) on the page that becomes current.
        ViewPager pager = findViewById(R.id.pager);
        // With this behaviour only the current page is resumed, and the other pages the pager
        // keeps are held at started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new FragmentSearch();
                } else if (position == 1) {
                    return new FragmentFavorite();
                }
                // Every position other than 0 and 1 lands here, so a fourth title would get a
                // second word-of-the-day page.
                return FragmentWOD.getInstance(DashboardActivity.this);
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
    }

    /**
     * QUEUE_FLUSH drops whatever is still queued or playing, so tapping a second word cuts off the
     * first.
     */
    public void speakNow(String word) {
        tts.speak(word, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    @Override
    protected void onDestroy() {
        // Shutting down releases the engine, so speakNow must not be reached after this.
        tts.shutdown();
        super.onDestroy();
    }
}

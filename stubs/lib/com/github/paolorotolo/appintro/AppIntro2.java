// Stand-in for AppIntro's AppIntro2 (library only served pre-AndroidX): only what this app calls.
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen intro: the slides added with addSlide are paged through, with a page counter and a
 * button that moves to the next slide and, on the last one (or with no slides), closes the intro.
 */
public class AppIntro2 extends AppCompatActivity {
    /** Fixed id of the pager, so its slide fragments find it again after re-creation. */
    private static final int PAGER_ID = 0x00a1a201;

    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private TextView counter;
    private TextView nextButton;
    private SlideAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float density = getResources().getDisplayMetrics().density;

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF263238);

        pager = new ViewPager(this);
        pager.setId(PAGER_ID);
        adapter = new SlideAdapter();
        pager.setAdapter(adapter);
        root.addView(pager, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        counter = new TextView(this);
        counter.setTextColor(Color.WHITE);
        int pad = Math.round(16 * density);
        counter.setPadding(pad, pad, pad, pad);
        root.addView(counter, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        nextButton = new TextView(this);
        nextButton.setTextColor(Color.WHITE);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        nextButton.setPadding(pad, pad, pad, pad);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int next = pager.getCurrentItem() + 1;
                // On the last slide, or with no slides, this closes the activity itself with
                // finish(). The AppIntro library instead reports the done press to the activity
                // through its onDonePressed callback.
                if (next < slides.size())
                    pager.setCurrentItem(next, true);
                else
                    finish();
            }
        });
        root.addView(nextButton, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateControls();
            }
        });
        setContentView(root);
        updateControls();
    }

    /** Appends a slide. */
    public void addSlide(@NonNull Fragment fragment) {
        slides.add(fragment);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateControls();
        }
    }

    private void updateControls() {
        int position = pager.getCurrentItem();
        counter.setText(slides.isEmpty() ? "" : (position + 1) + " / " + slides.size());
        nextButton.setText(position + 1 < slides.size() ? "\u203A" : "\u2713");
    }

    private class SlideAdapter extends FragmentStatePagerAdapter {
        SlideAdapter() {
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return slides.get(position);
        }

        @Override
        public int getCount() {
            return slides.size();
        }
    }
}

/*
 * Runs a consent flow as a pager of slide fragments. onCreate wires the pager and buttons, then
 * calls the subclass's init, which adds slides through addSlide or addSlidefragment. Only after
 * that are the dots built for the slide count and the adapter attached. Every page change goes
 * through showPage, which shows Agree and Disagree only on the last slide and moves the selected
 * dot. Here the Agree, Disagree and Cancel handlers are empty; subclasses override them.
 */
package com.teltevia.android.researchdroid.Consent;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.teltevia.android.researchdroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through consent slides. A subclass adds its slides in init; the last slide shows Agree and
 * Disagree, the others Next, and Cancel is always at hand. Dots under the pager mark the page.
 */
public abstract class ResearchKitBrain extends AppCompatActivity {

    /**
     * Static so a slide can lock paging while its learn-more panel is open.
     */
    private static CustomViewPager pager;
    /**
     * Slides in page order. The adapter reads this list directly, so its size is the page count.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private FragmentPagerAdapter adapter;
    private IndicatorController indicator;
    private View nextButton, agreeButton, disagreeButton;
    /**
     * The number given to the next slide made by addSlide, so slides are numbered 0, 1, 2 in the
     * order they are added.
     */
    private int slideCounter = 0;

    public static CustomViewPager getPager() {
        return pager;
    }

    public abstract void init(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent_slides);
        pager = findViewById(R.id.consent_pager);
        nextButton = findViewById(R.id.consent_next);
        agreeButton = findViewById(R.id.consent_agree);
        disagreeButton = findViewById(R.id.consent_disagree);

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible slide reaches the resumed
        // state; the pager's other slides stop at started.
        adapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };

        // setCurrentItem fires onPageSelected, so the buttons and dots update through showPage.
        // Next is hidden on the last slide.
        nextButton.setOnClickListener(v -> pager.setCurrentItem(pager.getCurrentItem() + 1));
        agreeButton.setOnClickListener(v -> onAgreePressed());
        disagreeButton.setOnClickListener(v -> onDisagreePressed());
        findViewById(R.id.consent_cancel).setOnClickListener(v -> onCancelPressed());

        // The slides must be added here: the dot count is read right after this call, so a slide
        // added later gets no dot.
        init(savedInstanceState);

        indicator = new DotIndicator();
        ((ViewGroup) findViewById(R.id.consent_dots)).addView(indicator.newInstance(this));
        // Builds one dot for each slide added so far.
        indicator.initialize(fragments.size());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // onPageSelected does not fire for the initial page, so the first slide's buttons are set
        // here. With a single slide it counts as last, so Agree and Disagree show at once.
        showPage(0);
    }

    public void addSlide(int layoutResId, String title, String shortDesc, String longDesc, String screenType) {
        addSlidefragment(ConsentLayoutFragmentDynamic.newInstance(layoutResId, title, shortDesc, longDesc, screenType, slideCounter++));
    }

    public void addSlidefragment(Fragment fragment) {
        fragments.add(fragment);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showPage(int position) {
        // With 3 slides only position 2 is last. With no slides size-1 is -1, so no position
        // counts as last.
        boolean last = position == fragments.size() - 1;
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        agreeButton.setVisibility(last ? View.VISIBLE : View.GONE);
        disagreeButton.setVisibility(last ? View.VISIBLE : View.GONE);
        indicator.selectPosition(position);
    }

    public void onAgreePressed() {
    }

    public void onDisagreePressed() {
    }

    protected void onCancelPressed() {
    }

    /**
     * Called when a dot is tapped; the page change then updates the buttons through
     * onPageSelected.
     */
    public void onDotSelected(int position) {
        pager.setCurrentItem(position);
    }

    /**
     * Back pages back; on the first slide it cancels.
     */
    @Override
    public void onBackPressed() {
        // On the first slide, Back cancels instead of leaving through the default back handling.
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        } else {
            onCancelPressed();
        }
    }

    /**
     * A row of round dots, the selected one in the accent colour; a tapped dot opens its slide.
     */
    private class DotIndicator implements IndicatorController {
        /**
         * The container created by newInstance; initialize and selectPosition both assume
         * newInstance has already run.
         */
        private LinearLayout dots;

        @Override
        public View newInstance(Context context) {
            dots = new LinearLayout(context);
            dots.setOrientation(LinearLayout.HORIZONTAL);
            return dots;
        }

        @Override
        public void initialize(int count) {
            dots.removeAllViews();
            // The dot size is 10 dp in pixels; for example it is 20 px at density 2.0. Each side's
            // margin is half that, so neighbouring dots sit one dot width apart.
            int size = (int) (10 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < count; i++) {
                View dot = new View(ResearchKitBrain.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(size / 2, 0, size / 2, 0);
                dot.setLayoutParams(params);
                // A per-iteration copy of the loop index, so each dot's click listener keeps its
                // own slide position.
                final int position = i;
                dot.setOnClickListener(v -> onDotSelected(position));
                dots.addView(dot);
            }
        }

        @Override
        public void selectPosition(int index) {
            for (int i = 0; i < dots.getChildCount(); i++) {
                // Every dot gets a new background on each call, so the previously selected dot
                // returns to grey.
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.OVAL);
                shape.setColor(getResources().getColor(i == index ? R.color.colorAccent : R.color.gray));
                dots.getChildAt(i).setBackground(shape);
            }
        }
    }
}

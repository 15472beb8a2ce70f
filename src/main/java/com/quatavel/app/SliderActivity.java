/*
 * Shows a swipeable image slider whose caption follows the selected page, plus a Done button that
 * leaves the slider for good. ImageSliderAdapter supplies the pages, the TabLayout mirrors them as
 * indicators, and the page-change listener swaps tvDescription's text by page index. Pressing Done
 * records the welcome flag in the shared TetraPrefs preferences and opens CardHomeAct.
 */
package com.quatavel.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.quatavel.app.adapters.ImageSliderAdapter;
import com.quatavel.app.home.CardHomeAct;
import com.google.android.material.tabs.TabLayout;
import com.velrerix.medico.app.R;

public class SliderActivity extends AppCompatActivity {
    ViewPager viewPager;
    TabLayout tbLayout;
    Button btnDone;
    TextView tvDescription;
    /**
     * Final and false, so every launch of CardHomeAct from this screen passes false for
     * ShowActiveOrder.
     */
    private final boolean mShowActiveOrders = false;
    /**
     * Same preference file name that AboutDialogFrag uses for its test-mode and server settings.
     */
    private static final String PREFS = "TetraPrefs";
    private static final String WELCOME_VIDEO_WATCHED = "FindeeWelcomeVideoWatched";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_slider);

        viewPager = findViewById(R.id.viewPager);
        tbLayout = findViewById(R.id.tbLayout);
        btnDone = findViewById(R.id.btn_done);
        tvDescription = findViewById(R.id.tv_description);

        ImageSliderAdapter adapter = new ImageSliderAdapter(this);
        viewPager.setAdapter(adapter);

        // The second argument makes the tabs refresh when the adapter's data set changes, so the
        // indicators stay in step with the pages.
        tbLayout.setupWithViewPager(viewPager, true);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sp = getSharedPreferences(PREFS, MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // apply updates the in-memory value at once and writes to disk asynchronously, so
                // later reads in this process see true even before the write finishes.
                editor.putBoolean(WELCOME_VIDEO_WATCHED, true);
                editor.apply();

                Intent intent = new Intent(SliderActivity.this, CardHomeAct.class);
                intent.putExtra("ShowActiveOrder", mShowActiveOrders);
                intent.putExtra("ShowHome", true); // Show the home screen
                // If CardHomeAct is already in the task, the activities above it are cleared
                // instead of a second copy being stacked. finish then removes this slider, so Back
                // does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Indexes 0 to 5 map to six captions. Any other index leaves the previous caption
                // in place.
                switch (i) {
                    case 0:
                        tvDescription.setText(getResources().getText(R.string.image_description_1));
                        break;
                    case 1:
                        tvDescription.setText(R.string.image_description_2);
                        break;
                    case 2:
                        tvDescription.setText(R.string.image_description_3);
                        break;
                    case 3:
                        tvDescription.setText(R.string.image_description_4);
                        break;
                    case 4:
                        tvDescription.setText(R.string.image_description_5);
                        break;
                    case 5:
                        tvDescription.setText(R.string.image_description_6);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


    }
}

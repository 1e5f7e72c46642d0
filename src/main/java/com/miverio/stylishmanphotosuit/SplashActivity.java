/*
 * Sets up the statics other screens read, starts loading the save interstitial when online and
 * shows a two-page pager. context holds the application context, not this activity, so it can be
 * kept after the screen closes. screenWidth is the display width in pixels when the app starts.
 * The interstitial is only created when a connection is found, so the static may be null and
 * readers must check it. Page 0 is the suits grid and page 1 the saved images, each titled from a
 * string resource.
 */
package com.miverio.stylishmanphotosuit;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The launcher: sets the statics other screens read, loads the save interstitial when online and
 * shows the home screen with the suits grid and the saved images as two pages.
 */
public class SplashActivity extends AppCompatActivity {
    public static Context context;
    public static int screenWidth;
    public static InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = getApplicationContext();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        if (new ConnectionDetector(this).isConnectingToInternet()) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.Interstitial_Ad_save));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Makes a new fragment each time; FragmentPagerAdapter only calls getItem when it
                // has no fragment stored for that position.
                return position == 0 ? new SuitsFragment() : new ViewFilesFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.suits : R.string.my_images);
            }
        });
    }
}

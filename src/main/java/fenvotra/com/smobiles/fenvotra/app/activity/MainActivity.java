/*
 * Hosts the app's three tabs, recording, record list and settings, in a ViewPager. On creation it
 * seeds default recording settings on first run, copies the "appSertings" preferences into the
 * AppSettings singleton and requests a banner and an interstitial ad. Switching to the list tab
 * reloads every record from DBHelper into the Singleton list before the list fragment redraws. The
 * first Back press shows the interstitial instead of leaving, and a rate dialog records the user's
 * answer in the same preferences.
 */
package fenvotra.com.smobiles.fenvotra.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

import fenvotra.com.smobiles.fenvotra.R;
import fenvotra.com.smobiles.fenvotra.app.fragment.RecordFragment;
import fenvotra.com.smobiles.fenvotra.app.fragment.RecordListFragment;
import fenvotra.com.smobiles.fenvotra.app.fragment.SettingFragment;
import fenvotra.com.smobiles.fenvotra.app.helper.DBHelper;
import fenvotra.com.smobiles.fenvotra.app.model.Record;
import fenvotra.com.smobiles.fenvotra.app.util.AppSettings;
import fenvotra.com.smobiles.fenvotra.app.util.Singleton;

public class MainActivity extends FragmentActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Database helper created in onCreate; loadData reads from it on each switch to the list tab.
     */
    private DBHelper mydb;
    /**
     * Assigned in onCreate; showRateDialog reads and writes through it, so it can only run after
     * onCreate.
     */
    private SharedPreferences sharedPref;
    private Toolbar toolbar;
    /**
     * Created and set loading in onCreate; displayInterstitial depends on it being non-null.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Starts at 0 for each activity instance; only its move from 0 to 1 changes behaviour.
     */
    private int backPressedCount;
    /**
     * Shows the ad only once it has finished loading; otherwise just a log line is written, and
     * either way the caller carries on.
     */
    public void displayInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            Log.d("PlayerActivity", "******************* SHOWING");
        }
        else {
            Log.d("PlayerActivity", "******************* NOT SHOWING");
        }
    }
    private int[] tabIcons = {
            android.R.drawable.ic_btn_speak_now,
            android.R.drawable.ic_media_play,
            android.R.drawable.ic_menu_manage

    };


    public void showRateDialog() {

        // One editor is shared by both buttons; each writes 1 to "appRateStatus" and commits.
        final SharedPreferences.Editor editor = sharedPref.edit();
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.start)
                .setTitle("Rate us!")
                .setMessage("You can support us by giving stars.")
                .setPositiveButton("yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // -1 means the key was never written, so the store page opens only
                                // on the first "yes"; after either answer the key is 1 and a later
                                // "yes" does nothing.
                                if (sharedPref.getInt("appRateStatus", -1) == -1) {
                                    editor.putInt("appRateStatus", 1);
                                    editor.commit();

                                    final Intent goToMarket = new Intent(
                                            Intent.ACTION_VIEW)
                                            .setData(Uri
                                                    .parse("https://play.google.com/store/apps/details?id=fenvotra.com.smobiles.fenvotra"));
                                    startActivity(goToMarket);


                                }
                            }
                        }).setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                editor.putInt("appRateStatus", 1);
                                editor.commit();
                            }
                        });
        alertDialog.show();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);


        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter must be set before setupWithViewPager, which builds one tab per page;
        // setupTabIcons then needs those three tabs to exist.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);


        setupTabIcons();
        mydb = new DBHelper(this);


        // Only page selection is acted on; the scroll callbacks are left empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 1 is the record list. loadData must fill the Singleton before refreshView
                // reads it. instantiateItem returns the fragment the pager shows, which after a
                // recreation is the restored one, not the instance added in setupViewPager.
                if (viewPager.getCurrentItem() == 1) {
                    loadData();
                    RecordListFragment recordListFragment = (RecordListFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
                    recordListFragment.refreshView();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });




        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the theme's
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }


        sharedPref = getSharedPreferences("appSertings", MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPref.edit();


        // A missing key reads as -1, so defaults are seeded once per install; the flag is then set
        // to 1 and committed.
        int installFirstTime = sharedPref.getInt("appInstallFirstTieme", -1);
        if (installFirstTime == -1) {
            loadStandards();
            editor.putInt("appInstallFirstTieme", 1);
            editor.commit();
        }


        // Each setting falls back to -1 or "" only when its key is absent, and loadStandards has
        // written all six keys on the first run.
        AppSettings.getInstance().setSampleRate(sharedPref.getInt("sampleRate", -1));
        AppSettings.getInstance().setEncodeRate(sharedPref.getInt("encoder", -1));
        AppSettings.getInstance().setAudioSource(sharedPref.getInt("audioSource", -1));
        AppSettings.getInstance().setChannel(sharedPref.getInt("audioChannel", -1));
        AppSettings.getInstance().setAudioFormat(sharedPref.getString("audioFormat", ""));
        // On a fresh creation this picks up the path FilePicker committed as "recordPath" before
        // returning here.
        AppSettings.getInstance().setFilePath(sharedPref.getString("recordPath", ""));


        // The ad requests complete asynchronously, so the interstitial may still be loading when
        // Back is first pressed.
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
//        fullscreen bannder

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest interstitialRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(interstitialRequest);


    }


    /**
     * Writes a default only for keys that are absent, so values already chosen are kept. The
     * defaults are 44100 sample rate, 320000 encoder, "wav", source 1, channel 2 and the external
     * storage directory as record folder.
     */
    private void loadStandards() {
        SharedPreferences settings = getSharedPreferences("appSertings", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        if (settings.getInt("sampleRate", -1) == -1) {
            editor.putInt("sampleRate", 44100);
        }
        if (settings.getInt("encoder", -1) == -1) {
            editor.putInt("encoder", 320000);
        }
        if (settings.getString("audioFormat", "") == "") {
            editor.putString("audioFormat", "wav");
        }
        if (settings.getInt("audioSource", -1) == -1) {
            editor.putInt("audioSource", MediaRecorder.AudioSource.MIC);
        }
        if (settings.getInt("audioChannel", -1) == -1) {
            editor.putInt("audioChannel", 2);
        }
        // The default folder is the root of external storage as an absolute path.
        if ("".equals(settings.getString("recordPath", ""))) {
            editor.putString("recordPath", Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        // All missing defaults go out in one synchronous commit, before onCreate reads them back.
        editor.commit();
    }

    /**
     * Puts an icon-only custom view on each tab; indices 0 to 2 follow the order setupViewPager
     * adds the fragments, and getTabAt would return null if fewer tabs existed.
     */
    private void setupTabIcons() {
        TextView t1 = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        t1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mic, 0, 0);
        tabLayout.getTabAt(0).setCustomView(t1);

        TextView t2 = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        t2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.play, 0, 0);
        tabLayout.getTabAt(1).setCustomView(t2);

        TextView t3 = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        t3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.setting, 0, 0);
        tabLayout.getTabAt(2).setCustomView(t3);

    }

    /**
     * Fragment order fixes the tab indices: 0 recording, 1 record list, 2 settings; onPageSelected
     * depends on index 1 being RecordListFragment.
     */
    private void setupViewPager(ViewPager viewPager) {

        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFrag(new RecordFragment(), "RecordFragment");
        pagerAdapter.addFrag(new RecordListFragment(), "RecordListFragment");
        pagerAdapter.addFrag(new SettingFragment(), "SettingFragment");
        viewPager.setAdapter(pagerAdapter);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public ViewPagerAdapter getViewPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * Keeps fragments and titles in two parallel lists filled by addFrag; the titles are stored
     * but getPageTitle returns null, so tabs show only the custom views from setupTabIcons.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for
            // the position, such as on first display.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Rebuilds the record list from every row of getAllCursor, copying each named column into a
     * Record in cursor order. A null or empty cursor gives an empty list, and the Singleton list
     * is replaced in every case, so records from an earlier load do not remain.
     */
    private void loadData() {
        ArrayList<Record> recordArrayList = new ArrayList<>();
        Cursor rs = mydb.getAllCursor();
        if (rs != null) {
            if (rs.moveToFirst()) {
                do {
                    Record rec = new Record();
                    // The id is read as a string and stored on the Record as such.
                    String id = rs.getString(rs.getColumnIndex("id"));
                    String recName = rs.getString(rs.getColumnIndex("recName"));
                    String recPath = rs.getString(rs.getColumnIndex("recPath"));
                    String recDate = rs.getString(rs.getColumnIndex("recDate"));
                    String recDesc = rs.getString(rs.getColumnIndex("recDesc"));

                    rec.setRecTitle(rs.getString(rs.getColumnIndex("recTitle")));
                    rec.setRecPath(recPath);
                    rec.setRecDesc(recDesc);
                    rec.setRecName(recName);
                    rec.setId(id);
                    rec.setRecDate(recDate);
                    recordArrayList.add(rec);
                } while (rs.moveToNext());
            }
            // Closed only after the last row, once every value has been copied out.
            rs.close();
        }
        Singleton.getInstance().setRecordArrayList(recordArrayList);
    }


    /**
     * The first press on an instance is consumed: the counter rises to 1 and the interstitial
     * shows if loaded. Every later press falls through to the default Back handling.
     */
    @Override
    public void onBackPressed() {

        if(backPressedCount==0){
            backPressedCount++;
            this.displayInterstitial();
        }else{
            super.onBackPressed();
        }

    }
}

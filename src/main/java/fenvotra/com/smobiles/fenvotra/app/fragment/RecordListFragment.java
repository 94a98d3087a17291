/*
 * Shows the shared list of recordings in a ListView, runs a rotating image that other code can
 * start and stop, and holds an interstitial ad. onCreate starts loading the ad before any view
 * exists. onCreateView then inflates the layout and calls refreshView, which finds the views and
 * builds a new adapter over the list the Singleton holds at that moment. playAnim, stopAnim and
 * displayInterstitial are public and need onCreate and onCreateView to have run first, because
 * they use animItem and mInterstitialAd directly.
 */
package fenvotra.com.smobiles.fenvotra.app.fragment;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import fenvotra.com.smobiles.fenvotra.R;
import fenvotra.com.smobiles.fenvotra.app.adapter.CustomRecordAdapter;
import fenvotra.com.smobiles.fenvotra.app.model.Record;
import fenvotra.com.smobiles.fenvotra.app.util.Singleton;

public class RecordListFragment extends Fragment {
    ListView listView;
    private AlphaAnimation anim;
    /**
     * Each refreshView call replaces it. It holds this fragment and its views, so it is not static.
     */
    private CustomRecordAdapter adapter;
    private ImageView animItem;
    /**
     * Holds the same list reference the Singleton returns; the fragment does not copy it.
     */
    private ArrayList<Record> recordArrayList;
    InterstitialAd mInterstitialAd;

    /**
     * Root of the inflated layout, set in onCreateView. refreshView searches it, so refreshView
     * can only be called after onCreateView.
     */
    private View genericView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        genericView = inflater.inflate(R.layout.record_list, container, false);


        refreshView();
        return genericView;
    }

    /**
     * Finds the views again and swaps in a new adapter over the Singleton's current list. Calling
     * it after the list changes makes the ListView show that change.
     */
    public void refreshView() {
        listView = (ListView) genericView.findViewById(R.id.recordListView);
        animItem = (ImageView) genericView.findViewById(R.id.imgEq);

        recordArrayList = Singleton.getInstance().getRecordArrayList();
        // The same list is passed as both list arguments, along with the root view and this
        // fragment.
        adapter = new CustomRecordAdapter(recordArrayList, getContext(), genericView, recordArrayList,this);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The snackbar is anchored to the row that was tapped, not to the fragment root.
                Snackbar.make(view, "lolololo", Snackbar.LENGTH_LONG)
                        .setAction("No action", null).show();
            }
        });
    }

    public void playAnim() {
        // Passing true makes the set share its interpolator, so the DecelerateInterpolator below
        // also applies to the rotation.
        AnimationSet mFrontAnimation = new AnimationSet(true);
        mFrontAnimation.setInterpolator(new DecelerateInterpolator());
        mFrontAnimation.setFillAfter(true);
        mFrontAnimation.setFillEnabled(true);

        // Turns the image from 0 to -90 degrees around its own center, given as 0.5 of its width
        // and height.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, -90.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setFillAfter(true);
        // Each repeat restarts at 0 degrees, so the image turns a quarter turn every 500 ms and
        // snaps back, until stopAnim clears it.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        mFrontAnimation.addAnimation(rotateAnimation);


        animItem.startAnimation(mFrontAnimation);

    }

    public void stopAnim() {
        // Clearing the animation puts the image back in its unrotated pose.
        animItem.clearAnimation();
    }

    public void displayInterstitial() {
        // If the ad has not finished loading, nothing is shown and only a log line is written.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            Log.d("PlayerActivity", "******************* SHOWING");
        }else {
            Log.d("PlayerActivity", "******************* NOT SHOWING");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts as soon as the fragment is created, so the ad has time to arrive before
        // displayInterstitial is called.
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        mInterstitialAd.loadAd(adRequest);
    }
}

/*
 * Shows a person's profile: a collapsing header with names, photo and likes, a like button, and
 * tabs built by PersonTabsAdapter. onCreate takes the id, name and image from the extras or a
 * link, shows the name and image at once, and requests the full details with request code 10.
 * onSuccess parses the details into personData and calls populateViews, which wires the header,
 * the scroll listener, the like button and the tabs. A like is sent with code 11; on success the
 * details are fetched again quietly, so the views refresh. Both requests share TAG, which onStop
 * cancels.
 */
package com.welmenex.irib.market.person;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.appbar.AppBarLayout;
import com.welmenex.account.AccountUtils;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.ui.TabbedActivity;
import com.welmenex.tdh.visor.R;

import androidx.fragment.app.FragmentPagerAdapter;

import com.bumptech.glide.RequestBuilder;

import app.ui.helpers.AppUtils;
import app.ui.listener.VisorUtils;
import app.ui.listener.SectionResources;
import app.catalog.PersonDetail;
import app.person.PersonBioFragment;
import app.person.PersonInfoFragment;
import app.product.ProductsFragment;
import app.login.PendingAction;
import app.account2.ApiResponseHandler;
import app.account2.BaseApiRequest;
import app.account2.RetryListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonActivity extends TabbedActivity implements View.OnClickListener, RetryListener, ApiResponseHandler.ApiCallback {
    public int personId;
    public String personName;
    public String personImage;
    /**
     * Stays an empty PersonDetail until the first details response is parsed. The tabs adapter,
     * the scroll listener and the share action all read it.
     */
    public PersonDetail personData;

    public View progressOverlay;
    public TextView toolbarNameView;
    public ImageView photoThumb;
    public FloatingActionButton likeButton;
    /**
     * Kept so the next populateViews call can remove the old listener before adding a new one.
     */
    public AppBarLayout.OnOffsetChangedListener offsetListener;

    /**
     * The bio page copies fields from personData into its arguments when getItem creates it. So
     * this adapter is only set up from populateViews, after the details have loaded.
     */
    public class PersonTabsAdapter extends FragmentPagerAdapter {
        @Override
        public int getCount() {
            return SectionResources.personSections.length;
        }

        public PersonTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(SectionResources.personSections[position]);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            Fragment fragment;

            // Position 1 is the info page and 2 the products page; 0 and any other position fall
            // through to the bio page.
            switch (position) {
                case 1:
                    fragment = new PersonInfoFragment();
                    args.putInt("personID", personId);
                    break;
                case 2:
                    fragment = new ProductsFragment();
                    ListParams params = new ListParams();
                    // The products page is filtered by this person alone, passed as a Parcelable
                    // ListParams.
                    params.person = String.valueOf(personId);
                    args.putParcelable("productsParams", params);
                    break;
                case 0:
                default:
                    fragment = new PersonBioFragment();
                    args.putString("personBio", personData.biography);
                    args.putString("personAge", personData.age);
                    args.putString("personNat", personData.nationality);
                    args.putString("personBP", personData.birthplace);
                    break;
            }

            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Code 10 marks the details request in onSuccess, handleOffline and onError. verbose is true
     * on the first load and on retry, and false for the reload after a like.
     */
    public final void fetchPerson(boolean verbose) {
        Map<String, String> params = new HashMap<>();
        params.put("person", String.valueOf(personId));

        // Start loading the person details
        ApiResponseHandler responseHandler = new ApiResponseHandler(
                this, AccountUtils.getUserAndToken(this, params), 10, this, progressOverlay
        );
        responseHandler.fetch(TAG, verbose, 10);
    }

    public final void showNameAndPhoto(String name, String photo) {
        TextView nameTextView = findViewById(R.id.person_name_fa);
        VisorUtils.setTextOrHide(nameTextView, name);
        // The toolbar name view is only set once the views are populated
        if (toolbarNameView != null)
            toolbarNameView.setText(name);

        // Load the photo thumb
        photoThumb = findViewById(R.id.person_photo_thumb);
        try {
            // Any exception while starting the Glide load is logged and leaves the thumb
            // unchanged; the name has already been set.
            RequestBuilder<android.graphics.Bitmap> photoRequest = com.bumptech.glide.Glide.with(this).asBitmap().load(photo);
            photoRequest.apply(VisorUtils.profileOptions).into(photoThumb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void populateViews() {
        View decorView = getWindow().getDecorView();
        // Views are looked up from the window's root so the whole layout, including the app bar,
        // can be searched.
        View view = decorView.getRootView();
        if (view == null)
            return;

        AppBarLayout barLayout = view.findViewById(R.id.appbar);
        if (barLayout != null) {
            toolbarNameView = barLayout.findViewById(R.id.toolbar_person_name);
            // Read once per populateViews call, so the threshold uses the scroll range the bar had
            // at that moment.
            final int halfScrollRange = barLayout.getTotalScrollRange() / 2;
            // Fade the toolbar name and toggle the like button while scrolling; a reload replaces
            // the listener of the load before.
            barLayout.removeOnOffsetChangedListener(offsetListener);
            barLayout.addOnOffsetChangedListener(offsetListener = new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // verticalOffset is 0 when the bar is fully expanded and falls toward minus
                    // the total scroll range as it collapses. Above minus half the range, the
                    // toolbar name is hidden.
                    if (verticalOffset > -halfScrollRange) {
                        // Mostly expanded: hide the toolbar name
                        toolbarNameView.setAlpha(0);
                        // The liked state is read when the callback runs, not when the listener is
                        // created, so a reload after liking is reflected.
                        if (!personData.liked)
                            likeButton.show(true);
                    } else {
                        // Mostly collapsed: fade in the toolbar name
                        likeButton.hide(true);
                        // With a range of 400, half is 200. At -300 the alpha is |-300 + 200| /
                        // 400 = 0.25, doubled to 0.5; fully collapsed at -400 it is 0.5, doubled
                        // to 1. So the name fades in over the second half of the collapse.
                        float alpha = Math.abs(verticalOffset + halfScrollRange) / (float) appBarLayout.getTotalScrollRange();

                        toolbarNameView.setAlpha(2 * alpha);
                    }
                }
            });
        }

        // Called again with the fetched data. Now that toolbarNameView is set, the toolbar name is
        // filled too.
        showNameAndPhoto(personData.nameFa, personData.photo);

        TextView nameEnTextView = view.findViewById(R.id.person_name_en);
        VisorUtils.setTextOrHide(nameEnTextView, personData.nameEn);

        TextView likesTextView = view.findViewById(R.id.person_likes);
        VisorUtils.setTextOrHide(likesTextView, personData.likesText);

        likeButton = findViewById(R.id.person_like_btn);
        likeButton.setOnClickListener(this);
        // INVISIBLE, not GONE, keeps the button's place in the layout.
        likeButton.setVisibility(personData.liked ? View.INVISIBLE : View.VISIBLE);

        // Set the tab adapter
        setupTabs(new PersonTabsAdapter(getSupportFragmentManager()), R.layout.tab_light);

        // Show tutorials
        if (!personData.liked && (personId % 2 == 0)) {
            // The like tutorial appears only for an unliked person with an even id. Odd ids get
            // the share tutorial from onCreateOptionsMenu instead. Negative odd ids get neither,
            // because their remainder is -1.
            showShowcase(this, likeButton, R.string.showcase_person_like, "person_like");
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.person_like_btn:
                // Logged-out users go to login with request code 100. onActivityResult recreates
                // the activity when login returns result 1, so the screen reloads as the logged-in
                // user.
                if (!AccountUtils.isLoggedIn(this))
                    AppUtils.startLoginActivityWithReason(
                            this, PendingAction.POR_LIKE_PERSON, null, 100
                    );
                else {
                    // Require indeterminate progress
                    likeButton.setIndeterminate(true);

                    // The spinner set above is stopped in onSuccess, handleOffline or onError for
                    // code 11.
                    Map<String, String> params = new HashMap<>();
                    params.put("person", String.valueOf(personId));
                    params.put("like", "1");

                    // Send the like person request
                    ApiResponseHandler responseHandler = new ApiResponseHandler(
                            this, AccountUtils.getUserAndToken(this, params), 11, this, false
                    );
                    responseHandler.fetch(TAG, false, 0);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_person);

        progressOverlay = findViewById(R.id.person_progress_overlay);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            personId = bundle.getInt("personID");
            personName = bundle.getString("personName");
            personImage = bundle.getString("personImage");
        }

        // When opened from a link
        Uri data = getIntent().getData();
        // A link's id replaces the extras. A missing or non-numeric id makes Integer.valueOf throw
        // NumberFormatException, which leaves the id at 0.
        if (data != null) {
            try {
                String personID = data.getQueryParameter("id");
                personId = Integer.valueOf(personID);
            } catch (NumberFormatException nfe) {
                personId = 0;
            }
        }

        // Clears the default title; the name is shown in the header views instead.
        setTitle("");
        // Shows the name and image passed in by the caller right away, before the details request
        // returns.
        showNameAndPhoto(personName, personImage);

        if (personData == null) {
            personData = new PersonDetail();

            // Fetch the person details
            fetchPerson(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.person, menu);

        // While the menu is being inflated, the share item's view is not yet in the hierarchy. So
        // the lookup and the tutorial are posted to run afterwards.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                View shareTarget = findViewById(R.id.action_share_person);
                if (personId % 2 == 1)
                    showShowcase(PersonActivity.this, shareTarget, R.string.showcase_person_share, "person_share");
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_share_person:
                String shareText = getString(R.string.person_share_text, personData.nameFa, personData.nameEn);

                // personData.id is set from personId in onSuccess, so the link carries the id this
                // screen was opened with.
                VisorUtils.shareText(this, shareText + "https://catalog.example/person/?id=" + personData.id);
                AppUtils.logShareEvent(firebaseAnalytics, "PERSON", personData.nameFa, "person/" + personData.id);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels both the details request and the like request, since both are sent under TAG.
        BaseApiRequest.cancelRequests(this, TAG);
    }

    @Override
    public void onSuccess(int reqCode, JSONObject response) {
        switch (reqCode) {
            case 10:
                try {
                    JSONObject person = response.getJSONObject("person");
                    personData.parseJson(this, person);

                    // Fill the initial id
                    personData.id = personId;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when parsing threw, using whatever personData holds.
                populateViews();
                break;
            case 11:
                // The like succeeded, so the button is hidden. The quiet reload below refreshes
                // the likes text and liked state, and its success runs populateViews again.
                likeButton.setIndeterminate(false);
                likeButton.setVisibility(View.INVISIBLE);

                // Reload the person details
                fetchPerson(false);
                break;
        }
    }

    @Override
    public boolean handleOffline(int reqCode) {
        // Only the details request shows the connection error view, with onRetry as the way back.
        // The like request only stops its spinner and returns false.
        switch (reqCode) {
            case 10:
                AppUtils.showConnectionError(getSupportFragmentManager(), this, R.id.container, false);
                return true;
            default:
                likeButton.setIndeterminate(false);
        }
        return false;
    }

    @Override
    public void onRetry() {
        AppUtils.dismissConnectionError(getSupportFragmentManager());
        fetchPerson(true);
    }

    @Override
    public boolean onError(int reqCode, boolean requestFailed) {
        // Same split as handleOffline: code 10 gets the error view, and any other code only stops
        // the like spinner.
        switch (reqCode) {
            case 10:
                AppUtils.showConnectionError(getSupportFragmentManager(), this, R.id.container, false);
                return true;
            default:
                likeButton.setIndeterminate(false);
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Recreate after a successful login
        if (requestCode == 100 && resultCode == 1)
            recreate();
    }
}

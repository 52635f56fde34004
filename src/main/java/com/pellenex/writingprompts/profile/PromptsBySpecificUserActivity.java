/*
 * Shows one user's profile: picture, name, follower and following counts, a follow toggle, and a
 * tab pager of that user's prompts, stories, likes and, on the signed-in user's own profile,
 * bookmarks. onCreate reads the profile ID and display data from the launching intent and decides
 * whether the profile is the viewer's own. It then starts a one-time database read that fills the
 * follower and following counts and maps and marks the follow button. For an own profile a second
 * read loads the user record and bookmarks, stores them on the application-wide user, and only
 * then builds the four-page pager; other profiles get a three-page pager at once. Username edits
 * go from the options menu through SaveUserNameDialog to ChangeUserDetails, with this activity as
 * the listener whose onUserNameChanged updates the shown name.
 */
package com.pellenex.writingprompts.profile;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pellenex.writingprompts.BookmarkFragment;
import com.pellenex.writingprompts.PromptsFeedAdapter;
import com.pellenex.writingprompts.LikesFragment;
import com.pellenex.writingprompts.PromptsFragment;
import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.User;
import com.pellenex.writingprompts.UserPrompts;
import com.pellenex.writingprompts.WritingPrompts;
import com.pellenex.writingprompts.coinsReward.CoinsDetailsActivity;
import com.pellenex.writingprompts.follow.FollowHandler;
import com.pellenex.writingprompts.settings.ChangeUserDetails;
import com.pellenex.writingprompts.settings.SaveUserNameDialog;
import com.pellenex.writingprompts.story.ListOfStoriesUnderAUserFragment;
import com.pellenex.writingprompts.user.UserService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Profile screen of a user, with tabs for prompts, stories, likes and, on one's own profile, bookmarks.
 */
public class PromptsBySpecificUserActivity extends AppCompatActivity implements BookmarkFragment.OnFragmentInteractionListener, PromptsFragment.OnFragmentInteractionListener, SaveUserNameDialog.SaveUserNameListener, ChangeUserDetails.ChangeUserNameListener, View.OnClickListener{
    public FloatingActionButton addPromptFAB;
    private ImageView userImage, coinedWriterIconIV;
    private TextView userNameTV, followerCount, followingCount, followersText, followingText;
    /**
     * Stays null unless the intent supplies it; while null, onCreate loads the default picture
     * instead of a URL.
     */
    private String userImageURL = null;

    /**
     * thisProfileUserID is the profile being shown, taken from the intent's userID extra; the
     * database reads, the follow actions and every fragment are keyed on it.
     */
    String userName, thisProfileUserID;
    private ViewPager mViewPager;
    private TabLayout tabLayout;
    private ProgressBar mProgressBar;
    private PromptsFeedAdapter mAdapter;
    private ArrayList<UserPrompts> userPromptList = new ArrayList<>();
    private User mGlobalUser, userFromFirebase;
    /**
     * isOtherProfile is true when the viewer is not on their own profile; it picks three or four
     * tabs, decides whether the follow button and edit menu appear, and is passed to each
     * fragment.
     */
    private boolean isOtherProfile = false, isProfile = true;
    final ArrayList<String> promptKeys = new ArrayList<>();
    /**
     * Bookmarked prompt IDs, parallel by index to bookmarkedKeys; either taken from the intent or
     * rebuilt from the database, then handed to the prompt and likes fragments when their pages
     * are created.
     */
    String[] bookmarkedPromptIDs;
    private ArrayList<String> bookmarkedPromptIDsArrayList=new ArrayList<>();
    /**
     * Set when an own profile is opened without a non-empty bookmarks extra, meaning the bookmarks
     * must come from the database read.
     */
    private boolean haveToGetBookmarks=false;
    /**
     * Tab labels by page index; initTabs reads them positionally, so their order has to match the
     * pages returned by each adapter's getItem.
     */
    private String[] fragmentTitles = {"Prompts", "Stories", "Bookmarks", "Likes"};
    private String[] fragmentTitlesForOtherProfile = {"Prompts", "Stories", "Likes"};
    /**
     * currentUserName holds the name shown when the edit dialog opens; onSaveUserNameClicked
     * compares the dialog result against it so an unchanged name triggers no update.
     */
    private String currentUserName ="", newUserName = currentUserName;
    private ArrayList<String> userPromptIDsList=new ArrayList<>(), userStoriesIDsList = new ArrayList<>(), userCommentsIDsList=new ArrayList<>();
    /**
     * Follower and following user IDs mapped to their stored values; LinkedHashMap keeps the
     * database's child order, and each map is passed whole to the profile list screen.
     */
    private LinkedHashMap<String, String> mapOfFollowers=new LinkedHashMap<>(), mapOfFollowing=new LinkedHashMap<>();
    private UserService mUserService;
    /**
     * isUserFollowingThisSpecificUser drives the follow toggle: it becomes true when the followers
     * read finds the signed-in user's ID and flips on each click. isLoggedIn gates that check.
     */
    private boolean isUserFollowingThisSpecificUser = false, isLoggedIn=false;
    private ArrayList<String> bookmarkedKeysArrayList=new ArrayList<>();
    private String [] bookmarkedKeys;
    /**
     * Assigned only for an own profile; it is the listener given to ChangeUserDetails when a new
     * name is saved.
     */
    ChangeUserDetails.ChangeUserNameListener changeUserNameListener;
    private Button followButton;


    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prompts_by_specific_user);

        //animate the open
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        mViewPager = findViewById(R.id.profile_container);
        tabLayout = findViewById(R.id.profile_tabs);
        followerCount = (TextView) findViewById(R.id.follower_count);
        followingCount = (TextView) findViewById(R.id.following_count);
        followersText = (TextView) findViewById(R.id.followers_text);
        followingText = (TextView) findViewById(R.id.following_text);
        coinedWriterIconIV=findViewById(R.id.coined_writer_icon);

        followerCount.setOnClickListener(this);
        followersText.setOnClickListener(this);
        followingCount.setOnClickListener(this);
        followingText.setOnClickListener(this);

        mUserService = UserService.getInstance();

        // Used as a database child path and compared with the signed-in ID, so launches must
        // provide this extra.
        thisProfileUserID=getIntent().getStringExtra("userID");

        //If this is false, it means the clicked user is this user. Else it's another user
        isOtherProfile = getIntent().getBooleanExtra("isOtherProfile", true);

        mGlobalUser=((WritingPrompts) getApplication()).getUserGotFromFirebase();

        followButton=(Button) findViewById(R.id.follow_button);
        followButton.setOnClickListener(this);

        // Signed-out viewers cannot follow, so the button is hidden; for signed-in viewers a
        // matching user ID overrides the intent flag, so one's own profile is treated as own even
        // if launched with isOtherProfile true.
        if(mUserService.getCurrentUser()==null){
            followButton.setVisibility(View.INVISIBLE);
        }else{
            isLoggedIn=true;
            if(thisProfileUserID.equals(mUserService.getCurrentUserID())){
                isOtherProfile=false;
            }
        }
        // Started before the profile branches; the result arrives later in a callback, which
        // updates the counts and the follow button then.
        getAndSetFollowersAndFollowing();
        if(!isOtherProfile){
            coinedWriterIconIV.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    showCoinsActivity();
                }
            });
            changeUserNameListener=this;
            followButton.setVisibility(View.INVISIBLE);
            // Own profile with a non-empty bookmarks extra: name, picture and both bookmark arrays
            // come from the intent. Otherwise the name falls back to the signed-in account's
            // display name and the picture stays unset until the database read.
            if(getIntent().getStringArrayExtra("bookmarks")!=null && getIntent().getStringArrayExtra("bookmarks").length >0){
                userName = getIntent().getStringExtra("userName");
                userImageURL = getIntent().getStringExtra("userImageURL");
                bookmarkedPromptIDs = getIntent().getStringArrayExtra("bookmarks");
                bookmarkedKeys=getIntent().getStringArrayExtra("bookmarkkeys");
                currentUserName=userName;
            }else{
                haveToGetBookmarks =true;
                if(mUserService.getCurrentUser()!=null){
                    userName=mUserService.getCurrentUser().getDisplayName();
                    currentUserName=userName;
                }

            }
        }else{
            // Another user's profile: name and picture come from the intent, and bookmark arrays
            // only when a non-empty one was passed; otherwise the arrays stay null when handed to
            // the fragments.
            coinedWriterIconIV.setVisibility(View.INVISIBLE);
            userName = getIntent().getStringExtra("userName");
            userImageURL = getIntent().getStringExtra("userImageURL");
            if(getIntent().getStringArrayExtra("bookmarks")!=null && getIntent().getStringArrayExtra("bookmarks").length >0){
                bookmarkedPromptIDs = getIntent().getStringArrayExtra("bookmarks");
                bookmarkedKeys=getIntent().getStringArrayExtra("bookmarkkeys");
            }
        }
//Set user image and name
        // If userImageURL is null then set the default user picture
        userImage = findViewById(R.id.userImage);
        if (userImageURL != null) {
            // The error drawable keeps the default picture if the URL fails to load.
            RequestOptions requestOptions = new RequestOptions().circleCrop().error(R.mipmap.ic_userimage);
            Glide.with(getApplicationContext()).load(userImageURL).apply(requestOptions).into(userImage);
        } else {
            Glide.with(this).asDrawable().load(R.mipmap.ic_userimage).apply(RequestOptions.circleCropTransform()).into(userImage);
        }

        userNameTV = findViewById(R.id.userName);
        userNameTV.setText(userName);

        // Setup Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        //set color of back button to white
        Drawable upArrow = toolbar.getNavigationIcon();
        if (upArrow != null) {
            upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }

        // Setup collapsing toolbar
        final CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsingToolbarLayout);
        final AppBarLayout appBarLayout = findViewById(R.id.appbar);
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // isShow records whether the name title is currently set, so the blank title is
            // written once per expand rather than on every offset change.
            boolean isShow = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is cached on the first callback. verticalOffset runs from 0
                // when expanded to minus the range when fully collapsed: with a range of 300, an
                // offset of -300 sums to 0 and shows the name, while -120 leaves 180 and blanks
                // it.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    //If the app bar is collapsed completely, set the title as the user name
                    collapsingToolbarLayout.setTitle(userName);
                    isShow = true;
                } else if (isShow) {
                    //otherwise don't show it!
                    collapsingToolbarLayout.setTitle(" ");
                    isShow = false;
                }
            }
        });

        if (isOtherProfile) {
            //IF THIS PROFILE DOES NOT BELONG TO THE CURRENT USER...
            mUserService.getCurrentUser();

            // Other profiles get three pages; an offscreen limit of 3 keeps every page alive once
            // created, so swiping does not rebuild them.
            mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager(), 0));
            mViewPager.setOffscreenPageLimit(3);
            setUpTabs(3);

        } else{
            //If profile belongs to current user, check if you have the bookmarks array
           if(bookmarkedPromptIDsArrayList.isEmpty() || haveToGetBookmarks){
                getBookmarksAndSetPager();
            }else{
               setUpViewPagerForOwnProfile();
           }

        }
    }

    /**
     * Reached from the coin icon, which is made clickable only on one's own profile.
     */
    private void showCoinsActivity() {
        Toast.makeText(this, "Here be coins!", Toast.LENGTH_SHORT).show();
        Intent intentToOpenCoinsDetailsActivity=new Intent(this, CoinsDetailsActivity.class);
        startActivity(intentToOpenCoinsDetailsActivity);
    }

    /**
     * Reads the profile's user node once; the followers and following children give the counts and
     * fill the two maps used by the list screens, and each follower key is checked against the
     * signed-in user to mark the follow button.
     */
    private void getAndSetFollowersAndFollowing(){
        Log.i("follow get and set ", "getAndSetFollowersAndFollowing: ");
        UserService.getInstance().getDatabaseReferenceOfChildUnderOnlineRoot(getString(R.string.users_node_firebase)).child(thisProfileUserID).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        DataSnapshot followers= dataSnapshot.child("followers");
                        Iterable <DataSnapshot> listOfFollowers= followers.getChildren();
                        // The count comes straight from getChildrenCount, so three follower
                        // children show "3" before the loop runs.
                        followerCount.setText(followers.getChildrenCount()+"");
                        // A fresh followers map is built on each call, while the following entries
                        // below go into the field's existing map.
                        mapOfFollowers=new LinkedHashMap<>();
                        for(DataSnapshot userSnapshot: listOfFollowers){
                            mapOfFollowers.put(userSnapshot.getKey(), userSnapshot.getValue().toString());
                            if(isLoggedIn){
                                setUiIfFollowedByLoggedInUser(userSnapshot.getKey());
                            }

                        }
                        DataSnapshot following=dataSnapshot.child("following");
                        Iterable<DataSnapshot> listOfFollowing= following.getChildren();
                        followingCount.setText(following.getChildrenCount()+"");
                        for(DataSnapshot userFollowing: listOfFollowing){
                            Log.i("follow get and set ", "getAndSetFollowersAndFollowing: map");
                            Log.i("rar ", "onDataChange: thisProfileUserID"+thisProfileUserID+" "+userFollowing.getKey().toString());

                            mapOfFollowing.put(userFollowing.getKey(), userFollowing.getValue().toString());
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Acts only on another user's profile and only when the follower key equals the signed-in
     * user's ID; it never resets the button, so the default look stays when no key matches.
     */
    private void setUiIfFollowedByLoggedInUser(String key) {
        Log.i("follow  ", "setUiIfFollowedByLoggedInUser: "+isOtherProfile+" key "+key.equals(mUserService.getCurrentUserID()));
        if(isOtherProfile){
            if(key.equals(mUserService.getCurrentUserID())){
                isUserFollowingThisSpecificUser=true;
                followButton.setText("Following");
                followButton.setTextColor(Color.WHITE);
                followButton.setBackground(getResources().getDrawable(R.drawable.tab_blue_background));
            }
        }
    }

    /**
     * Must run after the adapter is set: setupWithViewPager creates one tab per page, initTabs
     * then gives each a custom view, and only after that can tab 0's thumb be looked up.
     */
    private void setUpTabs(int numOfFragments) {
        tabLayout.setupWithViewPager(mViewPager);

//        Initialise the tabs
        initTabs(numOfFragments, isOtherProfile);

        // The listener below reacts only to later selection changes, so the first tab's selected
        // marker is set by hand.
        ImageView thumb = (ImageView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.iv_thumb);
        thumb.setImageResource(R.drawable.tab_selected);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab being selected shows tab_selected and the one being left reverts to
                // myrect, so the highlight follows the selection.
                ImageView tabSelectedImage = tab.getCustomView().findViewById(R.id.iv_thumb);
                tabSelectedImage.setImageResource(R.drawable.tab_selected);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ImageView tabSelectedImage = tab.getCustomView().findViewById(R.id.iv_thumb);
                tabSelectedImage.setImageResource(R.drawable.myrect);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Labels come from fragmentTitles or, for other profiles, fragmentTitlesForOtherProfile;
     * numOfFragments must not exceed the chosen array's length, 4 or 3, or the lookups run past
     * the tabs and labels.
     */
    private void initTabs(int numOfFragments, boolean isOtherFollowersProfile) {
        String[] thumbLists = fragmentTitles;
        if (isOtherFollowersProfile) {
            thumbLists = fragmentTitlesForOtherProfile;
        }
        for (int i = 0; i < numOfFragments; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            ConstraintLayout tabContainerLayout = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
            TextView tabText=(TextView)tabContainerLayout.findViewById(R.id.text1);
            // setPadding takes raw pixels, so this padding does not scale with screen density.
            tabText.setPadding(35, 20, 35, 20);
            tabText.setText(thumbLists[i]);
            tab.setCustomView(tabContainerLayout);

        }
    }

    /**
     * Four pages for an own profile, all kept in memory by the offscreen limit; called from the
     * bookmark read once the bookmark arrays exist.
     */
    private void setUpViewPagerForOwnProfile(){
        mViewPager.setAdapter(new OwnProfilePagerAdapter(getSupportFragmentManager(), 0));
        mViewPager.setOffscreenPageLimit(4);
        setUpTabs(4);
    }

    /**
     * Loads the own user's record: refreshes the shown name and picture, publishes the record as
     * the application-wide user, collects bookmarks, and only then builds the pager.
     */
    private void getBookmarksAndSetPager(){
        UserService.getInstance().getDatabaseReferenceOfChildUnderOnlineRoot(getString(R.string.users_node_firebase)).child(thisProfileUserID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // getValue maps the node onto User; a missing node gives null, in which case the
                // header keeps the values from onCreate and the application-wide user is left as
                // it was.
                userFromFirebase = dataSnapshot.getValue(User.class);
                if(userFromFirebase!=null){
                    if(userFromFirebase.getUserName()!=null){
                        userNameTV.setText(userFromFirebase.getUserName());
                    }
                    if (userFromFirebase.getUserImageURL() != null) {
                        RequestOptions requestOptions = new RequestOptions().circleCrop().error(R.mipmap.ic_userimage);
                        Glide.with(getApplicationContext()).load(userFromFirebase.getUserImageURL()).apply(requestOptions).into(userImage);
                    } else {
                        Glide.with(getApplicationContext()).asDrawable().load(R.mipmap.ic_userimage).apply(RequestOptions.circleCropTransform()).into(userImage);
                    }
                    setGlobalUser(userFromFirebase);
                }

                //LinkedHashMap to preserve insertion order
                Map<String, String> bookmarks=new LinkedHashMap<>();
                // Each bookmark child maps key to prompt ID: bookmarks keeps key to ID, the bimap
                // keeps ID to key for reverse lookup, and the two lists keep parallel snapshot
                // order. A child k1 with value p7 gives {k1=p7}, bimap {p7=k1}, and index 0 of
                // both lists.
                BiMap<String, String> bookmarkBiMap = HashBiMap.create();
                Iterator<DataSnapshot> bookmarkKeysIterable=dataSnapshot.child("bookmarks").getChildren().iterator();
                while(bookmarkKeysIterable.hasNext()){
                    DataSnapshot bookmarksChildSnapshot=bookmarkKeysIterable.next();
                    bookmarks.put(bookmarksChildSnapshot.getKey(),bookmarksChildSnapshot.getValue().toString());
                    bookmarkedPromptIDsArrayList.add(bookmarksChildSnapshot.getValue().toString());
                    bookmarkedKeysArrayList.add(bookmarksChildSnapshot.getKey().toString());

                    // If the same prompt ID appears under two keys, the later put replaces the
                    // earlier key in the bimap.
                    bookmarkBiMap.put(bookmarksChildSnapshot.getValue().toString(), bookmarksChildSnapshot.getKey());
                }

                //Reorder the bookmarks by key, descending
                TreeMap<String, String> treeMapOfBookmarks = new TreeMap<>(bookmarks);
                // Keys b, a, c pass through the TreeMap as a, b, c and come back as c, b, a; only
                // the map given to the global user is reordered, not the two arrays.
                bookmarks.clear();
                bookmarks.putAll(treeMapOfBookmarks.descendingMap());

                // After setGlobalUser above this is the freshly read record when one existed, so
                // the bookmarks land on the same object the application now holds.
                mGlobalUser=getGlobalUser();
                // Without a record of the signed-in user there is no user to hold them.
                if(mGlobalUser!=null){
                    mGlobalUser.setBookmarks(bookmarks);
                    mGlobalUser.setBookmarkBiMap(bookmarkBiMap);
                }
                // Assigned before the pager is built because the adapters pass these arrays into
                // PromptsFragment and LikesFragment as pages are created.
                bookmarkedPromptIDs=bookmarkedPromptIDsArrayList.toArray(new String[0]);
                bookmarkedKeys=bookmarkedKeysArrayList.toArray(new String[0]);

                setUpViewPagerForOwnProfile();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On failure only a toast is shown; the pager and tabs are not built.
                Toast.makeText(getApplicationContext(), "Some Error Occured. Please restart the app", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * The WritingPrompts application object holds the shared User record that getGlobalUser reads
     * back.
     */
    private void setGlobalUser(User userFromFirebase) {
        ((WritingPrompts) getApplication()).setUserGotFromFirebase(userFromFirebase);
    }

    private User getGlobalUser(){
        return ((WritingPrompts) getApplication()).getUserGotFromFirebase();
    }



    /**
     * Pager for an own profile; positions 0 to 3 must stay in fragmentTitles order. Each getItem
     * reads the activity's fields at call time, so values changed later reach only pages created
     * afterwards.
     */
    public class OwnProfilePagerAdapter extends FragmentStatePagerAdapter {

        public OwnProfilePagerAdapter(FragmentManager fm, int show_random) {
            super(fm);
            this.show_random = show_random;
        }

        @Override
        public Fragment getItem(int position) {
            // getCount keeps positions within 0 to 3, so the default branch is only a fallback.
            switch (position) {
                //add Prompts Fragment
                case 0:
                    return PromptsFragment.newInstance(isOtherProfile, thisProfileUserID, userName, userImageURL, bookmarkedPromptIDs, bookmarkedKeys);
                //add Story Fragment
                case 1:
                    return ListOfStoriesUnderAUserFragment.newInstance(thisProfileUserID, isOtherProfile);
                case 2:
                    // BookmarkFragment is created without arguments, unlike the other pages.
                    return BookmarkFragment.newInstance();
                case 3:
                    return LikesFragment.newInstance(thisProfileUserID, isOtherProfile, bookmarkedPromptIDs, bookmarkedKeys);
                default:
                    return PromptsFragment.newInstance(isOtherProfile, thisProfileUserID, userName, userImageURL, bookmarkedPromptIDs, bookmarkedKeys);

            }
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These titles feed setupWithViewPager, but initTabs then replaces each tab's view
            // with its own label.
            switch (position) {
                case 0:
                    return "Prompts";
                case 1:
                    return "Stories";
                case 2:
                    return "Bookmarks";
                case 3:
                    return "Likes";
                default:
                    return null;
            }
        }

        int show_random;
    }

    /**
     * Pager for another user's profile: the bookmark page is left out, so Likes moves to position
     * 2, matching fragmentTitlesForOtherProfile.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm, int show_random) {
            super(fm);
            this.show_random = show_random;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                //add Prompts Fragment
                case 0:
                    return PromptsFragment.newInstance(isOtherProfile, thisProfileUserID, userName, userImageURL, bookmarkedPromptIDs, bookmarkedKeys);
                //add Story Fragment
                case 1:
                    return ListOfStoriesUnderAUserFragment.newInstance(thisProfileUserID, isOtherProfile);
                case 2:
                    // The bookmark arrays passed here are whatever the intent supplied, possibly
                    // null.
                    return LikesFragment.newInstance(thisProfileUserID, isOtherProfile, bookmarkedPromptIDs, bookmarkedKeys);



                default:
                    return PromptsFragment.newInstance(isOtherProfile, thisProfileUserID, userName, userImageURL, bookmarkedPromptIDs, bookmarkedKeys);
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Prompts";
                case 1:
                    return "Stories";
                case 2:
                    return "Likes";
                default:
                    return null;
            }
        }

        int show_random;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Forwarding to the superclass lets fragments that started an activity for a result still
        // receive it.
        super.onActivityResult(requestCode, resultCode, result);

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Applied on pause so leaving the screen plays the mirror of the animation pair used in
        // onCreate.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returns true to mark the up press handled after delegating to back navigation.
        onBackPressed();
        return true;
    }

    @Override
    public void onFragmentInteraction(boolean isStarred) {
    }

    @Override
    public void onSaveUserNameClicked(String userName) {
        // currentUserName was captured from the header when the dialog opened, so saving the same
        // text does nothing; a different name goes to ChangeUserDetails with
        // changeUserNameListener, which is set only for own profiles, the only case where the edit
        // menu exists.
        newUserName=userName;
        if(!currentUserName.equals(newUserName)){
            ChangeUserDetails mChangeUserDetails=new ChangeUserDetails();
            mChangeUserDetails.changeUserName(changeUserNameListener, thisProfileUserID, newUserName);
        }
    }



    @Override
    public void onUserNameChanged(String userName) {
        // Only the header text changes here; userName, which feeds the collapsed title, keeps its
        // old value.
        userNameTV.setText(userName);
    }

    @Override
    public void showToast(String toastText) {
        Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDontSaveUserNameClicked() {
        Toast.makeText(this, "Don't save clicked!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater=getMenuInflater();
        // The edit-name menu exists only on one's own profile; isOtherProfile is settled in
        // onCreate before the menu is built.
        if(!isOtherProfile){
            inflater.inflate(R.menu.profile_menu, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // There is no break and no early return, so the superclass still sees every item,
        // including the up button.
        switch(item.getItemId()){
            case R.id.edit_username:
                showSaveUserNameDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSaveUserNameDialog(){
        Toast.makeText(this, "Change your username!", Toast.LENGTH_SHORT).show();

            // The header text is read fresh, so the dialog and the later comparison use the name
            // currently shown, including one set by the database read.
            currentUserName= userNameTV.getText().toString();
            // Create an instance of the dialog fragment and show it
            FragmentManager fm=getSupportFragmentManager();
            // An earlier dialog still attached under the same tag is removed first so two copies
            // cannot stack.
            Fragment prev= fm.findFragmentByTag("save_username_dialog");
            if(prev!=null){
                fm.beginTransaction().remove(prev).commit();
            }
            SaveUserNameDialog dialog = new SaveUserNameDialog();
            Bundle args = new Bundle();
            args.putString("userName", currentUserName);
            dialog.setArguments(args);
            dialog.show(fm, "save_username_dialog");
    }

    @Override
    public void onClick(View view) {
        // Count and label views share cases, so tapping either opens the same list.
        switch (view.getId()) {
            case R.id.followers_text:
            case R.id.follower_count:
                openListOfProfiles("Followers",mapOfFollowers);
                break;
            case R.id.following_count:
            case R.id.following_text:
                openListOfProfiles("Following",mapOfFollowing);
                break;
            case R.id.follow_button:
                handleFollowButtonClick();
                break;

        }

    }

    /**
     * Needs at least one entry; the maps fill only when the follow read returns, so a tap before
     * that, or on an empty list, shows a toast such as "No Followers yet!". The map travels as a
     * Serializable extra.
     */
    private void openListOfProfiles(String profileListType, HashMap<String, String> mapOfProfileIDs) {
        Log.i("rar ", "openListOfProfiles: "+mapOfProfileIDs.keySet().size());
        if (mapOfProfileIDs.keySet().size()>0){
            Intent intentToOpenListProfileActivity = new Intent(this, ListOfProfilesActivity.class);
            intentToOpenListProfileActivity.putExtra("profileListType", profileListType);
            intentToOpenListProfileActivity.putExtra("mapOfProfileIDs", mapOfProfileIDs);
            startActivity(intentToOpenListProfileActivity);
        }else{
            Toast.makeText(this, "No "+profileListType+" yet!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toggles the follow state at once: the cached global user's following map, the button and the
     * flag change locally, and FollowHandler writes both sides, the viewed user's followers and
     * the signed-in user's following.
     */
    private void handleFollowButtonClick() {
        if(isUserFollowingThisSpecificUser){
            if(mGlobalUser!=null && mGlobalUser.getFollowing()!=null){
                mGlobalUser.getFollowing().remove(thisProfileUserID);
            }

            setFollowButtonUI("+Follow", getResources().getDrawable(R.drawable.tab_selected), getResources().getColor(R.color.colorFollowText));
            FollowHandler.removeFollowerFromOtherUser(mUserService, thisProfileUserID, mUserService.getCurrentUserID());
            FollowHandler.removeFollowingFromThisUser(mUserService, thisProfileUserID, mUserService.getCurrentUserID());
            isUserFollowingThisSpecificUser=false;

        }else{
            if(mGlobalUser!=null && mGlobalUser.getFollowing()!=null){
                // Entries use the profile ID as both key and value, for example following
                // {u42=u42}.
                mGlobalUser.getFollowing().put(thisProfileUserID, thisProfileUserID);
            }else if(mGlobalUser!=null){
                // A map of its own: mapOfFollowing is the viewed profile's following list.
                LinkedHashMap<String, String> globalUserFollowing=new LinkedHashMap<>();
                globalUserFollowing.put(thisProfileUserID, thisProfileUserID);
                mGlobalUser.setFollowing(globalUserFollowing);
            }

            setFollowButtonUI("Following", getResources().getDrawable(R.drawable.tab_blue_background), getResources().getColor(R.color.colorFollowingText));
            FollowHandler.addFollowerToOtherUser(mUserService, thisProfileUserID, mUserService.getCurrentUserID());
            FollowHandler.addFollowingToThisUser(mUserService, thisProfileUserID, mUserService.getCurrentUserID());
            isUserFollowingThisSpecificUser=true;
        }
    }

    private void setFollowButtonUI(String followButtonText,Drawable followButtonBackground, int followButtonTextColor ){
        followButton.setText(followButtonText);
        followButton.setTextColor(followButtonTextColor);
        followButton.setBackground(followButtonBackground);
    }

    private void removeFromUserFollowingList(String userID){

    }
}

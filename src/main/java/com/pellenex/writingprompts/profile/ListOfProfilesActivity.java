/*
 * Shows a titled list of user profiles whose IDs arrive in the launching intent as a map. onCreate
 * passes the map's keys to ProfileHandler, which reads each profile with this activity as the
 * listener. updateUI collects each delivered User and its ID into two parallel lists. When the
 * number of deliveries reaches the key count, setOrUpdateAdapter gives both lists to a
 * ProfileListAdapter. All rows therefore appear at once, in the order the replies arrived rather
 * than the map's order.
 */
package com.pellenex.writingprompts.profile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.User;
import com.pellenex.writingprompts.user.UserService;

import java.util.ArrayList;
import java.util.HashMap;

public class ListOfProfilesActivity extends AppCompatActivity implements ProfileHandler.OnProfileFetchedListener {

    ArrayList<User> listOfUsers;
    Context context;
    ProfileHandler.OnProfileFetchedListener onProfileFetchedListener;
    private RecyclerView profileListRecyclerView;
    private ProfileListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private HashMap<String, String> mapOfProfileIDs;
    private String profileListType;
    private UserService mUserService;
    private ArrayList<String> profileIDs;
    /**
     * Counts delivered profiles. It starts at 1, so it equals sizeOfMap exactly on the last
     * expected delivery.
     */
    private int counter;
    private int sizeOfMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_of_profiles);

        // Custom Animations
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        //building toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //toolbar icon color
        Drawable drawable = toolbar.getNavigationIcon();
        // The drawable is null when the toolbar has no navigation icon. SRC_ATOP tints the up
        // arrow white while keeping its shape.
        if (drawable != null) {
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
        // Without extras nothing is read and the list stays empty. Only the map's keys are used
        // below; its values are not read.
        if(getIntent().getExtras() != null){
            profileListType = getIntent().getStringExtra("profileListType");
            mapOfProfileIDs = (HashMap<String, String>) getIntent().getSerializableExtra("mapOfProfileIDs");
            // The adapter reads the ID to open from this list, using the row position; updateUI
            // fills it in step with listOfUsers.
            profileIDs = new ArrayList<>();
            context = ListOfProfilesActivity.this;
            mUserService = UserService.getInstance();
            onProfileFetchedListener = this;

            profileListRecyclerView = findViewById(R.id.recyclerView);
            profileListRecyclerView.setVisibility(View.VISIBLE);//set profileListRecyclerView visibility
            mLayoutManager = new LinearLayoutManager(context);
            profileListRecyclerView.setLayoutManager(mLayoutManager);
            listOfUsers = new ArrayList<>();

            getProfileDetailsForTheseIDs(mapOfProfileIDs, onProfileFetchedListener);
            setTitle(profileListType);
        }
    }

    private void getProfileDetailsForTheseIDs(HashMap<String, String> mapOfProfileIDs,ProfileHandler.OnProfileFetchedListener onProfileFetchedListener) {
        // Example: a map with 3 keys sets sizeOfMap to 3. Deliveries 1 and 2 raise counter to 3,
        // and delivery 3 builds the adapter. An empty map starts no reads, so the adapter is never
        // built.
        sizeOfMap = mapOfProfileIDs.keySet().size();
        counter = 1;
        for (String userID: mapOfProfileIDs.keySet()) {
            ProfileHandler.getProfileDetailsForThisID(mUserService, userID, onProfileFetchedListener);
        }
    }

    @Override
    public void updateUI(String profileID, User user) {
        listOfUsers.add(user);
        profileIDs.add(profileID);
        // Until the last expected delivery the rows are only collected, so the adapter is created
        // once with the full lists.
        if(counter == sizeOfMap ){
            setOrUpdateAdapter();
        } else {
            counter++;
        }
    }

    private void setOrUpdateAdapter() {
        // The adapter stores the same list objects it is given, so later changes only need
        // notifyDataSetChanged.
        if (mAdapter == null) {
            mAdapter = new ProfileListAdapter(listOfUsers, profileIDs, context);
            profileListRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        // Plays the closing animation pair as the screen leaves, matching the opening pair set in
        // onCreate.
        super.onPause();
        // Custom Animations
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar up arrow behave like the back button. Returning true marks the event
        // as handled.
        onBackPressed();
        return true;
    }
}

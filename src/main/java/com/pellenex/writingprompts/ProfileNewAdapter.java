/*
 * Builds a two-row RecyclerView list: a profile header with the user's circular photo and name,
 * and a row holding a ViewPager driven by the fragment's section pager adapter. getItemViewType
 * returns the position itself, and getItemCount is fixed at 2, so row 0 gets the header layout and
 * row 1 the tabs layout. onBindViewHolder relies on that same position-to-holder mapping when it
 * casts the holder. The User and the pager adapter are supplied at construction and read on every
 * bind.
 */
package com.pellenex.writingprompts;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProfileNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private PromptsFeedAdapter.PromptsViewHolder promptsViewHolder;
    private ArrayList<String> userPromptKeys;
    private Boolean isProfile = false;
    private Boolean isOtherProfile = isProfile;
    private User mUser;
    private final int Head = 0;
    private final int List = 1;


    private boolean firstSpinner = true;

    private Map<String, String> userBookmarks = new HashMap<>();


    private int AD_DISPLAY_FREQUENCY = 0;
    private final String RECENT_PROMPTS_FRAGMENT_TAG = "recent_prompts_fragment";
    private final String SORTED_BY_UPVOTES_PROMPTS_FRAGMENT_TAG = "upvotes_prompts_fragment";
    int isPromptsFeedOrGenre = 0;

    private ArrayList<UserPrompts> mUserPromptsArrayList;
    private ProfileNewFragment.SectionsPagerAdapter mSectionsPagerAdapter;


    public ProfileNewAdapter(Context mContext,User mUser,ProfileNewFragment.SectionsPagerAdapter mSectionsPagerAdapter){
        this.mContext = mContext;
        this.mUser = mUser;
        this.mSectionsPagerAdapter = mSectionsPagerAdapter;
        Log.i("here", "prof: ");

    }


    @Override
    public int getItemViewType(int position) {
        Log.i("here", "getitem: ");
        // The position doubles as the view type, so each of the two rows gets its own type and
        // RecyclerView never hands one row's holder to the other.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        Log.i("here", "viewholder: ");
        if (viewType == 0) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.profile_head_card_view, parent, false);
            return new ProfileDetailsHolder(view);
        } else if (viewType == 1) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.profile_tabs_layout, parent, false);
            return new ProfileTabs(view);
        }
        // Any view type other than 0 or 1 falls back to the tabs row; with a count of 2 this
        // branch is not reached.
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.profile_tabs_layout, parent, false);
        return new ProfileTabs(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast is sound only because position 0 was created with view type 0, giving a
        // ProfileDetailsHolder; every other position receives a ProfileTabs.
        if (position == 0) {
            ProfileDetailsHolder profileDetailsHolder = (ProfileDetailsHolder) holder;
            // A null image URL loads the bundled placeholder instead; both images are cropped to a
            // circle.
            if (mUser.getUserImageURL() != null) {
                Glide.with(mContext).load(mUser.getUserImageURL())
                        .apply(RequestOptions.circleCropTransform()).into(profileDetailsHolder.mUserImage);
            } else {
                Glide.with(mContext).asDrawable().load(R.mipmap.ic_userimage)
                        .apply(RequestOptions.circleCropTransform()).into(profileDetailsHolder.mUserImage);
            }
            // A null name leaves the view's current text unchanged.
            if (mUser.getUserName() != null) {
                profileDetailsHolder.mUserName.setText(mUser.getUserName());
            }
        }
        else {
            ProfileTabs profileTabs = (ProfileTabs)holder;
            // Each bind attaches the same pager adapter instance that was passed to the
            // constructor.
            profileTabs.mViewPager.setAdapter(mSectionsPagerAdapter);


        }

    }


    @Override
    public int getItemCount() {
        Log.i("here", "getitemcount: ");
        // Exactly two rows: the header at 0 and the tabs at 1.
        return 2;
    }
    /**
     * Holder for row 0, looking up the image and name views once when the row is created.
     */
    public static class ProfileDetailsHolder extends RecyclerView.ViewHolder{
        ImageView mUserImage;
        TextView mUserName;
        public ProfileDetailsHolder(@NonNull View itemView) {
            super(itemView);
            mUserImage = itemView.findViewById(R.id.userImage);
            mUserName = itemView.findViewById(R.id.userName);
        }
    }

    /**
     * Holder for row 1; its ViewPager is found by the profile_container id.
     */
    public static class ProfileTabs extends RecyclerView.ViewHolder{
        ViewPager mViewPager;

        public ProfileTabs(@NonNull View itemView) {
            super(itemView);
            mViewPager = itemView.findViewById(R.id.profile_container);
        }
    }


}

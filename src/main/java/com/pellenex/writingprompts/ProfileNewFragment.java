/*
 * Shows the signed-in user's profile screen: a header with photo and name above a ViewPager of
 * three tabbed pages. newInstance stores a bookmark array in the arguments bundle, and onCreate
 * reads it back into currentUserBookmarks. onCreateView inflates the layout and attaches a
 * SectionsPagerAdapter built on the child fragment manager. It then gets the current user ID from
 * UserService and reads that user's record under "Users" once, filling the header only when the
 * result arrives. Between onAttach and onDetach the host activity is kept as the interaction
 * listener if it implements the interface.
 */
package com.pellenex.writingprompts;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pellenex.writingprompts.user.UserService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ProfileNewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProfileNewFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private User mUser;
    private String userID;
    String[] currentUserBookmarks;

    private OnFragmentInteractionListener mListener;

    public ProfileNewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param bookmarks current user bookmarks
     * @return A new instance of fragment ProfileNewFragment.
     */
    public static ProfileNewFragment newInstance(String[] bookmarks) {
        ProfileNewFragment fragment = new ProfileNewFragment();
        Bundle args = new Bundle();
        // Stored under "bookmarks", the same key onCreate reads back.
        args.putStringArray("bookmarks", bookmarks);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example when the empty constructor is used directly,
        // currentUserBookmarks stays null.
        if (getArguments() != null) {
            currentUserBookmarks = getArguments().getStringArray("bookmarks");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_new, container, false);
        ViewPager mViewPager = v.findViewById(R.id.profile_container);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's; 0 is passed as show_random.
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), 0);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Declared final so the anonymous listener below can update them once the database read
        // completes.
        final ImageView profileImage = v.findViewById(R.id.userImage);
        final TextView profileName = v.findViewById(R.id.userName);

        UserService userService = UserService.getInstance();
        userID = userService.getCurrentUserID();

        // A single-value listener reads the record once and is then removed, so later changes to
        // the record do not refresh the header.
        userService.getDatabaseReferenceOfChildUnderOnlineRoot("Users").child(userID).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Maps the snapshot onto User; this is null when nothing exists at that path.
                mUser = dataSnapshot.getValue(User.class);
                // With no record, or once the fragment has left its activity, the header keeps the
                // layout's default image and name.
                if (mUser == null || getActivity() == null) {
                    return;
                }
                if (mUser.getUserImageURL() != null) {
                    Glide.with(getActivity()).load(mUser.getUserImageURL())
                            .apply(RequestOptions.circleCropTransform()).into(profileImage);
                } else {
                    Glide.with(getActivity()).asDrawable().load(R.mipmap.ic_userimage)
                            .apply(RequestOptions.circleCropTransform()).into(profileImage);
                }
                profileName.setText(mUser.getUserName());
            }

            // A cancelled read leaves the header with the layout's default image and name.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        return v;
    }

    public void onButtonPressed(Uri uri) {
        // Does nothing when the host does not implement the listener or after onDetach has cleared
        // it.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the interface leave mListener null, which turns
        // onButtonPressed into a no-op.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer holds a reference to the detached activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Supplies the three pager pages; FragmentStatePagerAdapter can destroy off-screen page
     * fragments and keep only their saved state.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        int show_random;

        public SectionsPagerAdapter(FragmentManager fm, int show_random) {
            super(fm);
            this.show_random = show_random;

        }

        @Override
        public Fragment getItem(int position) {
            // Every position, including any beyond 2, yields a new BookmarkFragment; the pager
            // calls this when a page is first needed or must be rebuilt from saved state.
            switch (position) {

                case 0:
                    return BookmarkFragment.newInstance();

                case 1:
                    return BookmarkFragment.newInstance();

                default:
                    return BookmarkFragment.newInstance();

            }
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles exist for positions 0 to 2 only; any other position returns null.
            switch (position) {
                case 0:
                    return"Prompts";
                case 1:
                    return "Bookmarks";
                case 2:
                    return  "Likes";
            }
            return null;
        }


    }
}

package com.pellenex.writingprompts.story;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pellenex.writingprompts.R;

/**
 * Hosts one ListStoriesFragment in child_container and swaps it when the sort option changes
 * between recent and likes.
 */
public class MasterStoryFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String SORTED_BY_LIKES_STORIES_FRAGMENT_TAG = "likes_stories_fragment";
    private static final String RECENT_STORIES_FRAGMENT_TAG = "recent_stories_fragment";
    private String mParam1;
    private String mParam2;
    /**
     * Static so the static methods below can reach it. It is set in onCreateView and released in
     * onDestroyView, so those methods need a view to exist, and they act on the most recently
     * created instance.
     */
    private static FragmentManager childFragmentManager;
    public MasterStoryFragment() {
    }

    /**
     * Returns a fragment with no arguments set.
     */
    public static MasterStoryFragment newInstance() {
        MasterStoryFragment fragment = new MasterStoryFragment();
        Bundle args = new Bundle();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        //when fragment is created container is empty so inserting first fragment here
        childFragmentManager = getChildFragmentManager();
        FragmentTransaction ft = childFragmentManager.beginTransaction();
        Log.i("master", "onCreateView: called");
        // After recreation the child container is already restored. Adding only when it is empty
        // avoids stacking a second list.
        if (childFragmentManager.findFragmentById(R.id.child_container) == null) {
            //creating bundle and pass args to fragment
            Bundle bundle = new Bundle();
            ListStoriesFragment recentStories = ListStoriesFragment.newInstance();
            // The child list reads "sortOptions"; "recent" is the default sort on first show.
            bundle.putString("sortOptions", "recent");
            recentStories.setArguments(bundle);
            ft.add(R.id.child_container, recentStories, RECENT_STORIES_FRAGMENT_TAG);
            ft.commit();
        }

        View masterFragmentView = inflater.inflate(R.layout.fragment_master_stories, container, false);
        return masterFragmentView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     gives current fragment tag (id)
     @return current fragment tag
     */
    public static String getCurrentFragmentTag () {
        // Throws NullPointerException if nothing is in child_container yet.
        return childFragmentManager.findFragmentById(R.id.child_container).getTag();
    }

    /**
     On menu item (sort options) clicked, current fragment will be replaced in the child container
     by a new fragment sorted by the chosen option
     */
    public static void replaceFragment(String fragmentID)
    {
        FragmentTransaction ft = childFragmentManager.beginTransaction();
        //creating bundle and pass args to fragment
        Bundle bundle = new Bundle();
        ListStoriesFragment replaceFragmentWith = ListStoriesFragment.newInstance();
        switch (fragmentID)
        {
            case RECENT_STORIES_FRAGMENT_TAG:
                bundle.putString("sortOptions", "recent");
                replaceFragmentWith.setArguments(bundle);
                // The new fragment's tag matches its sort, so getCurrentFragmentTag reports the
                // active sort.
                ft.replace(R.id.child_container, replaceFragmentWith, RECENT_STORIES_FRAGMENT_TAG);
                ft.commit();
                break;

            case SORTED_BY_LIKES_STORIES_FRAGMENT_TAG:
                bundle.putString("sortOptions", "likes");
                replaceFragmentWith.setArguments(bundle);
                ft.replace(R.id.child_container, replaceFragmentWith, SORTED_BY_LIKES_STORIES_FRAGMENT_TAG);
                ft.commit();
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases this fragment's manager, which would otherwise keep it and its activity alive,
        // unless a newer instance has already set its own.
        if (childFragmentManager == getChildFragmentManager()) {
            childFragmentManager = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}

package com.pellenex.writingprompts;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * A simple {@link Fragment} subclass hosting the prompt feed in a child container.
 * Activities that contain this fragment may implement the
 * {@link MasterPromptsFeedFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MasterPromptsFeedFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MasterPromptsFeedFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private static final String RECENT_PROMPTS_FRAGMENT_TAG = "recent_prompts_fragment";
    private static final String SORTED_BY_UPVOTES_PROMPTS_FRAGMENT_TAG = "upvotes_prompts_fragment";
    /**
     * Static so the static helpers can reach it. It holds the child manager from the most recent
     * onCreateView until that view is destroyed, and the helpers require that view to exist.
     */
    private static FragmentManager childFragmentManager;

    public MasterPromptsFeedFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MasterPromptsFeedFragment.
     */
    public static MasterPromptsFeedFragment newInstance() {
        MasterPromptsFeedFragment fragment = new MasterPromptsFeedFragment();
        Bundle args = new Bundle();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ////setting up fragment////////
        childFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();

        Log.i("master", "onCreateView: called");
        Fragment firstTrendingPrompts = childFragmentManager.findFragmentById(R.id.child_container);
        // After recreation the child manager restores its own fragment. A new feed is added only
        // when the container is empty, so feeds do not stack.
        if (firstTrendingPrompts == null) {
            // In case the fragment was not instantiated, then we create one
            Bundle arguments = new Bundle();
            PromptsFeedFrag mainActivityPromptFeedFragment = PromptsFeedFrag.newInstance();

            //start with the recent prompts
            arguments.putString("sortOptions", "recent");
            //set the arguments
            mainActivityPromptFeedFragment.setArguments(arguments);


            // The feed starts sorted by recent. The tag is what getCurrentFragmentTag reports.
            fragmentTransaction.add(R.id.child_container, mainActivityPromptFeedFragment,
                    RECENT_PROMPTS_FRAGMENT_TAG);
            fragmentTransaction.commit();
        }
        // Set on every view creation and on every resume.
        MainActivity.isMainActivity = true;

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_master_prompts_feed, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Requires a fragment in child_container. Returns the tag it was added or replaced with.
     */
    public static String getCurrentFragmentTag() {
        Fragment masterFragment = childFragmentManager.findFragmentById(R.id.child_container);
        return masterFragment.getTag().toString();
    }


    /**
     * The tag picks the "sortOptions" value: the upvotes tag gives "likes" and the recent tag
     * gives "recent". Any other tag leaves the container unchanged.
     */
    public static void replaceFragment(String tag) {
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        Bundle arguments = new Bundle();
        PromptsFeedFrag mainActivityFeedFragment = PromptsFeedFrag.newInstance();

        switch (tag) {
            case SORTED_BY_UPVOTES_PROMPTS_FRAGMENT_TAG:
                arguments.putString("sortOptions", "likes");
                mainActivityFeedFragment.setArguments(arguments);
                fragmentTransaction.replace(R.id.child_container,
                        mainActivityFeedFragment, SORTED_BY_UPVOTES_PROMPTS_FRAGMENT_TAG);
                fragmentTransaction.commit();
                break;

            case RECENT_PROMPTS_FRAGMENT_TAG:
                arguments.putString("sortOptions", "recent");
                mainActivityFeedFragment.setArguments(arguments);
                fragmentTransaction.replace(R.id.child_container, mainActivityFeedFragment
                        , RECENT_PROMPTS_FRAGMENT_TAG);
                fragmentTransaction.commit();
                break;
        }

    }


    @Override
    public void onResume() {
        super.onResume();

        MainActivity.isMainActivity = true;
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

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null, and onButtonPressed
        // then does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface can be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Shows a small dialog with two sort choices, most recent and most upvoted, and swaps the visible
 * feed to match the choice. The "fragTag" and "feedType" arguments read in onCreate decide which
 * radio button starts checked and whether the stories feed or the prompts feed is replaced.
 * Picking a button runs onCheckedChanged, which routes by feed type to a helper. The helper shows
 * a toast, passes a sort tag to the static replaceFragment of the matching master fragment, and
 * dismisses the dialog. onResume then sizes the window to 85% of the display width and centres it.
 */
package com.pellenex.writingprompts;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.pellenex.writingprompts.story.MasterStoryFragment;

public class FilterOptionsDialogFragment extends DialogFragment implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRadioGroup;
    private static final String SORTED_BY_LIKES_STORIES_FRAGMENT_TAG = "likes_stories_fragment";
    private static final String RECENT_STORIES_FRAGMENT_TAG = "recent_stories_fragment";
    /**
     * Although not static, these fields are constant variables, since they are final with constant
     * initializers, which is what lets them serve as case labels in
     * getRadioButtonIDToBeSelectedByDefault.
     */
    private final String SORTED_BY_RECENT_PROMPTS_FRAGMENT_TAG = "recent_prompts_fragment";
    private final String SORTED_BY_UPVOTES_PROMPTS_FRAGMENT_TAG = "upvotes_prompts_fragment";


    private onSortOptionSelectedListener mOnSortOptionSelectedListener;
    private int mostUpvotedRadioBtnID = R.id.most_upvoted;
    private int mostRecentRadioBtnID = R.id.most_recent;
    private ImageView closeDialogBtn;
    Button submitOneMorePromptBtn;
    private String currentFragTag;
    /**
     * When arguments exist this default is overwritten by getString, which gives null for a
     * missing key; onCheckedChanged treats null the same as "prompt".
     */
    private String feedType = "prompt"; //default value

    public FilterOptionsDialogFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With arguments but no "fragTag" this stays null, and the switch in
            // getRadioButtonIDToBeSelectedByDefault would then throw a NullPointerException, so
            // callers must supply it.
            currentFragTag = getArguments().getString("fragTag");
            feedType = getArguments().getString("feedType");
        }

        // onAttach runs before onCreate, so this assignment replaces any listener taken from the
        // context. Casting a null target fragment does not throw; it just leaves the listener
        // null.
        try {
            mOnSortOptionSelectedListener = (onSortOptionSelectedListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling fragment must implement DialogClickListener interface");
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Adopts the hosting context as listener only when it implements the interface; otherwise
        // the field is left as it was.
        if (context instanceof onSortOptionSelectedListener) {
            mOnSortOptionSelectedListener = (onSortOptionSelectedListener) context;
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Reads the group's current selection, which equals checkedId here because the listener
        // fires after the check has changed.
        int radioButtonID = radioGroup.getCheckedRadioButtonId();
        // Any feed type other than "prompt", such as "story", is sent to the stories feed; null
        // and "prompt" go to the prompts feed.
        if (feedType != null && !feedType.equals("prompt"))
            replaceFragmentForStories(radioButtonID);

        else
            replaceFragmentForPrompt(radioButtonID);

    }

    /**
     * An id matching neither case does nothing, and the dialog then stays open.
     */
    private void replaceFragmentForStories(int checkedId) {
        switch (checkedId) {
            case R.id.most_recent:
                Toast.makeText(getActivity(), "Most recent first.", Toast.LENGTH_SHORT).show();
                MasterStoryFragment.replaceFragment(RECENT_STORIES_FRAGMENT_TAG);
                dismiss();

                break;
            case R.id.most_upvoted:
                Toast.makeText(getActivity(), "Most upvoted first.", Toast.LENGTH_SHORT).show();
                MasterStoryFragment.replaceFragment(SORTED_BY_LIKES_STORIES_FRAGMENT_TAG);
                dismiss();
                break;
        }

    }

    private void replaceFragmentForPrompt(int checkedId) {
        switch (checkedId) {
            case R.id.most_recent:
                Toast.makeText(getActivity(), "Most recent first.", Toast.LENGTH_SHORT).show();
                if (MainActivity.isMainActivity)
                    MasterPromptsFeedFragment.replaceFragment(SORTED_BY_RECENT_PROMPTS_FRAGMENT_TAG);
                else
                    MasterPromptsFeedFragment.replaceFragment(SORTED_BY_RECENT_PROMPTS_FRAGMENT_TAG);

                dismiss();

                break;
            case R.id.most_upvoted:
                Toast.makeText(getActivity(), "Most upvoted first.", Toast.LENGTH_SHORT).show();
                if (MainActivity.isMainActivity)
                    MasterPromptsFeedFragment.replaceFragment(SORTED_BY_UPVOTES_PROMPTS_FRAGMENT_TAG);
                else
                    MasterPromptsFeedFragment.replaceFragment(SORTED_BY_UPVOTES_PROMPTS_FRAGMENT_TAG);
                dismiss();
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The window exists only once the dialog is shown, which is why the sizing happens here
        // rather than in onCreateView.
        Window window = getDialog().getWindow();
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        int width = size.x;
        // Example: a display 1080 px wide gives a dialog 918 px wide, with height wrapping the
        // content.
        window.setLayout((int) (width * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_options_dialog, container);

        // Mapping the current tag to a button means reopening the dialog shows the sort order
        // already in use.
        int radioButtonIDToBeSelectedByDefault = getRadioButtonIDToBeSelectedByDefault(currentFragTag);
        mRadioGroup = view.findViewById(R.id.radioGroup);
        // The default is checked before the listener is attached, so setting it does not trigger a
        // fragment swap and dismiss.
        mRadioGroup.check(radioButtonIDToBeSelectedByDefault);
        mRadioGroup.setOnCheckedChangeListener(this);
        // The root view here and the dialog window in onViewCreated are both set to transparent,
        // so no default background is painted behind the layout.
        view.setBackground(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    /**
     * Returns the upvoted button for the prompt-upvotes tag and, by fall-through, for the
     * likes-stories tag. Every other tag, including the recent-stories tag, gets the recent
     * button.
     */
    private int getRadioButtonIDToBeSelectedByDefault(String currentFragTag) {
        switch (currentFragTag) {
            case SORTED_BY_RECENT_PROMPTS_FRAGMENT_TAG:
                return mostRecentRadioBtnID;

            case SORTED_BY_UPVOTES_PROMPTS_FRAGMENT_TAG:

            case SORTED_BY_LIKES_STORIES_FRAGMENT_TAG:
                return mostUpvotedRadioBtnID;

        }
        return mostRecentRadioBtnID;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    /**
     * Declares a callback for a chosen sort option; the listener field is typed to this interface.
     */
    public interface onSortOptionSelectedListener {
        void onSortOptionSelected(String sortOption);
    }
}

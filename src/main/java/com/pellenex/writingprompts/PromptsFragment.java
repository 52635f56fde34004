package com.pellenex.writingprompts;

/**
 * The Prompts tab of a profile: the prompts whose IDs are the values under
 * Users/<userID>/userPrompts, listed, paged and marked (liked, bookmarked) as the Likes tab lists
 * Users/<userID>/likes.
 */
public class PromptsFragment extends LikesFragment {

    public PromptsFragment() {

    }

    /**
     * userName and userImageURL are those of the profile's owner, who wrote every prompt listed,
     * so the cards take them from the prompts themselves and they are not kept here.
     */
    public static PromptsFragment newInstance(boolean isOtherProfile, String userID, String userName, String userImageURL, String[] bookmarkedPromptIDs, String[] bookmarkedKeys) {
        PromptsFragment fragment = new PromptsFragment();
        // The same arguments as the Likes tab's.
        fragment.setArguments(LikesFragment.newInstance(userID, isOtherProfile, bookmarkedPromptIDs, bookmarkedKeys).getArguments());
        return fragment;
    }

    @Override
    protected String getPromptIDsNode() {
        return "userPrompts";
    }

    @Override
    protected String getEmptyListMessage() {
        return "No prompts here!";
    }

    /**
     * A host implementing this also gets LikesFragment's callbacks, for example
     * onFragmentInteraction(true) after LikesFragment.removePrompt removed a prompt.
     */
    public interface OnFragmentInteractionListener extends LikesFragment.OnFragmentInteractionListener {
    }
}

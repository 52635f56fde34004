/*
 * Builds Firebase Dynamic Links short links for a prompt or a story and shares them. Each builder
 * sets a deep link whose path ends in the prompt or story ID, a link domain prefix, Android
 * parameters for this app's package with a web fallback, and social preview tags.
 * buildShortDynamicLink then resolves asynchronously. On success the short link is stored in
 * shortLink and passed to shareDynamicLink, which sends a plain-text message; on failure the error
 * is shown in a toast and logged.
 */
package com.pellenex.writingprompts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pellenex.writingprompts.story.UserStories;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

public class ShareHandler {
    /**
     * Image used in the social preview of both link kinds.
     */
    static String appIconURL = "https://lh3.googleusercontent.com/aHfLoHFq0nvSsa7BQDkHHN5UAO-3Qx-lMqCBXdt2DECxKkMawpGnMPM58mSQMTX84xg=s180";
    /**
     * Fallback page for Android devices without the app.
     */
    static String webURL = "https://www.storyshare.example/";
    /**
     * Holds the most recent successful short link from either builder; each success overwrites it.
     */
    private static Uri shortLink;


    /**
     * The completion listener is scoped to the Activity, so the Tasks API drops it when that
     * Activity stops, and a result arriving later shares nothing. A context that is not an
     * Activity throws ClassCastException after the link request has already started.
     */
    public static void createDynamicLink(final UserPrompts userPrompts, final Context mContext) {

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://www.storyshare.example/prompts/" + userPrompts.getPromptID()))
                .setDomainUriPrefix("https://www.storyshare.example/link")
                // Open links with this app on Android
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.pellenex.writingprompts").setFallbackUrl(Uri.parse(webURL)).build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle("Check this prompt : ")
                        .setDescription(userPrompts.getUserPrompt())
                        .setImageUrl(Uri.parse(appIconURL))
                        .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(((Activity) mContext), new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(mContext, "Created link", Toast.LENGTH_SHORT).show();
                            shortLink = task.getResult().getShortLink();
                            Uri flowchartLink = task.getResult().getPreviewLink();
                            // "writing prompt" fills the wording of the shared message.
                            shareDynamicLink(shortLink, mContext, "writing prompt");

                        } else {
                            // Failure shows the exception text in a toast and logs it; nothing is
                            // shared.
                            Toast.makeText(mContext, "Error " + task.getException(), Toast.LENGTH_SHORT).show();
                            Log.i("dynamic links ", "onComplete: " + task.getException());
                        }
                    }
                });
    }


    /**
     * Sends the message directly with ACTION_SEND and no chooser. The link is inserted through
     * string concatenation, so a null link appears as "null".
     */
    public static void shareDynamicLink(Uri shortLink, Context mContext, String name) {
        Intent sendIntent = new Intent();
        String msg = "Hey, see this amazing " + name + " here: " + shortLink + " \n\n" +
                "Download Writing Prompts app to see such amazing prompts. :)" + "\n" +
                "Here's the link : https://play.google.com/store/apps/details?id=com.pellenex.writingprompts";

        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
        sendIntent.setType("text/plain");
        mContext.startActivity(sendIntent);
    }

    public static void createDynamicLinkForStory(final UserStories userStories, final Context mContext) {

        // Same request as the prompt variant. The story's preview reuses the prompt title and uses
        // the story ID as its description.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://www.storyshare.example/stories/" + userStories.getStID()))
                .setDomainUriPrefix("https://www.storyshare.example/link")
                // Open links with this app on Android
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.pellenex.writingprompts").setFallbackUrl(Uri.parse(webURL)).build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle("Check this prompt : ")
                        .setDescription(userStories.getStID())
                        .setImageUrl(Uri.parse(appIconURL))
                        .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(((Activity) mContext), new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(mContext, "Created link", Toast.LENGTH_SHORT).show();
                            shortLink = task.getResult().getShortLink();
                            Uri flowchartLink = task.getResult().getPreviewLink();
                            // "story" fills the wording of the shared message.
                            shareDynamicLink(shortLink, mContext, "story");

                        } else {
                            Toast.makeText(mContext, "Error " + task.getException(), Toast.LENGTH_SHORT).show();
                            Log.i("dynamic links ", "onComplete: " + task.getException());
                        }
                    }
                });
    }

}

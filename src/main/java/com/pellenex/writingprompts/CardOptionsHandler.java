/*
 * Handles a story card's popup menu and the reporting of prompts and stories. A report writes a
 * ReportedPrompt or ReportedStory under the Admin node, at ReportedPrompts/<id> or
 * ReportedStories/<id>, in one updateChildren call, and shows a toast when that call succeeds or
 * fails. Separate setValue calls then mark the content node as pending and not approved; stories
 * are also marked as reported. None of these flag writes waits for another, so one can succeed
 * while another fails.
 */
package com.pellenex.writingprompts;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pellenex.writingprompts.admin.ReportedPrompt;
import com.pellenex.writingprompts.admin.ReportedStory;
import com.pellenex.writingprompts.story.UserStories;
import com.pellenex.writingprompts.user.UserService;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Map;

public class CardOptionsHandler {

    /**
     * Only the report item is handled and returns true; any other item returns false and is left
     * to the default handling.
     */
    public static void onCardPopupMenuClick(View view, UserStories userStory,Context mContext) {
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.card_popup_menu, popup.getMenu());
        BookmarkHandler bookmarkHandler=new BookmarkHandler();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.report:
                        // reportStory shows the toast once the admin write has succeeded or failed.
                        reportStory(userStory,mContext);
                        return true;
                }

                return false;
            }
        });
        popup.show();
    }
    public static void reportPrompt(final UserPrompts mUserPrompts, final Context mContext){
        ReportedPrompt mReportedPrompt=new ReportedPrompt();
        mReportedPrompt.setPromptID(mUserPrompts.getPromptID());
        mReportedPrompt.setMessage("this prompt is reported.");
        Map<String,Object> reportRefMap=new HashMap<>();
        // The slash in the key makes updateChildren write a nested child under Admin. Reporting
        // the same prompt again overwrites its earlier entry.
        reportRefMap.put("ReportedPrompts/"+mUserPrompts.getPromptID(),mReportedPrompt);
        final UserService mUserService=UserService.getInstance();
        DatabaseReference adminReference=mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Admin");
        adminReference.updateChildren(reportRefMap).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                //Complete
                Toast.makeText(mContext,"Reported!",Toast.LENGTH_SHORT).show();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(mContext,"Couldn't report! Try again later, please.",Toast.LENGTH_SHORT).show();
            }
        });
        // Reporting hides the prompt by setting isPending to true and isApproved to false on its
        // own node.
        DatabaseReference promptRef=mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Prompts").child(mUserPrompts.getPromptID());
        promptRef.child("isPending").setValue(true);
        promptRef.child("isApproved").setValue(false).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }
        });
    }
    public static void reportStory(final UserStories mUserStories,final Context mContext){
        ReportedStory mReportedStory=new ReportedStory();
        mReportedStory.setStoryID(mUserStories.getStID());
        mReportedStory.setMessage("this prompt is reported.");
        Map<String,Object> reportRefMap=new HashMap<>();
        // Keyed by story ID, so a repeat report of the same story overwrites its entry.
        reportRefMap.put("ReportedStories/"+mUserStories.getStID(),mReportedStory);
        final UserService mUserService=UserService.getInstance();
        DatabaseReference adminReference=mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Admin");
        adminReference.updateChildren(reportRefMap).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                //Complete
                Toast.makeText(mContext,"Reported!",Toast.LENGTH_SHORT).show();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(mContext,"Couldn't report! Try again later, please.",Toast.LENGTH_SHORT).show();
            }
        });
        // The flags go to the story's own node under Stories, and isReported is set as well as the
        // two review flags.
        DatabaseReference promptRef=mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Stories")
                .child(mUserStories.getStID());
        promptRef.child("isPending").setValue(true);
        promptRef.child("isReported").setValue(true);
        promptRef.child("isApproved").setValue(false).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }
        });
    }
}

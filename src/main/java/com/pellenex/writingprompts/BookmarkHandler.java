/*
 * Keeps a prompt's bookmark state in step across three places: the UserPrompts flag isBookmarked,
 * the bookmark icon, and the signed-in user's bookmarks node in Firebase. A click toggles the
 * flag, adds or removes the node, and swaps the icon to the day or night drawable, chosen by
 * MainActivity.isNightModeOn. Each bookmark is stored under the user's bookmarks with a key of
 * time plus "_" plus prompt ID, and the prompt ID as its value. The key is kept on the prompt as
 * bookmarkKey, so removal depends on that field being set beforehand. checkAndSetBookmark instead
 * reads a User's already loaded bookmark map.
 */
package com.pellenex.writingprompts;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pellenex.writingprompts.user.UserService;
import com.google.firebase.database.DatabaseReference;

import java.util.Map;

public class BookmarkHandler {
    public void addBookmarkToUserInFirebase(Context context,UserPrompts mUserPrompts){
        UserService userService= UserService.getInstance();
        // The key starts with the current millisecond time, so bookmarking the same prompt again
        // gives a new key; for example, time 1000 and prompt "p1" give "1000_p1".
        DatabaseReference bookmarksReference=userService.getDatabaseReferenceOfChildUnderOnlineRoot(context.getResources()
                .getString(R.string.users_node_firebase)).child(userService.getCurrentUserID()).child("bookmarks")
                .child(System.currentTimeMillis()+"_"+mUserPrompts.getPromptID());
        // push-style keys are known locally, so bookmarkKey is set before the write is sent and
        // can be used for removal right away.
        mUserPrompts.bookmarkKey = bookmarksReference.getKey();
        bookmarksReference.setValue(mUserPrompts .getPromptID());
        // The toast appears as soon as the write is queued; it does not wait for Firebase to
        // confirm.
        Toast.makeText(context,"Prompt bookmarked.",Toast.LENGTH_SHORT).show();
    }
    public void removeBookmarkInUserInFirebase(Context context,UserPrompts mUserPrompts){
        UserService userService= UserService.getInstance();
        // The path ends in bookmarkKey, which an earlier add on this object, or whatever code
        // loaded the prompt, must have set.
        DatabaseReference bookmarksReference=userService.getDatabaseReferenceOfChildUnderOnlineRoot(context.getResources()
                .getString(R.string.users_node_firebase)).child(userService.getCurrentUserID())
                .child("bookmarks").child(mUserPrompts.bookmarkKey);
        bookmarksReference.removeValue();
        Log.i("promptsdev "," userpromtp remover "+mUserPrompts.bookmarkKey);
        Toast.makeText(context,"Prompt removed from bookmarks.",Toast.LENGTH_SHORT).show();
    }
    /**
     * Picks one of four drawables: active or inactive, each in a day or a night version.
     */
    public void setBookmarkButonState(Context context,ImageView bookmarkIcon,UserPrompts mUserPrompts){
        if(mUserPrompts.isBookmarked) {
            if(MainActivity.isNightModeOn){
                bookmarkIcon.setImageResource(R.drawable.btn_d_bookmark_active);
            }else{
                bookmarkIcon.setImageResource(R.drawable.btn_bookmark_active);
            }
        }else {
            if(MainActivity.isNightModeOn){
                bookmarkIcon.setImageResource(R.drawable.btn_d_bookmark);
            }else{
                bookmarkIcon.setImageResource(R.drawable.btn_bookmark);
            }
        }

    }
    /**
     * Night mode is read when the listener is attached, not when the icon is clicked. Signed-out
     * users get a toast and are sent to LoginActivity without any change to state.
     */
    public void setBookmarkButtonClickListener(final Context mContext, final ImageView bookmarkIV, final UserPrompts userPrompt, final UserService mUserService){
        if(MainActivity.isNightModeOn){
            bookmarkIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mUserService.getCurrentUser()!=null)
                    setNightModeBookmarkIcon(mContext,userPrompt,bookmarkIV);
                    else{
                        Toast.makeText(mContext,"Please signup/login to bookmark.",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    }


                }
            });
        }else{
            bookmarkIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mUserService.getCurrentUser()!=null)
                        setDayModeBookmarkIcon(mContext,userPrompt,bookmarkIV);
                    else{
                        Toast.makeText(mContext,"Please signup/login to bookmark.",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    }

                }
            });
        }
    }
    /**
     * The flag is flipped before the Firebase call, so the next click toggles back even if the
     * write has not finished.
     */
    public void setDayModeBookmarkIcon(Context context, UserPrompts mUserPrompts,ImageView bookmarkIconImageView){
        if(mUserPrompts.isBookmarked){
            mUserPrompts.isBookmarked=false;
            removeBookmarkInUserInFirebase(context,mUserPrompts);
            bookmarkIconImageView.setImageResource(R.drawable.btn_bookmark);
        }else{
            mUserPrompts.isBookmarked=true;
            addBookmarkToUserInFirebase(context,mUserPrompts);
            bookmarkIconImageView.setImageResource(R.drawable.btn_bookmark_active);

        }
    }
    /**
     * Same toggle as the day version, using the night-mode drawables.
     */
    public void setNightModeBookmarkIcon(Context context,UserPrompts mUserPrompts,ImageView bookmarkIconImageView){
        if(mUserPrompts.isBookmarked){
            mUserPrompts.isBookmarked=false;
            removeBookmarkInUserInFirebase(context,mUserPrompts);
            bookmarkIconImageView.setImageResource(R.drawable.btn_d_bookmark);
        }else{
            mUserPrompts.isBookmarked=true;
            addBookmarkToUserInFirebase(context,mUserPrompts);
            bookmarkIconImageView.setImageResource(R.drawable.btn_d_bookmark_active);
        }

    }
    /**
     * Returns true only when the user is non-null, has a bookmark map, and that map holds the
     * prompt ID as a value. It only reports the result and changes neither the prompt nor the
     * user.
     */
    public boolean checkAndSetBookmark(final UserPrompts mUserPrompts, User user){
        boolean isBookmarked=false;
        //Check if current prompt is already bookmarked by the user or not
        if(userHasBookmarks(user)) {
            Map<String, String> bookmarks = user.getBookmarks();
            if (bookmarks.containsValue(mUserPrompts.getPromptID())) {
                isBookmarked=true;
            }
        }
        return isBookmarked;
    }

    public boolean userHasBookmarks(User user) {
        // A null user and a user with no bookmarks map both count as having no bookmarks.
        return user != null && user.getBookmarks() != null;
    }
}

/*
 * Loads the stories reported under the Admin node, keeps only those still pending, groups them by
 * author, and lets an admin page through the authors one at a time while each author is mailed a
 * summary of the decisions. Loading is a chain of single-shot database reads: first the reported
 * IDs, then each story, then each author's user record. Each stage starts only when its last
 * callback has arrived. The static StringBuilder and recipient are filled by buildEmail and
 * emptied by the Send button through a background SendGrid task, and moving to another author
 * first sends any pending text. index picks the author shown, and userArrayList and userIDList are
 * kept in step so the same index gives a user and that user's ID.
 */
package com.pellenex.writingprompts.admin;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.User;
import com.pellenex.writingprompts.UserPrompts;
import com.pellenex.writingprompts.story.UserStories;
import com.pellenex.writingprompts.user.UserService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.sendgrid.SendGrid;
import com.sendgrid.SendGridException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class NewAdminForStoriesActivity extends AppCompatActivity {
        TextView tv ;
        TextView userName;
        Button nextUser;
        Button prevUser;
        Button sendMail;
        RecyclerView promptRecylerView;
        private static String SEND_MAIL_FROM = "mailer@storyhub.example";
        private static String sendMailTo = "";
        private static final String SEND_MAIL_SUBJECT = "Stories submitted by you have been reviewed.";
        /**
         * Static so that the static buildEmail can append to it. It outlives this activity
         * instance, so text left from an earlier visit is still here when the screen opens again.
         */
        static StringBuilder stringBuilder = new StringBuilder();
        private static String sendMailText = "Hello!";
        private RecyclerView.Adapter mAdapter;
        private LinearLayoutManager mLayoutManager;
        private UserService mUserService;
        private static Context mContext;
        /**
         * Maps each author ID to that author's pending reported stories. Insertion order is kept,
         * so authors come in the order their first story was processed.
         */
        private LinkedHashMap<String, ArrayList<UserStories>> userIDWithStories = new LinkedHashMap<>();
        private ArrayList<User> userArrayList = new ArrayList<>();
        /**
         * Holds each author ID once. Once the user records have loaded, its first entries line up
         * one-to-one with userArrayList.
         */
        private ArrayList<String> userIDList = new ArrayList<>();
        private ArrayList<User> userToRemoveArrayList = new ArrayList<>();
        private ArrayList<UserStories> storyArrayList = new ArrayList<>();

        ArrayList<String> reportedStoryIDs ;
        /**
         * Position of the author on screen in both userArrayList and userIDList. The buttons keep
         * it between 0 and userArrayList.size() - 1.
         */
        private int index = 0;
        private int MIN_PROMPTS_TO_LOAD = 100;
        private boolean isNewAdmin = true;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_admin);

            tv = findViewById(R.id.textView3);
            userName = findViewById(R.id.userName);


            promptRecylerView = findViewById(R.id.to_approve_prompts_recyclerView);
            mLayoutManager = new LinearLayoutManager(getApplicationContext());
            promptRecylerView.setLayoutManager(mLayoutManager);

            nextUser = findViewById(R.id.nextUser);
            prevUser = findViewById(R.id.prev_btn);
            sendMail = findViewById(R.id.sendMail_btn);

            mUserService = UserService.getInstance();
            mContext = getApplicationContext();

            // Starts the loading chain. The buttons get their listeners only at the end of the
            // story stage, so until then clicking them does nothing.
            getStoryIDs();
        }

        private void getStoryIDs() {

        // A new list on each call, so IDs from an earlier load are not carried over.
        reportedStoryIDs = new ArrayList<>();

            mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Admin").child("ReportedStories").addListenerForSingleValueEvent(new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {

            //            all reported stories
            Iterable<DataSnapshot> reportedStorySnapshots = snapshot.getChildren();

//            total number of reported stories
            int totalCount = (int) snapshot.getChildrenCount();
            // Counts the children handled so far. The last one, where count equals totalCount,
            // starts the story stage exactly once. With no reported stories the loop never runs,
            // so no stories load and the buttons never get listeners.
            int count =0;


            for (DataSnapshot reportedStorySnapshot : reportedStorySnapshots) {

                ReportedStory reportedStory = reportedStorySnapshot.getValue(ReportedStory.class);
                reportedStoryIDs.add(reportedStory.getStoryID());

                count++;
                if (count == totalCount)
                {
                    getStoriesFromFirebase(reportedStoryIDs);

                }

            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
        });

    }
        /**
         * Reads each reported story once and collects the pending ones in storyArrayList. The
         * callback that arrives last, whichever ID it belongs to, groups them by author and wires
         * up the buttons.
         */
        private void getStoriesFromFirebase(ArrayList<String> reportedStoryIDs) {


            DatabaseReference db = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Stories");

            db.keepSynced(true);

            // A one-element array, because the anonymous listeners can only read effectively final
            // locals but still need a counter they can change.
            int[] count = {0};

            int reportedStoryIDsListSize = reportedStoryIDs.size();


            for (String reportedStoryID : reportedStoryIDs) {

                Toast.makeText(mContext, "reportedprompt id " + reportedStoryID, Toast.LENGTH_SHORT).show();


                // once the last story has loaded, group the pending ones by user
                db.child(reportedStoryID).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                        UserStories story = dataSnapshot.getValue(UserStories.class);

                        // A reported story may have been deleted since; it is no longer to review.
                        if (story != null && story.getisPending())
                        {
                            Toast.makeText(NewAdminForStoriesActivity.this, "userpromptadded " + story.getStSnip() +" count " + count[0], Toast.LENGTH_SHORT).show();
                            storyArrayList.add(story);

                        }
                        // The counter is checked before it is incremented, so with 3 IDs the
                        // callbacks see 0, 1 and 2, and only the third one, seeing 2, finishes the
                        // stage.
                        if (count[0] == reportedStoryIDsListSize -1) {

                            Toast.makeText(NewAdminForStoriesActivity.this, "Donezo!", Toast.LENGTH_SHORT).show();

                            matchWithPromptIDsInUserArrayList(storyArrayList);

                            putListenersForButtons();
                        }
                        count[0]++;

                    }

                    // The counter is not advanced here. If any story read is cancelled, the count
                    // never reaches the last value and grouping never starts.
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }

                });

            }
            db.keepSynced(false);
        }

        /**
         * Attaches the three button handlers. Next and Previous move index by one, keep it in
         * range, and show the chosen author. Send mails out whatever the shared builder holds.
         */
        private void putListenersForButtons() {
            nextUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (userIDWithStories == null || userArrayList == null) {
                        Toast.makeText(NewAdminForStoriesActivity.this, "userIDWithStories " + userIDWithStories + " userArrayList " + userArrayList, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The index moves first and is put back in the else branch, so with 2 authors
                    // a click at index 1 goes to 2, fails the check, and returns to 1.
                    index++;
                    if (index < userArrayList.size()) {
                        // The mail holds one user's results: those of the user left are sent first.
                        if (stringBuilder.length() != 0) sendMail.performClick();
                        // Each author gets a new adapter built from the whole grouping map plus
                        // that author's user record and ID.
                        mAdapter = new AdminCardAdapterForStories(userIDWithStories, userArrayList.get(index), userIDList.get(index));
                        promptRecylerView.setAdapter(mAdapter);
                    } else
                    {
                        index--;
                        Toast.makeText(NewAdminForStoriesActivity.this, "No user left!", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            prevUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (userIDWithStories == null || userArrayList == null) {
                        Toast.makeText(NewAdminForStoriesActivity.this, "userIDWithStories " + userIDWithStories + " userArrayList " + userArrayList, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    index--;
                    // Mirrors Next. From index 0 it drops to -1, fails the check and is restored
                    // to 0.
                    if (index >= 0) {
                        if (stringBuilder.length() != 0) sendMail.performClick();
                        mAdapter = new AdminCardAdapterForStories(userIDWithStories, userArrayList.get(index), userIDList.get(index));
                        promptRecylerView.setAdapter(mAdapter);
                    } else
                    {
                        index++;
                        Toast.makeText(NewAdminForStoriesActivity.this, "No user left to go back to!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            sendMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(NewAdminForStoriesActivity.this, "Email " + sendMailTo, Toast.LENGTH_SHORT).show();
                    // The footer is added only when sending, so it always comes after every story
                    // line.
                    stringBuilder.append("The approved stories will be visible in the story feed now. Check it out <a href='www.storyhub.example/online_wp'> in the app here.</a> <br>");
                    stringBuilder.append("Regards, <br>");
                    stringBuilder.append("The Writing Prompts Team");

                    // The task gets toString(), which makes its own copy of the text, so clearing
                    // the builder on the next line does not change the mail being sent.
                    new SendEmailASyncTask(NewAdminForStoriesActivity.this,
                            sendMailTo, SEND_MAIL_FROM, SEND_MAIL_SUBJECT, stringBuilder.toString(), null, null, tv).execute();
                    stringBuilder.setLength(0);

                }
            });
            // Results an earlier visit left unsent go to their own user before any of this visit's.
            if (stringBuilder.length() != 0) sendMail.performClick();
        }


        /**
         * Groups the stories by their author ID in userIDWithStories and records each new author
         * once in userIDList, in order of first appearance. It then loads those authors' user
         * records.
         */
        private void matchWithPromptIDsInUserArrayList(ArrayList<UserStories> storiesArray) {
            ArrayList<User> allUser = new ArrayList<>();


            for (UserStories story: storiesArray) {
                String userID = story.getUserID();
                ArrayList<UserStories> reportedStoriesForSingleUser = userIDWithStories.get(userID);
                if (reportedStoriesForSingleUser == null) {
                    reportedStoriesForSingleUser = new ArrayList<>();
                    reportedStoriesForSingleUser.add(story);
                    userIDWithStories.put(userID, reportedStoriesForSingleUser);
                    userIDList.add(userID);
                } else {
                    // Uses contains, and therefore UserStories.equals, so a story equal to one
                    // already listed for this author is skipped.
                    if(!reportedStoriesForSingleUser.contains(story))
                        reportedStoriesForSingleUser.add(story);
                }
            }

            getUserObjectsAndSetAdapter();
        }

        /**
         * Reads each author's user record once. Records that are found are added to userArrayList
         * in arrival order, and the callback that arrives last, found or cancelled, shows the
         * author at index.
         */
        private void getUserObjectsAndSetAdapter() {

            DatabaseReference db = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Users");

            db.keepSynced(true);

            // Same one-element counter as in the story stage, shared by every listener created in
            // the loop.
            int[] count = {0};

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }



            for (String userID : userIDList) {



                // once the last user has loaded, show the first user's stories
                db.child(userID).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                        User user = dataSnapshot.getValue(User.class);

                        if(user !=null) {
                            // userIDList is kept in step with userArrayList: the ID of the n-th
                            // user found moves to place n, and IDs with no user record stay behind.
                            userIDList.remove(userID);
                            // Worked case: IDs [a,b,c], where b has no record and callbacks arrive
                            // in the order a, b, c. a goes to place 0, giving [a,b,c] with users
                            // [A]. b is skipped. c is removed and inserted at place 1, giving
                            // [a,c,b] with users [A,C], so each position pairs a user with its ID.
                            userIDList.add(userArrayList.size(), userID);
                            userArrayList.add(user);

                        }

                        if (user !=null)
                            Toast.makeText(NewAdminForStoriesActivity.this, "userpromptadded " + user.getUserName(), Toast.LENGTH_SHORT).show();
                        // The remove-then-insert leaves the list size unchanged, so this
                        // completion test still compares against the number of authors.
                        if (count[0] == userIDList.size() - 1) {
                            Toast.makeText(NewAdminForStoriesActivity.this, "Finished userId " + userIDWithStories + "user arrlist " + userArrayList + " user arrlist size " + userArrayList.size(), Toast.LENGTH_LONG).show();

                            if (userIDWithStories != null && userArrayList != null && userArrayList.size() != 0) {
                                Log.i("tag", "matchWithPromptIDsInUserArrayList: " + String.valueOf(userArrayList));
                                Toast.makeText(NewAdminForStoriesActivity.this, "Finished ", Toast.LENGTH_LONG).show();
                                // index is still 0 at this point, so the first author found is
                                // shown first.
                                mAdapter = new AdminCardAdapterForStories(userIDWithStories, userArrayList.get(index), userIDList.get(index));
                                promptRecylerView.setAdapter(mAdapter);

                            }

                        }
                        count[0]++;

                    }

                    // Unlike the story stage, a cancelled read counts toward completion here, so
                    // the first author can still be shown when some reads fail.
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        if (count[0] == userIDList.size() - 1) {
                            Toast.makeText(NewAdminForStoriesActivity.this, "Finished userId " + userIDWithStories + "user arrlist " + userArrayList + " user arrlist size " + userArrayList.size() , Toast.LENGTH_LONG).show();

                            if (userIDWithStories != null && userArrayList != null && userArrayList.size() != 0) {
                                Log.i("tag", "matchWithPromptIDsInUserArrayList: " + String.valueOf(userArrayList));
                                Toast.makeText(NewAdminForStoriesActivity.this, "Finished ", Toast.LENGTH_LONG).show();

                                mAdapter = new AdminCardAdapterForStories(userIDWithStories, userArrayList.get(index), userIDList.get(index));
                                promptRecylerView.setAdapter(mAdapter);

                            }

                        }
                            count[0]++;
                    }

                });


            }
            db.keepSynced(false);

        }

        /**
         * Scans every user's prompt map in order and returns the first user that has a value equal
         * to the given prompt's ID. It returns null when no user has one.
         */
        private User checkIfThisIDExistsInUserArrayList(UserPrompts userPrompt) {

            String promptID ;
            for (User user : userArrayList) {
                for (String primaryKey : (user.getUserPrompts()).keySet()) {
                    promptID = (user.getUserPrompts()).get(primaryKey);
                    if (userPrompt.getPromptID().equals(promptID))
                        return user;
                }
            }
            return null;
        }

    /**
     * Appends one result line to the shared builder. The first call after a send adds the greeting
     * header first, so calls for "A" approved and then "B" rejected produce the header, the A line
     * and the B line.
     */
    public static void buildEmail(boolean isApproved , User user, String storyTitle) {
        if (stringBuilder.length() ==0)
        {
            stringBuilder.append(sendMailText).append("<br><br>").append(" We are pleased to inform you that we have reviewed the stories submitted by you : ").append("<br><br>") ;
        }
            // Overwritten on every call, so the mail goes to whichever user was passed last.
            sendMailTo =user.getUserEmail();
        // The title is HTML-escaped because the body is also sent as HTML. A null title stays null
        // and appears in the text as "null" through string concatenation.
        String title = storyTitle == null ? null : TextUtils.htmlEncode(storyTitle);
        if (isApproved)
            stringBuilder.append("Your story \"" + title + "\"" + " is <strong>approved! </strong>:) ").append("<br><br>");
        else
            stringBuilder.append(" Your story \"" + title + "\"" + " has been rejected. We are sorry about it. It won't show up in story feed but it will show up in your profile and under the prompt too.").append("<br><br>");
    }

    /**
     * Sends one mail off the UI thread, then shows the service's response message in the given
     * TextView and in a toast.
     */
    private static class SendEmailASyncTask extends AsyncTask<Void, Void, Void> {
        private String mMsgResponse;
        private String mTo;
        private String mFrom;
        private String mSubject;
        private String mText;
        private String mAttachmentName;
        private Uri mUri;
        private Context mAppContext;
        TextView tv;

        public SendEmailASyncTask(Context context, String to, String from, String subject, String text, Uri uri, String attachmentName, TextView tv) {
            // Only the application context is kept, which is all the task needs for resources, the
            // content resolver and the toast.
            mAppContext = context.getApplicationContext();
            mTo = to;
            mFrom = from;
            mSubject = subject;
            mText = text;
            mUri = uri;
            mAttachmentName = attachmentName;
            this.tv = tv;
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                SendGrid sendgrid = new SendGrid("SENDGRID_USERNAME", "SENDGRID_PASSWORD");
                sendgrid.setUrl(mAppContext.getString(R.string.sendgrid_url));

                // Create a new email; the body is sent both as text and as HTML
                SendGrid.Email email = new SendGrid.Email();
                email.addTo(mTo);

                email.setFrom(mFrom);
                email.setSubject(mSubject);
                email.setText(mText);
                // The same body is set as both plain text and HTML.
                email.setHtml(mText);
                // The attachment is read from the content URI only when one is given.
                // NewAdminForStoriesActivity passes null here, so its mails have no attachment.
                if (mUri != null)
                    email.addAttachment(mAttachmentName,
                    mAppContext.getContentResolver().openInputStream(mUri));
                SendGrid.Response response = sendgrid.send(email);

                mMsgResponse = response.getMessage();

                // Logs the response message
                Log.d("SendAppExample", mMsgResponse);




            } catch (SendGridException| IOException e) {
                // On either exception mMsgResponse is never assigned, so it stays null and
                // onPostExecute shows that null.
                Log.e("SendAppExample", e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground, which is why the view and the toast can
            // be updated here.
            tv.setText(mMsgResponse);
            Toast.makeText(mAppContext, mMsgResponse,Toast.LENGTH_SHORT).show();
        }
    }
    }

/*
 * Lets a signed-in user write or revise a story for one prompt. It keeps a private local copy
 * named after the prompt ID and publishes the story to Firebase Storage and the Realtime Database.
 * On start it looks up the user's existing story for the prompt: if one is found it reuses that
 * story key and downloads the stored text, otherwise it mints a new push key, and either way it
 * then builds the Storage reference userRef. Submitting runs a chain of async callbacks: write the
 * local file, upload it to userRef, fetch its download URL, then write the story, user and prompt
 * entries in one multi-path update. A new story ends with a second write that replaces its server
 * timestamp with the negated value.
 */
package com.pellenex.writingprompts.story;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pellenex.writingprompts.LoginActivity;
import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.UserPrompts;
import com.pellenex.writingprompts.comment.CommentHandler;
import com.pellenex.writingprompts.comment.Comments;
import com.pellenex.writingprompts.user.UserService;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implements TextWatcher to keep the character counter current. The comment-event callbacks
 * required by CommentHandler.CommentEventHandler have empty bodies, so comment events do nothing
 * on this screen.
 */
public class WriteStoryActivity extends AppCompatActivity implements CommentHandler.CommentEventHandler, TextWatcher {
    private Context mContext;
    TextView promptContent;


    UserStories userStory;
    UserService mUserService;
    /**
     * Null until initOtherElements runs after the existing-story lookup returns; the save action
     * refuses to start while it is null.
     */
    StorageReference userRef;
    private Task<Uri> uri;
    private StorageReference storageReference;
    /**
     * Story ID shared by the Storage path, the Stories record and both index entries. It is taken
     * from the user's existing entry or, failing that, a fresh push key.
     */
    private String key;
    /**
     * Path-to-value map for the multi-path update. It is recreated on each submit and filled only
     * once the download URL is known.
     */
    private Map<String, Object> childUpdates;
    /**
     * Replaced by the intent extra whenever extras exist; a null extra makes onCreate fetch the
     * prompt text by promptID instead.
     */
    String prompt = "Fake prompt.";
    private String userID, promptID;
    private String URI;
    private EditText editor;
    private StoryDetailsUnderUser storyDetailsUnderUser;
    Map<String, Object> userStory_values;
    private UserPrompts userPrompt;
    private Map<String, Object> storyDetailsUnderUserValues;
    private Map<String, String> userStories = new LinkedHashMap<>();
    private String story = "";
    /**
     * Set by isFileThere when a local copy of this prompt's story could be opened. Together with
     * fileContents it lets back navigation skip the warning.
     */
    private boolean isAlreadyWritten = false;
    private String fileContents = "";
    /**
     * True once the user's index already holds a story for this prompt. It makes a submit
     * overwrite only the snippet and skip the timestamp rewrite.
     */
    private boolean isStoryAlreadyExists = false;

    /**
     * Kept current by afterTextChanged and stored as the story length on submit.
     */
    private int charCount = 0;
    private TextView counter;
    private ProgressDialog mPD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_story);
        counter = findViewById(R.id.counter);
        if (getIntent().getExtras() != null) {
            prompt = getIntent().getStringExtra("prompt");
            promptID = getIntent().getStringExtra("promptID");
        }
        mUserService = UserService.getInstance();
        // Both checks must pass before userID is used as a database path segment.
        if (mUserService.getCurrentUser() != null && mUserService.getCurrentUserID() != null) {
            userID = mUserService.getCurrentUserID();
            // The lookup answers asynchronously. Its callback reaches initOtherElements, which
            // uses editor and storageReference, and those are only assigned further down in
            // onCreate.
            checkStoryInFirebase();
        } else {
            // There is no user signed in, switch to login activity.
            startActivity(new Intent(this, LoginActivity.class));
            // Close this activity
            finish();
        }


        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("Write Story");
        setSupportActionBar(mToolbar);


        promptContent = findViewById(R.id.prompt);
        editor = findViewById(R.id.editor);
        editor.addTextChangedListener(this);

        // prompt is null only when extras were present without a prompt string, so the text is
        // then loaded from Prompts/promptID instead.
        if (prompt != null) {
            setUpUI();
        } else
            getPromptAndSetInUI(mUserService, promptID);

        mPD = new ProgressDialog(this);
        mPD.setTitle("Submitting your story...");
        mPD.setMessage("You don't have to be great to start but you have to start to be great!");
        storageReference = FirebaseStorage.getInstance().getReference();
        mContext = WriteStoryActivity.this;
    }

    private void setUpUI() {

        promptContent.setText(prompt);
    }

    private void getPromptAndSetInUI(UserService mService, String promptID) {
        mService.getDatabaseReferenceOfChildUnderOnlineRoot("Prompts")
                .child(promptID)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        userPrompt = dataSnapshot.getValue(UserPrompts.class);
                        // Only a record with non-null prompt text updates the field and view; a
                        // missing record leaves the view as it was.
                        if (userPrompt != null && userPrompt.getUserPrompt() != null) {
                            prompt = userPrompt.getUserPrompt();
                            setUpUI();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Called from the existing-story lookup just before initOtherElements, which runs at once and
     * may fill the editor from the local file. A successful download arrives later and replaces
     * that text.
     */
    private void initFirebaseStorageDownload(String URI) {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        // Create a storage reference from our app
        StorageReference storageRef = storage.getReference();
        StorageReference httpsReference = storage.getReferenceFromUrl(URI);


        // A download above this limit makes the task fail and go to the failure toast rather than
        // arrive truncated.
        final long ONE_MEGABYTE = 1024 * 1024;
        httpsReference.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                String storyText = null;
                try {
                    storyText = new String(bytes, "UTF-8");
                    // The prefix is added only when storyDetailsUnderUser exists and is flagged as
                    // a draft; the prefix then becomes part of the editor text and of its length.
                    if (storyDetailsUnderUser != null && storyDetailsUnderUser.isDraft()) {
                        String draftPrefix = "This is draft : ";
                        storyText = draftPrefix + storyText;
                    }

                    editor.setText(storyText);
                    editor.setSelection(editor.getText().length());
                    charCount = editor.getText().toString().length();
                    setCounterText(charCount);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(WriteStoryActivity.this, "Unsuccessful. Please try again!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getStoryFromFirebaseAndAssignToEditor(String storyId) {

    }

    private void setCounterText(int charCount) {
        // Shows the remaining allowance out of 5000 characters: 1200 typed gives 3800/5000, and
        // 5100 gives -100/5000, since nothing caps the value.
        int charRemaining = 5000 - charCount;
        counter.setText(charRemaining + "/5000");

    }

    /**
     * Opening the file is the existence test. Besides returning true, it sets isAlreadyWritten,
     * which onBackPressed reads.
     */
    private boolean isFileThere(String path) {
        try {
            InputStream inputStream = getApplicationContext().openFileInput(path);
            if (inputStream != null) {
                isAlreadyWritten = true;
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_write_story, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.save_story) {
            // userRef stays null until the existing-story lookup has returned and
            // initOtherElements has run, so a save before then only shows a toast.
            if (userRef == null) {
                Toast.makeText(this, "Wait for 45 seconds, please, then try again!", Toast.LENGTH_SHORT).show();
            } else {
                story = editor.getText().toString();

                // Length is counted in characters. An empty story or one of up to 100 characters
                // is rejected with the same toast; 101 or more starts the upload.
                if (story.length() == 0) {
                    Toast.makeText(this, "Please write a longer story! At least 20 words.", Toast.LENGTH_SHORT).show();
                } else if (story.length() > 100) {
                    initiateUploadingToFirebase();
                } else {
                    Toast.makeText(this, "Please write a longer story! At least 20 words.", Toast.LENGTH_SHORT).show();
                }
            }
        }


        // Returns true for every item, so no menu selection is passed on to the superclass.
        return true;
    }

    @Override
    public void onBackPressed() {
        story = editor.getText().toString();

        // Leaves without asking only when a local file existed at load time and the editor still
        // matches it exactly.
        if (isAlreadyWritten && fileContents.equals(story)) {
            finish();
        } else
            showAlertDialog(mContext, "Your story changes will not be saved!", "Are you sure you want to leave your story without submitting?", "Yes, DON'T save it.", "No, wait I will finish the story.");
    }

    /**
     * The positive button discards the changes and finishes the activity; the negative button only
     * closes the dialog and leaves the editor untouched.
     */
    public void showAlertDialog(final Context context, String title, String message, String positiveButton, String negativeButton) {

        // Alert dialogue
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // setting values
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton(positiveButton,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Toast.makeText(context, "Story changes not saved!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
        alertDialog.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Showing Alert Message
        alertDialog.create().show();
    }


    //initiate uploading of the story.
    private void initiateUploadingToFirebase() {
        // The dialog stays up across the whole async chain and is dismissed only by the last steps
        // of that chain.
        mPD.show();
        childUpdates = new HashMap<>();

        story = editor.getText().toString();
        String storySnippet;
        // A 250-character story gives its first 180 characters as the snippet; a 150-character
        // story is used whole.
        final int snippetLength = 180;
        if (story.length() > snippetLength) {
            storySnippet = story.substring(0, snippetLength);
        } else {
            storySnippet = story;//snippet max 180 chars

        }
        // The upload reads from this local file, so the file must be written first.
        saveInFile(story);

        // This call only starts the upload. The userStory and storyDetailsUnderUser built below
        // are read in getFileDownloadURL, which runs after the upload succeeds, so they are ready
        // by then.
        submitFileToFirebase(WriteStoryActivity.this);
        userStory = new UserStories();
        userStory.setPromptID(promptID);
        // key is the same ID used in userRef's path, so the record and the uploaded file share it.
        userStory.setStID(key);
        userStory.setStSnip(storySnippet);//snippet max 180 chars

        userStory.setLikesCount(0);//initial likes 0
        HashMap<String, Object> initialTimeStamp = new HashMap<>();
        // ServerValue.TIMESTAMP is a placeholder that the database replaces with the server time
        // in milliseconds when written; submitNegativeTime later reads that resolved number back.
        initialTimeStamp.put("time", ServerValue.TIMESTAMP);
        userStory.setTime(initialTimeStamp);
        // The display name falls back from user name to email to a fixed label.
        if (mUserService.getLoggedInUser() != null && mUserService.getLoggedInUser().getUserName() != null) {
            userStory.setUserName(mUserService.getLoggedInUser().getUserName());
        } else if (mUserService.getLoggedInUser() != null && mUserService.getLoggedInUser().getUserEmail() != null) {
            userStory.setUserName(mUserService.getLoggedInUser().getUserEmail());
        } else {
            userStory.setUserName("A writer");
        }
        userStory.setUserID(mUserService.getCurrentUserID());

        if (mUserService.getCurrentUser().getPhotoUrl() != null) {
            //set user image if any
            userStory.setUserImageURL(mUserService.getCurrentUser().getPhotoUrl().toString());
        }
        userStory.setisDeleted(false);
        userStory.setisApproved(false);
        userStory.setisPending(false);
        userStory.setisReported(false);
        // charCount is the editor length kept by afterTextChanged.
        userStory.setLen(charCount);


        storyDetailsUnderUser = new StoryDetailsUnderUser();
        storyDetailsUnderUser.setStID(key);
        storyDetailsUnderUser.setStSnip(storySnippet);
        // Marked non-draft, so this is a published entry under the user's index.
        storyDetailsUnderUser.setDraft(false);



    }

    private void saveInFile(String containsStory) {
        try {
            // MODE_PRIVATE overwrites any earlier copy, and the file name ties one local copy to
            // each prompt.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput(promptID + ".txt", Context.MODE_PRIVATE));
            outputStreamWriter.write(containsStory);
            outputStreamWriter.close();
            //To read file contents
            readFromFile(this);

        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Returns "" when the file is missing or cannot be read. The text is read back whole, line
     * breaks included.
     */
    private String readFromFile(Context context) {

        String ret = "";

        try {
            InputStream inputStream = context.openFileInput(promptID + ".txt");

            if (inputStream != null) {
                // InputStreamReader here decodes with the platform default charset.
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                int receiveChar;
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveChar = bufferedReader.read()) != -1) {
                    stringBuilder.append((char) receiveChar);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }

    private void submitFileToFirebase(Context context) {


        try {
            FileInputStream fis = context.openFileInput(promptID + ".txt");
            if (fis != null) {

                // Streams the local file to stories/userID/key. For an existing story the key, and
                // thus the path, is reused, so the stored object is overwritten.
                UploadTask uploadTask = userRef.putStream(fis);


                // Register observers to listen for when the upload is done or if it fails
                uploadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // Handle unsuccessful uploads
                        Toast.makeText(getApplicationContext(), "Failure : File not uploaded. Try again!", Toast.LENGTH_SHORT).show();

                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Success continues the chain by asking for the download URL of the
                        // uploaded object.
                        getFileDownloadURL(userRef);
                    }

                });

            }
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());

        }

    }


    /**
     * uniqueUserKey is the signed-in user's ID, as passed from getFileDownloadURL.
     */
    private void submitStoryToFirebase(Map<String, Object> childUpdates, Map<String, Object> storyValues, final String key, String uniqueUserKey) {

        // For an existing story only the snippet field is replaced, so the likes, time and
        // moderation flags already in the record are kept; a new story writes the full map.
        if (isStoryAlreadyExists) {
            childUpdates.put("Stories/" + key + "/stSnip", storyValues.get("stSnip"));
        } else
            childUpdates.put("Stories/" + key, storyValues);


        // The user's entry is keyed by prompt ID, so the user holds at most one story per prompt
        // under that path.
        childUpdates.put("Users/" + uniqueUserKey + "/stories/" + promptID, storyDetailsUnderUserValues);
        childUpdates.put("Prompts/" + promptID + "/stories/" + key, key);


        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        // updateChildren applies all paths in one atomic write under Online_WP, so the three
        // entries succeed or fail together.
        mDatabase.child("Online_WP").updateChildren(childUpdates)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(WriteStoryActivity.this, "Failed update. Try again!", Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(getApplicationContext(), "Submitted successfully!", Toast.LENGTH_SHORT).show();

                        // Only a new story has a fresh server timestamp to negate; an existing
                        // story just closes the dialog and finishes.
                        if (!isStoryAlreadyExists) {
                            submitNegativeTime(key);
                        } else {
                            if (mPD.isShowing()) {
                                mPD.dismiss();
                            }
                            finish();
                        }
                    }
                });


    }

    private void getFileDownloadURL(StorageReference userRef) {
        userRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                // The URL is stored in both the story record and the user's entry, and both are
                // then turned into maps for the update.
                URI = uri.toString();
                userStory.setStURL(URI);
                userStory_values = userStory.toMap();
                storyDetailsUnderUser.setStURL(URI);
                storyDetailsUnderUserValues = storyDetailsUnderUser.toMap();
                submitStoryToFirebase(childUpdates, userStory_values, key, userID);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(WriteStoryActivity.this, "Error : " + exception, Toast.LENGTH_SHORT).show();

            }
        });
    }


    /**
     * One-time read of the user's story entry for this prompt; its answer decides whether a submit
     * updates or creates.
     */
    private void checkStoryInFirebase() {
        mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Users")
                .child(userID).child("stories").child(promptID)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.getValue() != null)


                        {
                            StoryDetailsUnderUser temp = dataSnapshot.getValue(StoryDetailsUnderUser.class);

                            if (promptID.equals(dataSnapshot.getKey())) {
                                // Reusing the stored story ID and URL makes the later upload and
                                // update target the same Storage object and Stories record.
                                key = temp.getStID();
                                URI = temp.getStURL();
                                isStoryAlreadyExists = true;

                                initFirebaseStorageDownload(URI);


                            }
                        }
                        // Runs whether or not an entry exists. If the read is cancelled it never
                        // runs, and userRef stays null, so saving keeps showing the wait toast.
                        initOtherElements();

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Loads the local copy if one exists, assigns a story key if the lookup did not supply one,
     * and builds userRef from the user ID and key.
     */
    private void initOtherElements() {

        if (isFileThere(promptID + ".txt")) {
            // fileContents is kept as the baseline that onBackPressed compares against.
            fileContents = readFromFile(getApplicationContext());
            editor.setText(fileContents);
            editor.setSelection(editor.getText().length());
        }

        DatabaseReference mDatabaseStories = mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Stories");
        if (key == null) {
            // push().getKey() makes a unique key on the client without writing anything, so
            // leaving without submitting creates no record.
            key = mDatabaseStories.push().getKey();
        }

        userRef = storageReference.child("stories/" + userID + "/" + key);
        Log.i("tag ", "initOtherElements:  user ref " + userRef);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Fires after every edit, including setText calls, so charCount and the counter follow the
        // editor text; for example, 40 characters shows 4960/5000.
        charCount = s.toString().length();
        int charRemaining = 5000 - charCount;
        counter.setText(charRemaining + "/5000");
    }

    @Override
    public void gotCommentIDs(ArrayList<String> storyCommentsIDs) {

    }

    @Override
    public void setUpCommentUI(ArrayList<Comments> userComments) {

    }

    @Override
    public void handleCommentSubmissionEvent(boolean isLoggedIn, Comments comments) {

    }

    @Override
    public void handleSendCommentButtonEvent() {

    }

    /**
     * Reads the freshly written story back because the record now holds the resolved server time
     * rather than the placeholder.
     */
    private void submitNegativeTime(final String key) {

        final UserService userService = UserService.getInstance();
        userService.getDatabaseReferenceOfChildUnderOnlineRoot("Stories")
                .child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                final UserStories temp = dataSnapshot.getValue(UserStories.class);

                // A missing record stops the chain here and leaves the progress dialog showing.
                if (temp != null) {
                    HashMap<String, Object> timeStamp = temp.getTime();

                    putNegativeTimeStampInFirebase(timeStamp, key);


                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void putNegativeTimeStampInFirebase(HashMap<String, Object> timeStamp, String key) {
        // The resolved timestamp arrives as a Long. Negating it, for example 5000 to -5000, makes
        // a later time sort before an earlier one in ascending order.
        long timeReceived = (Long) timeStamp.get("time");
        timeReceived = timeReceived * -1;
        timeStamp.put("time", timeReceived);
        UserService mService = UserService.getInstance();
        // The map is written at Stories/key/time, keeping the same nested time shape the record
        // was created with.
        mService.getDatabaseReferenceOfChildUnderOnlineRoot("Stories")
                .child(key).child("time").setValue(timeStamp).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Success and failure both dismiss the dialog and finish, because the story itself
                // was already saved by the earlier update.
                if (mPD.isShowing()) {
                    mPD.dismiss();
                }

                Toast.makeText(getApplicationContext(), "Submitted successfully!", Toast.LENGTH_SHORT).show();
                finish();

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                if (mPD.isShowing()) {
                    mPD.dismiss();
                }
                Toast.makeText(getApplicationContext(), "Some error occured! Please try again.", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}

/*
 * Builds the current user's notification list by reading six branches under Notif/<user ID> one
 * after another, then shows them newest first in a RecyclerView. Each read is a single-value
 * listener whose callback appends flat maps to the shared listOfNotif and only then starts the
 * next read, so the order is coin gifts, prompt likes, story likes, story comments, followers and
 * comment replies. The last callback sorts the list and attaches the adapter. isUISet records that
 * the adapter exists, which the clear-all handlers need before they animate the rows away and
 * delete the whole Notif/<user ID> node.
 */
package com.pellenex.writingprompts.notification;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.user.UserService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotifFragment extends Fragment implements View.OnClickListener{

    private String mParam1;
    private String mParam2;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView notifRecyclerView;
    /**
     * Holds whichever branch reference was set last, since each read step reassigns it;
     * onDestroyView turns off syncing on that last one only.
     */
    private DatabaseReference notifRef;
    private ImageView clearAllIcon;
    private TextView clearAllText;
    private NotifAdapter mAdapter;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Shared accumulator: every read step appends to it, the last step sorts it, the adapter is
     * built from it, and the clear-all animation empties it.
     */
    List<Map<String,Object>> listOfNotif= new ArrayList<>();
    /**
     * Only the first entry is read, by runAnimationAgain.
     */
    int[] animationList = {R.anim.layout_animation_left_to_right};
    /**
     * Set once setUpUI has attached an adapter; clear-all does nothing before then, so
     * runAnimationAgain never asks the RecyclerView for an adapter that was never set.
     */
    boolean isUISet=false;


    public NotifFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments, so no Bundle is attached to the fragment.
     */
    public static NotifFragment newInstance() {
        return new NotifFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_notif, container, false);
        notifRecyclerView = v.findViewById(R.id.notif_recylerview);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        notifRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        notifRecyclerView.setLayoutManager(mLayoutManager);
        clearAllText=v.findViewById(R.id.clearAllText);
        clearAllIcon=v.findViewById(R.id.clearAll_image);
        clearAllText.setOnClickListener(this);
        clearAllIcon.setOnClickListener(this);
        // Starts the read chain; every view creation starts it again, on an emptied list.
        listOfNotif.clear();
        getCoinNotificationFromFirebase();
        return v;
    }


    /**
     * First step of the chain: reads coin gifts under coins/received/prompts, laid out as promptID
     * then sender entries, and makes one map per sender with type promptCoin plus the coin count.
     * With no current user nothing is read and no later step runs, so the adapter is never set.
     */
    private void getCoinNotificationFromFirebase() {
        final UserService mUserService = UserService.getInstance();
        if(mUserService.getCurrentUser()!=null)
        {

            notifRef=mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Notif").child(mUserService.getCurrentUserID()).child("coins").child("received").child("prompts");
            notifRef.keepSynced(true);
            // Ordering by time/time only sets the order Firebase returns children in; the order
            // shown comes from the sort in the last step.
            notifRef.orderByChild("time/time").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Both branches start the next step, so an empty branch still lets the chain
                    // reach setUpUI.
                    if(dataSnapshot.hasChildren())
                    {
                        for(DataSnapshot promptID:dataSnapshot.getChildren())
                        {
                            String promptIDString = promptID.getKey();
                            for(DataSnapshot userID:promptID.getChildren())
                            {
                                Map<String,Object> map = new HashMap<>();
                                map.put("type","promptCoin");
                                map.put("promptID",promptIDString);
                                // getValue puts placeholder text in place of a missing field, so
                                // these three keys never hold null; time and coins are stored as
                                // Firebase returns them, which is a Long for a whole number.
                                map.put("userName",getValue(userID,"userName"));
                                map.put("userID",getValue(userID,"userID"));
                                map.put("userImageURL",getValue(userID,"userImageURL"));
                                map.put("time",userID.child("time").getValue());
                                map.put("coins",userID.child("coinsReceived").getValue());
                                listOfNotif.add(map);
                            }
                        }
                        getPromptLikesNotificationFromFirebase(mUserService);
                    }
                    else
                    {
                        getPromptLikesNotificationFromFirebase(mUserService);
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            notifRef.keepSynced(false);
        }
    }


    /**
     * Second step: same promptID then sender layout as the coin step, under prompts/likes, with
     * type prompt and no coins key.
     */
    private void getPromptLikesNotificationFromFirebase(final UserService mUserService) {
        if(mUserService.getCurrentUser()!=null)
        {
            notifRef=mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Notif").child(mUserService.getCurrentUserID()).child("prompts").child("likes");
            notifRef.keepSynced(true);
            notifRef.orderByChild("time/time").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.hasChildren())
                    {
                        for(DataSnapshot promptID:dataSnapshot.getChildren())
                        {
                            String promptIDString = promptID.getKey();
                            for(DataSnapshot userID:promptID.getChildren())
                            {
                                Map<String,Object> map = new HashMap<>();
                                map.put("type","prompt");
                                map.put("promptID",promptIDString);
                                map.put("userName",getValue(userID,"userName"));
                                map.put("userID",getValue(userID,"userID"));
                                map.put("userImageURL",getValue(userID,"userImageURL"));
                                map.put("time",userID.child("time").getValue());
                                listOfNotif.add(map);
                            }
                        }
                        getStoryLikesNotificationFromFirebase(mUserService);
                    }
                    else
                    {
                        getStoryLikesNotificationFromFirebase(mUserService);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            notifRef.keepSynced(false);
        }
    }

    /**
     * Third step: reads stories/likes, keyed by story ID, and stores it under storyID rather than
     * promptID.
     */
    private void getStoryLikesNotificationFromFirebase(final UserService mUserService) {
        if(mUserService.getCurrentUser()!=null)
        {
            notifRef=mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Notif").child(mUserService.getCurrentUserID()).child("stories").child("likes");
            notifRef.keepSynced(true);
            notifRef.orderByChild("time/time").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.hasChildren())
                    {
                        for(DataSnapshot storyID:dataSnapshot.getChildren())
                        {
                            String storyIDString = storyID.getKey();
                            for(DataSnapshot userID:storyID.getChildren())
                            {
                                Map<String,Object> map = new HashMap<>();
                                map.put("type","story");
                                map.put("storyID",storyIDString);
                                map.put("userName",getValue(userID,"userName"));
                                map.put("userID",getValue(userID,"userID"));
                                map.put("userImageURL",getValue(userID,"userImageURL"));
                                map.put("time",userID.child("time").getValue());
                                listOfNotif.add(map);
                            }
                        }
                        getStoryCommentFromFirebase(mUserService);
                    }
                    else
                    {
                        getStoryCommentFromFirebase(mUserService);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            notifRef.keepSynced(false);
        }
    }

    /**
     * Fourth step: under stories/comments the children of each story are comment IDs, not user
     * IDs, so one user can appear once per comment and cID keeps the comment key.
     */
    private void getStoryCommentFromFirebase(final UserService mUserService) {

        if(mUserService.getCurrentUser()!=null)
        {
            notifRef=mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Notif").child(mUserService.getCurrentUserID()).child("stories").child("comments");
            notifRef.keepSynced(true);
            notifRef.orderByChild("time/time").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.hasChildren())
                    {
                        for(DataSnapshot storyID:dataSnapshot.getChildren())
                        {
                            String storyIDString = storyID.getKey();
                            for(DataSnapshot commentsID:storyID.getChildren())
                            {
                                Map<String,Object> map = new HashMap<>();
                                map.put("type","storyComment");
                                map.put("storyID",storyIDString);
                                map.put("userName",getValue(commentsID,"userName"));
                                map.put("userID",getValue(commentsID,"userID"));
                                map.put("userImageURL",getValue(commentsID,"userImageURL"));
                                map.put("cID",commentsID.getKey());
                                map.put("time",commentsID.child("time").getValue());
                                listOfNotif.add(map);
                            }
                        }
                        getFollowersFromFirebase(mUserService);
                    }
                    else
                    {
                        getFollowersFromFirebase(mUserService);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            notifRef.keepSynced(false);
        }
    }

    /**
     * Fifth step: followers is one level deep, with one child per follower, so these maps carry no
     * prompt or story ID.
     */
    private void getFollowersFromFirebase(final UserService mUserService) {
        if(mUserService.getCurrentUser()!=null)
        {
            notifRef=mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Notif").child(mUserService.getCurrentUserID()).child("followers");
            notifRef.keepSynced(true);
            notifRef.orderByChild("time/time").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.hasChildren())
                    {
                        for(DataSnapshot userID:dataSnapshot.getChildren())
                        {
                            Map<String,Object> map = new HashMap<>();
                            map.put("type","follow");
                            map.put("userName",getValue(userID,"userName"));
                            map.put("userID",getValue(userID,"userID"));
                            map.put("userImageURL",getValue(userID,"userImageURL"));
                            map.put("time",userID.child("time").getValue());
                            listOfNotif.add(map);

                        }
                        getCommentRepliesFromFirebase(mUserService);
                    }
                    else
                    {
                        getCommentRepliesFromFirebase(mUserService);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            notifRef.keepSynced(false);
        }
    }

    /**
     * Last step: reads commentReplies, laid out as parent comment ID then reply ID. For parent c1
     * and reply c7 the map gets commentIDArrayList ["c1", "c7"] and cID "c7". Then it sorts
     * everything gathered and builds the UI.
     */
    private void getCommentRepliesFromFirebase(final UserService mUserService) {

        if(mUserService.getCurrentUser()!=null)
        {
            notifRef=mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Notif").child(mUserService.getCurrentUserID()).child("commentReplies");
            notifRef.keepSynced(true);
            notifRef.orderByChild("time/time").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.hasChildren())
                    {
                        for(DataSnapshot parentComment:dataSnapshot.getChildren())
                        {
                            String parentCommentID = parentComment.getKey();
                            for(DataSnapshot childComment:parentComment.getChildren())
                            {
                                Map<String,Object> map = new HashMap<>();
                                List<String> commentIDArrayList = new ArrayList<>();
                                commentIDArrayList.add(parentCommentID);
                                commentIDArrayList.add(childComment.getKey());
                                map.put("type","commentReplies");
                                map.put("commentIDArrayList",commentIDArrayList);
                                map.put("userName",getValue(childComment,"userName"));
                                map.put("userID",getValue(childComment,"userID"));
                                map.put("userImageURL",getValue(childComment,"userImageURL"));
                                map.put("cID",childComment.getKey());
                                map.put("time",childComment.child("time").getValue());
                                listOfNotif.add(map);

                            }
                        }
                        // Sorting only here, after all six reads, interleaves entries from every
                        // branch by time instead of keeping them grouped by type.
                        Collections.sort(listOfNotif,myComparator);
                        setUpUI();
                    }
                    else
                    {
                        Collections.sort(listOfNotif,myComparator);
                        setUpUI();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            notifRef.keepSynced(false);
        }
    }


    /**
     * Returns the child's value as text, or a fallback picked by key when the child is missing:
     * "someUserID" for userID, "user " for userName, and a single space for userImageURL. Any
     * other key returns "someUserIDIsNull", whether or not the child exists.
     */
    private String getValue(DataSnapshot dataSnapshot, String child)
    {
        boolean isNull = dataSnapshot.child(child).getValue()==null;
        switch(child){

            case "userID":
                return isNull?"someUserID":dataSnapshot.child(child).getValue().toString();

            case "userName":
                return isNull?"user ":dataSnapshot.child(child).getValue().toString();

            case "userImageURL":
                return isNull?" ":dataSnapshot.child(child).getValue().toString();

        }
        return "someUserIDIsNull";
    }

    /**
     * Sorts newest first by comparing m2 with m1, so times 100 and 200 come out as 200, 100. Every
     * map's time value must be a Long for the casts to work.
     */
    public Comparator<Map<String, Object>> myComparator = new Comparator<Map<String, Object>>() {
        @Override
        public int compare(Map<String, Object> m1, Map<String, Object> m2) {
            return ((Long)m2.get("time")).compareTo((Long)m1.get("time"));
        }
    };


    private void setUpUI(){
        // Each call builds a new adapter over listOfNotif and the current activity.
        mAdapter = new NotifAdapter(listOfNotif,getActivity());
        notifRecyclerView.setAdapter(mAdapter);
        isUISet=true;
    }



    /**
     * Turns a millisecond timestamp into text relative to the current clock, such as "5 minutes
     * ago", through DateUtils with a minimum resolution of 0. If DateUtils returns an empty
     * string, "some time ago" is used instead.
     */
    public String getTimeDifference(long previousTimeStamp)
    {
        long currentTimeStamp = System.currentTimeMillis();
        CharSequence ago = DateUtils.getRelativeTimeSpanString(previousTimeStamp,currentTimeStamp,0);
        String d = "some time ago";
        if(!ago.toString().equals(""))
        {
            d = ago.toString();
        }
        return d;
    }


    public void onButtonPressed(Uri uri) {

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Turns off syncing only on the reference held last, which after a full chain is the
        // commentReplies branch.
        if(notifRef!=null)
            notifRef.keepSynced(false);
    }

    @Override
    public void onClick(View v) {
        // The text and the icon both clear everything; clicks from other views do nothing.
        switch (v.getId()){
            case R.id.clearAllText:
                removeAllNotifications();
                break;
            case R.id.clearAll_image:
                removeAllNotifications();
                break;
        }
    }


    /**
     * Clears the screen and the database side by side: the rows animate out and the local list is
     * emptied after a delay, while the whole notification node for the user is deleted.
     */
    private void removeAllNotifications(){
        if(isUISet)
        {
            runAnimationAgain(notifRecyclerView);

            UserService mUserService = UserService.getInstance();
            // Kept now, as the screen may be left before the delete completes.
            final Context context = getActivity().getApplicationContext();
            // All six categories live under Notif/<current user>, so the whole node is deleted.
            // The toast shows on completion, whether or not the delete succeeded.
            mUserService.getDatabaseReferenceOfChildUnderOnlineRoot("Notif").child(mUserService.getCurrentUserID()).setValue(null).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Toast.makeText(context, "All caught up!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    private void runAnimationAgain(final RecyclerView recyclerView) {
        final Context context = recyclerView.getContext();

        // The layout animation is swapped in on every call, so clear-all can play it again on rows
        // that are already shown.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, animationList[0]);
        recyclerView.setLayoutAnimation(controller);
        // Rebinding the current rows gives the scheduled layout animation something to run on
        // before the list is emptied.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
        // The list is emptied only after 510 ms, so the rows animate before they vanish; the
        // adapter is then told the data changed.
        recyclerView.postOnAnimationDelayed(new Runnable() {
            @Override
            public void run() {
                listOfNotif.clear();
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        },510);

    }
}

/*
 * Turns the children of a snapshot's stories node into a map from each child key to its value's
 * text, in the order the snapshot gives them.
 */
package com.pellenex.writingprompts.story;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;

import java.util.LinkedHashMap;

public class StoryHandler {
    
    public static LinkedHashMap<String, String> getStoryIDs(DataSnapshot dataSnapshot){
        DataSnapshot snapshot = dataSnapshot.child("stories");
        Iterable<DataSnapshot> children = snapshot.getChildren();
        LinkedHashMap<String,String> allStoryIDs = new LinkedHashMap<>();
        for (DataSnapshot child : children) {
            Log.i("tag", "getStoryIDs: " + child.getValue());
            allStoryIDs.put(child.getKey(), child.getValue().toString());
        }
        return allStoryIDs;
    }
}

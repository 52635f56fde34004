/*
 * Binds a list of User objects to cards built from the notification card layout. Each card shows
 * the user's name and a circle-cropped photo, with the time field hidden. A row's profile ID is
 * read from a separate list at the same position, so both lists must keep the same length and
 * order. Tapping the name, the photo or the card opens PromptsBySpecificUserActivity for that
 * profile.
 */
package com.pellenex.writingprompts.profile;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pellenex.writingprompts.R;
import com.pellenex.writingprompts.User;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class ProfileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private final Context context;
    private final ArrayList<User> listOfUsers;
    /**
     * Parallel to listOfUsers: index i holds the profile ID of the user at index i.
     */
    private final ArrayList<String> profileIDs;


    public ProfileListAdapter(ArrayList<User>  listOfUsers, ArrayList<String> profileIDs, Context context) {
        this.listOfUsers = listOfUsers;
        this.profileIDs = profileIDs;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the inflated view to the parent itself.
        return new ProfileDetailsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notif_card, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ProfileDetailsHolder profileHolder = (ProfileDetailsHolder) holder;
        // position is the adapter index at bind time. The click handlers below reuse it to pick
        // the matching profile ID.
        final User user = listOfUsers.get(position);
        Log.i("username ", "onBindViewHolder: "+user.getUserName());
        profileHolder.cardNotifMessage.setText(user.getUserName());
        Glide.with(context).load(listOfUsers.get(position).getUserImageURL())
                .apply(RequestOptions.circleCropTransform()).into(profileHolder.cardUserImage);
        // GONE hides the time field and also frees its space in the card.
        profileHolder.cardNotifTime.setVisibility(View.GONE);

        // All three click targets open the same profile, so a tap anywhere on the row has the same
        // effect.
        profileHolder.cardNotifMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfileForThisUser(user, profileIDs.get(position));

            }
        });
        profileHolder.cardUserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfileForThisUser(user, profileIDs.get(position));

            }
        });
        profileHolder.notifLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfileForThisUser(user, profileIDs.get(position));

            }
        });
    }



    private void openProfileForThisUser(User user, String profileID) {
        Log.i("follow debug", "clicked username " + user.getUserName().toString()+ " userId " + profileID);
        // Passes the profile ID, name and image URL, with isOtherProfile set to true, to the
        // prompts screen.
        Intent intent = new Intent(context, PromptsBySpecificUserActivity.class);
        intent.putExtra("isOtherProfile", true);
        intent.putExtra("userID", profileID);
        intent.putExtra("userName", user.getUserName().toString());
        intent.putExtra("userImageURL", user.getUserImageURL());
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // Only the user list sets the row count, so profileIDs must be at least as long.
        return listOfUsers.size();
    }


    /**
     * Looks up the card's views once per holder, so binding does not search the layout again.
     */
    public static class ProfileDetailsHolder extends RecyclerView.ViewHolder {
        ImageView cardUserImage;
        TextView cardNotifMessage, cardNotifTime;
        ConstraintLayout notifLayout;
        public ProfileDetailsHolder(View view) {
            super(view);
            notifLayout = view.findViewById(R.id.notif_layout);
            cardUserImage = view.findViewById(R.id.user_image_container);
            cardNotifMessage = view.findViewById(R.id.notif_message);
            cardNotifTime = view.findViewById(R.id.notif_time);

        }
    }
}

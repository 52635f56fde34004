/*
 * Binds genre labels to tab items in a RecyclerView and opens PromptsByGenreActivity for the
 * tapped label. The adapter holds the same label and key lists as the genre dialog, where the
 * label at index i pairs with the key at index i + 1. openGenre uses that offset to turn a label
 * into a database key, then starts the activity from the stored context.
 */
package com.pellenex.writingprompts;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class GenreTabsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Labels to show, in display order; each entry is passed to openGenre as a label, so it must
     * match an entry of UIGenresArrayList to get its own key.
     */
    private ArrayList<String> genreList;
    private Context mContext;
    private ArrayList<String> UIGenresArrayList;
    private ArrayList<String> DBGenresArrayList;

    public GenreTabsAdapter(ArrayList<String> genreList, Context context, ArrayList<String> UIGenresArrayList, ArrayList<String> DBGenresArrayList) {
        this.genreList = genreList;
        mContext = context;
        this.UIGenresArrayList = UIGenresArrayList;
        this.DBGenresArrayList = DBGenresArrayList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.genre_tabs, parent, false);
        return new ViewHolderList(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolderList viewHolder = (ViewHolderList) holder;
        viewHolder.promptGenre.setText(genreList.get(position));
        viewHolder.promptGenre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound to look up the label again.
                openGenre(genreList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.genreList.size();
    }

    public static class ViewHolderList extends RecyclerView.ViewHolder {
        // each data item is just a string in this case
        public TextView promptGenre;

        public ViewHolderList(View itemView) {
            super(itemView);
            this.promptGenre = itemView.findViewById(R.id.genre_tab);
        }
    }

    public void openGenre(String uiGenreSelected) {
        // A label at index 4 maps to the key at index 5; a label that is not found makes indexOf
        // return -1, which selects the key at index 0.
        String dbGenreSelected = DBGenresArrayList.get(UIGenresArrayList.indexOf(uiGenreSelected) + 1);
        Intent intent = new Intent(mContext, PromptsByGenreActivity.class);
        intent.putExtra("genre", dbGenreSelected);
        intent.putExtra("genreIndex", DBGenresArrayList.indexOf(dbGenreSelected));
        mContext.startActivity(intent);
    }
}

/*
 * Shows a prompt's genres as tappable tags in a wrapping flex container, and opens the prompt list
 * for a genre when its tag is tapped. onCreateView reads the "genresList" argument and loads two
 * resource arrays, display labels and database keys, paired with an offset of one: the label at
 * index i matches the key at index i + 1, so key index 0 has no label. Each listed key at key
 * index 1 or higher becomes a tag showing its label, with this fragment as its click listener.
 * onClick maps the tapped label back to its key, starts PromptsByGenreActivity with it and
 * dismisses the dialog, while onResume sizes the window once the dialog is showing.
 */
package com.pellenex.writingprompts;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.Collections;

public class GenreDialogFragment extends DialogFragment implements View.OnClickListener {

    private ImageView closeDialogBtn;
    FlexboxLayout mParentConstraintLayout;
    private Context mContext;
    /**
     * Display labels; the label at index i belongs to the key at index i + 1 of DBGenresArrayList.
     */
    private ArrayList<String> UI_genresList;
    /**
     * Database keys; the key at index 0 is never shown as a tag, because it has no matching label.
     */
    private ArrayList<String> DBGenresArrayList;

    Button submitOneMorePromptBtn;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Store access variables for window and blank point
        Window window = getDialog().getWindow();
        Point size = new Point();
        // Store dimensions of the screen in `size`
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        // Set the width of the dialog proportional to 90% of the screen width
        window.setLayout((int) (size.x * 0.9), ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // The dialog is centered, and WRAP_CONTENT lets its height follow the number of tag rows.
        window.setGravity(Gravity.CENTER);
        // Call super onResume after sizing
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_genre_dialog, container);
        mParentConstraintLayout = view.findViewById(R.id.parent_container);

        //Receive ArrayList
        ArrayList<String> genresArray = new ArrayList<>();
        Bundle bundle = this.getArguments();
        // The fragment must be created with arguments, since a null bundle throws here; a missing
        // "genresList" key leaves genresArray null, and then no tags are added.
        genresArray = bundle.getStringArrayList("genresList");

        UI_genresList = new ArrayList<>();
        String[] uiGenreLabels = getActivity().getResources().getStringArray(R.array.genres_list);
        Collections.addAll(UI_genresList, uiGenreLabels);

        String[] array = getActivity().getResources().getStringArray(R.array.db_genres_list);
        DBGenresArrayList = new ArrayList<>();
        Collections.addAll(DBGenresArrayList, array);

        Drawable dw = ContextCompat.getDrawable(getActivity(), R.drawable.genretag);
        if (genresArray != null) {
            // adding genre tags to parent layout
            if (genresArray.size() == 1 && (genresArray.get(0).equalsIgnoreCase("fiction") || genresArray.get(0).equalsIgnoreCase("Fic"))) {
                TextView modeTextView = new TextView(getActivity());
                FlexboxLayout.LayoutParams modeLayoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                modeLayoutParams.setMargins(10, 10, 10, 10);
                modeTextView.setLayoutParams(modeLayoutParams);
                modeTextView.setPadding(40, 20, 40, 20);
                modeTextView.setTextSize(11);
                modeTextView.setText("No genres found.");
                // The placeholder is a plain TextView with no listener, so onClick, which casts to
                // IndividualGenreTagCustomTextView, is never called with it.
                modeTextView.setClickable(true);
                modeTextView.setId(0);
                modeTextView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                mParentConstraintLayout.addView(modeTextView);
            } else {
                for (String genre : genresArray) {
                    // Skips keys that are not in the database list, and also the key at index 0,
                    // which has no label; for example, a key at index 3 is shown with the label at
                    // index 2.
                    if (!DBGenresArrayList.contains(genre) || (DBGenresArrayList.contains(genre) && DBGenresArrayList.indexOf(genre) == 0)) {
                        continue;
                    }
                    IndividualGenreTagCustomTextView modeTextView = new IndividualGenreTagCustomTextView(getActivity());
                    FlexboxLayout.LayoutParams modeLayoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                    modeLayoutParams.setMargins(10, 10, 10, 10);
                    modeTextView.setLayoutParams(modeLayoutParams);
                    modeTextView.setPadding(40, 20, 40, 20);
                    modeTextView.setTextSize(11);
                    modeTextView.setText(UI_genresList.get(DBGenresArrayList.indexOf(genre) - 1));
                    modeTextView.setClickable(true);

                    modeTextView.setOnClickListener(this);

                    // The id is the genre's position in the argument list, or its first position
                    // if the genre appears twice; onClick identifies the genre by its label text,
                    // not by this id.
                    modeTextView.setId(genresArray.indexOf(genre));    // assign id to each tv used later for onClick.
                    modeTextView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                    mParentConstraintLayout.addView(modeTextView);
                }
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public interface UserResponseListener {
        void onSubmitAgainClick();

        void onCloseButtonClicked();
    }

    @Override
    public void onClick(View v) {
        //clicked text view
        IndividualGenreTagCustomTextView tv = ((IndividualGenreTagCustomTextView) v);

        String uiGenreSelected = tv.getText().toString(); // genre string
        // Reverses the offset: a label at index 2 yields the key at index 3. A label missing from
        // UI_genresList makes indexOf return -1, which selects the key at index 0.
        String dbGenreSelected = DBGenresArrayList.get(UI_genresList.indexOf(uiGenreSelected) + 1);

        Intent intent = new Intent(getActivity(), PromptsByGenreActivity.class);
        intent.putExtra("genre", dbGenreSelected);
        // genreIndex is the key's position in DBGenresArrayList, or its first match if the key
        // appears twice.
        intent.putExtra("genreIndex", DBGenresArrayList.indexOf(dbGenreSelected));
        startActivity(intent);
        // Dismissing after the launch removes the dialog, so it is gone when the user returns from
        // the genre screen.
        dismiss();
    }
}

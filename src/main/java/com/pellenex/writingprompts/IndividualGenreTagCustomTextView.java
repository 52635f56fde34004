/*
 * A text view styled as a genre tag: its constructor sets the genretag drawable as the background
 * and colorBackground as the text color, and GenreDialogFragment casts clicked tags to this type.
 */
package com.pellenex.writingprompts;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

public class IndividualGenreTagCustomTextView extends AppCompatTextView {
    public IndividualGenreTagCustomTextView(Context context) {
        super(context);
        Drawable background = ContextCompat.getDrawable(context, R.drawable.genretag);
        setBackground(background);
        setTextColor(ContextCompat.getColor(context, R.color.colorBackground));
    }
}

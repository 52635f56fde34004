/*
 * Gates the admin screens: the three admin buttons and the count field are made visible once the
 * typed text matches a fixed value. One button opens the prompt admin screen with a number of
 * prompts to load, one opens the reported-story review screen, and one opens FixLikesActivity.
 */
package com.pellenex.writingprompts.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pellenex.writingprompts.FixLikesActivity;
import com.pellenex.writingprompts.R;

public class TwoAdminActivityChooser extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_admin_chooser);
        Toast.makeText(this, "Hereeeeee", Toast.LENGTH_SHORT).show();

        findViewById(R.id.pwd_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText ev = findViewById(R.id.editTextTextPersonName);
                String pwd = ev.getText().toString();
                // The match is exact and case-sensitive. A later wrong entry does not hide the
                // buttons again.
                if(pwd.equals("2006"))
                {
                    findViewById(R.id.oldAdminButton).setVisibility(View.VISIBLE);
                    findViewById(R.id.newStoryAdminButton).setVisibility(View.VISIBLE);
                    findViewById(R.id.newAdminButton).setVisibility(View.VISIBLE);
                    findViewById(R.id.numberOfPromptsToLoad).setVisibility(View.VISIBLE);
                }
            }
        });

        findViewById(R.id.oldAdminButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText et = findViewById(R.id.numberOfPromptsToLoad);
                int promptsToLoad;
                // Text that is not a whole number in int range, such as an empty field, "1e2" or
                // "2.5", shows the hint and opens nothing. "100" passes 100, and a leading minus
                // sign also parses.
                try {
                    promptsToLoad = Integer.parseInt(et.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(TwoAdminActivityChooser.this, "Enter the number of prompts to load", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent i = new Intent(TwoAdminActivityChooser.this,AdminActivity.class);
                // The count is sent under the extra key promptsToLoad, so the receiving screen
                // must read that same key.
                i.putExtra("promptsToLoad", promptsToLoad);
                startActivity(i);
            }
        });
        findViewById(R.id.newStoryAdminButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No extras are passed, since the review screen loads all reported stories by
                // itself.
                Intent i = new Intent(TwoAdminActivityChooser.this,NewAdminForStoriesActivity.class);
                startActivity(i);
            }
        });
        findViewById(R.id.newAdminButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TwoAdminActivityChooser.this, FixLikesActivity.class));
            }
        });
    }
}

/*
 * Dialog fragment that asks for a new user name, prefilled from the "userName" argument when one
 * is given. It reports clicks to the hosting activity, which must implement SaveUserNameListener.
 * Save rejects empty input and input shorter than four characters before passing the text on and
 * dismissing. Don't-save only notifies the activity, and the close icon only dismisses.
 */
package com.pellenex.writingprompts.settings;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.pellenex.writingprompts.R;

public class SaveUserNameDialog extends DialogFragment implements View.OnClickListener {

    private EditText usernameET;
    private ImageView closeDialogBtn;
    Button saveUserNameButton;
    SaveUserNameListener mSaveUserNameListener;


    public SaveUserNameDialog() {
        // Required empty public constructor
    }

    /**
     * Sizes the dialog to 90% of the display width on every resume, for example 972 pixels on a
     * 1080-pixel display. The height wraps the content.
     */
    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        int width = (int) (size.x * 0.9);
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setLayout(width, height);
        window.setGravity(Gravity.CENTER);
        super.onResume();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.save_username_dialog, container);
        saveUserNameButton = (Button) view.findViewById(R.id.save_username);
        saveUserNameButton.setOnClickListener(this);
        view.findViewById(R.id.dont_save_username).setOnClickListener(this);
        usernameET = (EditText) view.findViewById(R.id.username_et);
        // append puts the prefilled name in with the cursor after it, and requestFocus puts the
        // focus on the field.
        if (getArguments() != null && getArguments().getString("userName")!=null)
        {
            usernameET.append(getArguments().getString("userName"));
            usernameET.requestFocus();
        }
        closeDialogBtn = (ImageView) view.findViewById(R.id.closeBtn);
        closeDialogBtn.setOnClickListener(this);
        view.setBackground(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    @Override
    public void onClick(View view) {
        // The cast throws ClassCastException if the host activity does not implement
        // SaveUserNameListener.
        SaveUserNameListener activity = (SaveUserNameListener) getActivity();
        switch (view.getId()) {
            case R.id.save_username:
                if (isTitleEmpty()) {
                    activity.showToast("Please enter a new name for you! :)");
                } else {
                    // Length counts characters, so "abc" is rejected and "abcd" accepted. Spaces
                    // count too, so four spaces pass. The dialog stays open after either
                    // validation message.
                    if (usernameET.getText().length()<4) {
                        activity.showToast("Please enter a name more of at least 4 letters.");
                    }
                    else{
                        activity.onSaveUserNameClicked(usernameET.getText().toString());
                        dismiss(); // dialog fragment
                    }

                }
                break;
            case R.id.dont_save_username:
                // This path does not dismiss the dialog; closing it is left to the activity.
                activity.onDontSaveUserNameClicked();
                break;
            case R.id.closeBtn:
                dismiss();
                break;
        }
    }

    private boolean isTitleEmpty() {
        // matches("") is true only for an empty string, so input made only of spaces is not
        // treated as empty.
        return usernameET.getText().toString().matches("");
    }

    public interface SaveUserNameListener {
        public void onSaveUserNameClicked(String username);
        public void onDontSaveUserNameClicked();
        public void showToast(String message);
    }
}

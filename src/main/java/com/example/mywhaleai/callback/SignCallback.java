/*
 * Fragments pass the chosen birthday and sex, their avatar view and name field, and avatar clicks
 * to the hosting activity.
 */
package com.example.mywhaleai.callback;

import android.widget.EditText;
import android.widget.ImageView;

/**
 * Implemented by the activity hosting the profile steps; the fragments report their values here.
 */
public interface SignCallback {

    void onBirthdayChanged(String date);

    void onSexSelected(String sex);

    void setAvatarView(ImageView avatarView);

    void setNameInput(EditText nameInput);

    void onAvatarClicked(String clicked);
}

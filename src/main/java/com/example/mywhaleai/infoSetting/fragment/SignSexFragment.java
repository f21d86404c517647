/*
 * Lets the user pick one of two sexes in sign-up by tapping one of two images; a check marker is
 * shown on the chosen one and hidden on the other. The choice goes to the host activity, which
 * must implement SignCallback, as a string code: "1" for the male button and "2" for the female
 * button.
 */
package com.example.mywhaleai.infoSetting.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.mywhaleai.R;
import com.example.mywhaleai.callback.SignCallback;

public class SignSexFragment extends Fragment {

    public ImageView maleButton;
    public ImageView femaleButton;
    public ImageView maleChecked;
    public ImageView femaleChecked;

    public SignCallback callback;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.callback = (SignCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_sex, container, false);
        maleButton = view.findViewById(R.id.iv_male_button);
        femaleButton = view.findViewById(R.id.iv_female_button);
        femaleChecked = view.findViewById(R.id.iv_female_checked);
        maleChecked = view.findViewById(R.id.iv_male_checked);
        return view;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // "0" is reported as soon as the activity is created, before any tap, so the host holds a
        // value even if no button is ever pressed.
        callback.onSexSelected("0");

        maleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the markers' visibility changes; INVISIBLE keeps the hidden marker's space
                // in the layout, so the images do not shift.
                maleChecked.setVisibility(View.VISIBLE);
                femaleChecked.setVisibility(View.INVISIBLE);
                callback.onSexSelected("1");
            }
        });
        femaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maleChecked.setVisibility(View.INVISIBLE);
                femaleChecked.setVisibility(View.VISIBLE);
                callback.onSexSelected("2");
            }
        });
    }
}

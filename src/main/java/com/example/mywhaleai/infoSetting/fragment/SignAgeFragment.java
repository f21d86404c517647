/*
 * Shows a DatePicker for the birthday step of sign-up, restyles its spinners, and reports the
 * chosen date to the host activity as a "year-month-day" string. onAttach casts the activity to
 * SignCallback, so the host must implement it. onCreateView seeds year, month and day from the
 * current date and styles the picker. onActivityCreated then sends that date once and calls init,
 * so each later change updates the fields and sends the new date. The month stays zero-based as
 * Calendar and DatePicker give it, and is shifted by one only when the string is built.
 */
package com.example.mywhaleai.infoSetting.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.mywhaleai.R;
import com.example.mywhaleai.callback.SignCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SignAgeFragment extends Fragment{

    public DatePicker datePicker;
    public int year;
    public int month;
    public int day;
    public String dateText;

    public SignCallback callback;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // A host activity that does not implement SignCallback makes this cast throw
        // ClassCastException when the fragment attaches.
        this.callback = (SignCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_age, container, false);
        datePicker = view.findViewById(R.id.date_picker);
        Calendar calendar = Calendar.getInstance();// 获取日历对象
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);// 获取月份,0表示1月份
        day = calendar.get(Calendar.DAY_OF_MONTH);// 获取当前天数
        // With month 2 and day 5 the string ends in "-3-5": the month is shifted to one-based and
        // no zero padding is added.
        dateText = (year + "-" + (month + 1) + "-" + day);
        // Both styling steps walk the picker's inner view tree, which inflation has already built,
        // and run before init sets the date.
        setDividerColor(datePicker);
        styleNumberPickers(datePicker);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        callback.onBirthdayChanged(dateText);
        // init shows the date held in the fields and installs the listener in one call; inside the
        // listener the fields are written first, so the string sent is built from the new values.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                SignAgeFragment.this.year = year;
                SignAgeFragment.this.month = monthOfYear;
                SignAgeFragment.this.day = dayOfMonth;
                callback.onBirthdayChanged(year + "-" + (month + 1) + "-" + day);
            }
        });
    }

    /**
     * Searches children depth-first and collects NumberPicker children of the given group. The
     * first LinearLayout child whose subtree yields any picker returns that list at once, so
     * pickers added at this level before it, or in later branches, are not included. A null group
     * gives an empty list.
     */
    public final List<NumberPicker> findNumberPickers(ViewGroup viewGroup){
        List<NumberPicker> npList = new ArrayList<>();
        View child;
        if (null != viewGroup) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                }
                else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPickers((ViewGroup)child);
                    if (result.size() > 0) {
                        return result;
                    }
                }
            }
        }
        return npList;
    }

    public final void styleNumberPicker(NumberPicker np) {
        // Weight 1 makes the spinners share the row's width evenly; each is centered and gets
        // 10-pixel side margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        params.gravity = Gravity.CENTER;
        params.setMargins(10, 0, 10, 0);
        np.setLayoutParams(params);
    }

    /**
     * Receives the DatePicker, which is a FrameLayout, and applies the same layout params to every
     * picker findNumberPickers returns.
     */
    public final void styleNumberPickers(FrameLayout frameLayout) {
        for (NumberPicker np : findNumberPickers(frameLayout)) {
            styleNumberPicker(np);
        }
    }
    /**
     * 设置分割线的颜色值
     */
    public final void setDividerColor(DatePicker datePicker) {
        // Assumes the picker's first child is a LinearLayout whose first child is the LinearLayout
        // holding the spinners, and that every child there is a NumberPicker; any other layout
        // makes these casts throw.
        LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);
        LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);
        for (int i = 0; i < mSpinners.getChildCount(); i++) {
            NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);
            // The divider drawable is a private field of NumberPicker, so it is found by name
            // through reflection and replaced with a light gray ColorDrawable. If no field has
            // that name nothing changes; errors while setting it are printed and the loop goes on
            // to the next spinner.
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    try {
                        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.color_light_gray));
                        pf.set(picker, colorDrawable);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }
}

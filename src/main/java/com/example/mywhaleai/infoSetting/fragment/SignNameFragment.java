/*
 * Runs the name step of sign-up: an EditText for the name, a one-row list offering four preset
 * names, and an avatar area. onCreateView builds the row from presetNames through randomizeName
 * and wires the adapter, so tapping a name copies it into the input and replaces that slot with
 * another preset not already in the row. onActivityCreated hands the avatar ImageView and the
 * input to the host activity through SignCallback and reports taps on the avatar area with
 * onAvatarClicked. names and currentBean are shared state that persists across calls to
 * randomizeName.
 */
package com.example.mywhaleai.infoSetting.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.mywhaleai.R;
import com.example.mywhaleai.callback.SignCallback;
import app.core.common.util.ImageLoader;

import com.example.mywhaleai.infoSetting.adapter.NameSettingAdapter;
import com.example.mywhaleai.infoSetting.bean.InfoNameBean;

import java.util.ArrayList;
import java.util.List;

public class SignNameFragment extends Fragment {

    public RelativeLayout randomLayout;
    public ImageView randomIcon;
    public ImageView randomButton;
    public EditText nameInput;
    public RecyclerView nameList;
    public NameSettingAdapter adapter;
    public List<InfoNameBean> names;
    /**
     * Pool of eleven names: the first four fill the row at first, and replacements are drawn at
     * random from all eleven.
     */
    public String[] presetNames = {"海西", "甜甜", "轩轩", "萌萌", "秋君", "晴天",
            "海妞", "牙牙", "元宝", "鲸鲸", "天涯"};
    /**
     * The single row bean; randomizeName and applyPresetName both change it in place.
     */
    public InfoNameBean currentBean;

    public SignCallback callback;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // The host must implement SignCallback, or this cast throws on attach.
        this.callback = (SignCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_name, container, false);
        randomLayout = view.findViewById(R.id.rl_random_name);
        randomIcon = view.findViewById(R.id.iv_random_name);
        randomButton = view.findViewById(R.id.iv_start_random_name);
        nameInput = view.findViewById(R.id.edit_input_name);
        nameList = view.findViewById(R.id.lv_random_name);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        nameList.setLayoutManager(manager);
        // On first creation this runs before the adapter exists, so only names is filled here and
        // the adapter receives that list through its constructor.
        randomizeName(true, 0, null);
        adapter = new NameSettingAdapter(names);
        nameList.setAdapter(adapter);
        adapter.setOnNameSelectedListener((name, view1, mPosition) -> {
            nameInput.setText(name);
            // The input is set first with the tapped name; the slot that showed it then gets a new
            // preset, while the input keeps the tapped name.
            randomizeName(false, mPosition, view1);
        });
        if (imageUrl != null) {
            // Not laid out yet, so the radius comes from the layout's fixed width.
            ImageLoader.loadRoundedImage(randomIcon, R.drawable.img_loading, imageUrl, randomIcon.getLayoutParams().width / 2);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are handed over only after onCreateView has found them, so the host receives
        // the views of the current layout.
        callback.setAvatarView(randomIcon);
        callback.setNameInput(nameInput);
        randomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three avatar views report the same "true" value.
                callback.onAvatarClicked("true");
            }
        });
        randomIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onAvatarClicked("true");
            }
        });
        randomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onAvatarClicked("true");
            }
        });
    }

    public String imageUrl;

    /**
     * Has an effect only if called before the view is created, because the URL is read only in
     * onCreateView.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * With isFirst true it resets the row to the first four presets; otherwise it replaces the
     * slot named by views' id in row mPosition. Any exception, such as an mPosition outside the
     * list, is printed and the list is left as it was.
     */
    public final void randomizeName(boolean isFirst, int mPosition, View views) {
        try {
            if (names == null) {
                names = new ArrayList<>();
            }
            if (currentBean == null) {
                currentBean = new InfoNameBean();
            }

            //首次刷新时，填充全部数据
            if (isFirst) {
                currentBean.setNameOne(presetNames[0]);
                currentBean.setNameTwo(presetNames[1]);
                currentBean.setNameThree(presetNames[2]);
                currentBean.setNameFour(presetNames[3]);
                // A re-created view starts the list again, so the row is not added twice.
                names.clear();
                names.add(currentBean);
            } else {
                // Makes at most presetNames.length random draws and keeps the first name that
                // differs from all four already in the row; if every draw hits one of them, the
                // row stays unchanged.
                for (int i = 0; i < presetNames.length; i++) {
                    double random = Math.random();
                    // With 11 names and Math.random() returning 0.5, res is (int) 5.5 = 5, so
                    // presetNames[5] is tried; a row holding indices 0 to 3 accepts it.
                    int res = (int) ((presetNames.length) * random);
                    if (!names.get(mPosition).getNameOne().equals(presetNames[res]) && !names.get(mPosition).getNameTwo().equals(presetNames[res])
                            && !names.get(mPosition).getNameThree().equals(presetNames[res]) && !names.get(mPosition).getNameFour().equals(presetNames[res])) {
                        currentBean = applyPresetName(res, views);
                        names.set(mPosition, currentBean);
                        break;
                    }
                }
            }

            // The adapter gets names again and redraws, so the changed bean is shown.
            if (adapter != null) {
                adapter.setNewInstance(names);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the slot by the id of the tapped TextView; an id that matches none of the four leaves
     * the bean unchanged. v must not be null because getId is called on it; the call that passes
     * null uses isFirst true and never reaches here.
     */
    public final InfoNameBean applyPresetName(int index, View v) {
        switch (v.getId()) {
            case R.id.tv_name_one:
                currentBean.setNameOne(presetNames[index]);
                break;
            case R.id.tv_name_two:
                currentBean.setNameTwo(presetNames[index]);
                break;
            case R.id.tv_name_three:
                currentBean.setNameThree(presetNames[index]);
                break;
            case R.id.tv_name_four:
                currentBean.setNameFour(presetNames[index]);
                break;
            default:
                break;
        }
        return currentBean;
    }
}

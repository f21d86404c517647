/*
 * Drives a three-step sign-up. The step fragments report through SignCallback: they hand over the
 * name field and avatar view and push sex and birthday, while avatar clicks fetch a random avatar
 * URL. The next button moves through the steps, reading the name when leaving the first, and after
 * the last one register sends name, sex, birthday and avatar through HomeModel and saves the
 * returned user.
 */
package com.example.mywhaleai.login;

import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.example.mywhaleai.R;
import com.example.mywhaleai.base.BaseActivity;
import com.example.mywhaleai.base.CommonStringBean;
import com.example.mywhaleai.callback.SignCallback;
import com.example.mywhaleai.infoSetting.fragment.SignAgeFragment;
import com.example.mywhaleai.infoSetting.fragment.SignNameFragment;
import com.example.mywhaleai.infoSetting.fragment.SignSexFragment;
import com.example.mywhaleai.login.bean.GetUserInfoBean;

import app.base.api.ResponseCallback;
import app.core.common.util.ImageLoader;
import core.common.base.model.HomeModel;
import core.common.base.util.UserStore;

/**
 * Registers a child: name and avatar, sex, birthday. The finished profile goes to the server and
 * the returned user is saved as signed in.
 */
public class LoginRegisterActivity extends BaseActivity implements SignCallback {

    /**
     * The fragment instances are created once per activity and reused if a step is shown again.
     */
    public Fragment[] steps = {new SignNameFragment(), new SignSexFragment(), new SignAgeFragment()};
    public int step;

    public ImageView avatarView;
    public EditText nameInput;
    public String name;
    public String sex;
    public String birthday;
    public String avatar;

    public HomeModel model;

    /**
     * Created on first use, then shared by register and the avatar request.
     */
    public final HomeModel getModel() {
        if (model == null) {
            model = new HomeModel(this);
        }
        return model;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_register;
    }

    @Override
    public void initView() {
        super.initView();
        showStep(0);
        findViewById(R.id.tv_register_next).setOnClickListener(v -> nextStep());
    }

    public final void showStep(int step) {
        this.step = step;
        // replace swaps the step fragment in the container; commit runs it asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_register_step, steps[step]).commit();
    }

    /**
     * The name is read when its step is left; the last step sends the profile.
     */
    public final void nextStep() {
        // Requires the name fragment to have called setNameInput before the first tap.
        if (step == 0) {
            name = nameInput.getText().toString();
        }
        // With three steps, taps go 0 to 1, then 1 to 2, and the third tap registers instead.
        if (step < steps.length - 1) {
            showStep(step + 1);
        } else {
            register();
        }
    }

    public final void register() {
        showLoading();
        // sex, birthday or avatar are still null if their callbacks never fired.
        getModel().register(name, sex, birthday, avatar, new ResponseCallback<GetUserInfoBean>() {
            @Override
            public void onSuccess(GetUserInfoBean bean) {
                hideLoading();
                // Error code 0 saves the first user in data as the signed-in user and closes the
                // page.
                if (bean.getError_code() == 0) {
                    UserStore.instance.saveUserInfo(bean.getData().get(0));
                    finish();
                } else {
                    showToast(bean.getError_message());
                }
            }

            @Override
            public void onFailure(String message) {
                hideLoading();
                showToast(message);
            }
        });
    }

    @Override
    public void onBirthdayChanged(String date) {
        birthday = date;
    }

    @Override
    public void onSexSelected(String sex) {
        this.sex = sex;
    }

    @Override
    public void setAvatarView(ImageView avatarView) {
        this.avatarView = avatarView;
    }

    @Override
    public void setNameInput(EditText nameInput) {
        this.nameInput = nameInput;
    }

    /**
     * Shows a random avatar from the server.
     */
    @Override
    public void onAvatarClicked(String clicked) {
        getModel().getRandomAvatar(new ResponseCallback<CommonStringBean>() {
            @Override
            public void onSuccess(CommonStringBean bean) {
                avatar = bean.getData();
                // Half the view width rounds a square view into a circle; a width of 0 before
                // layout means crop only.
                ImageLoader.loadRoundedImage(avatarView, R.drawable.img_loading, avatar, avatarView.getWidth() / 2);
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }
}

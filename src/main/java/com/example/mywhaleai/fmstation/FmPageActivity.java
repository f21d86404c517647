/*
 * Audio page that only shows its layout, with no views or data loading beyond BaseActivity.
 */
package com.example.mywhaleai.fmstation;

import com.example.mywhaleai.R;
import com.example.mywhaleai.base.BaseActivity;

/**
 * 有声页
 */
public class FmPageActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_fm_page;
    }
}

/*
 * Shows the stored user's name and gold, read from UserStore each time the view is set up; start
 * opens the screen from a given context.
 */
package com.example.mywhaleai.signin

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.example.mywhaleai.R
import com.example.mywhaleai.base.BaseActivity
import core.common.base.util.UserStore

/**
 * The signed-in user's account: name and gold.
 */
class SignInActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_sign_in
    }

    override fun initView() {
        super.initView()
        // UserStore never returns null here: with nobody signed in the fields show an empty bean's
        // values.
        val user = UserStore.instance.userInfo
        findViewById<TextView>(R.id.tv_sign_in_name).text = user.user_name
        findViewById<TextView>(R.id.tv_sign_in_gold).text = getString(R.string.sign_gold, user.gold)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SignInActivity::class.java))
        }
    }
}

/*
 * Standalone serializable response that declares its own error code and message rather than
 * extending BaseCommonBean.
 */
package com.example.mywhaleai.bean

import java.io.Serializable

class GetUserInfoById : Serializable {

    var error_code: String? = null
    var error_message: String? = null
    var data: List<User>? = null

    class User : Serializable {
        var id: String? = null
        var user_name: String? = null
        var phone: String? = null
        var head_portrait: String? = null
        var wechat_name: String? = null
        var gold: String? = null
        var agent: String? = null
        /**
         * The only non-null field here: an Int that defaults to 0.
         */
        var shows_pay: Int = 0
    }
}

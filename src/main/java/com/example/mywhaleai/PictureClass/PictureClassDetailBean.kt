/*
 * Serializable response bean wrapping a nullable list of detail entries; every entry field is a
 * nullable string defaulting to null.
 */
package com.example.mywhaleai.PictureClass

import com.example.mywhaleai.base.BaseCommonBean
import java.io.Serializable

class PictureClassDetailBean : BaseCommonBean(), Serializable {

    var data: List<DataBean>? = null

    class DataBean : Serializable {

        var id: String? = null
        var img_list: String? = null
        var video_list: String? = null
        var sentence_list: String? = null
        /**
         * Status is stored as text, not as a number.
         */
        var status: String? = null
    }
}

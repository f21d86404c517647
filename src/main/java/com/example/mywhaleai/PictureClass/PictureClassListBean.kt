/*
 * Response bean whose entries carry an id, name and image alongside the same list and status
 * fields as the detail bean.
 */
package com.example.mywhaleai.PictureClass

import com.example.mywhaleai.base.BaseCommonBean
import java.io.Serializable

class PictureClassListBean : BaseCommonBean(), Serializable {

    var data: List<DataBean>? = null

    class DataBean : Serializable {

        var id: String? = null
        var name: String? = null
        var img: String? = null
        /**
         * Each of these list fields holds one string, not a collection.
         */
        var img_list: String? = null
        var video_list: String? = null
        var sentence_list: String? = null
        var status: String? = null
    }
}

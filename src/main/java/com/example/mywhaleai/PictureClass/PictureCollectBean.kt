/*
 * Response bean for collected entries; its items add p_id and tname to the list-style fields and
 * carry no status field.
 */
package com.example.mywhaleai.PictureClass

import com.example.mywhaleai.base.BaseCommonBean
import java.io.Serializable

class PictureCollectBean : BaseCommonBean(), Serializable {

    var data: List<DataBean>? = null

    class DataBean : Serializable {

        var id: String? = null
        /**
         * Stays null unless set, like every field here.
         */
        var p_id: String? = null
        var img_list: String? = null
        var video_list: String? = null
        var sentence_list: String? = null
        var name: String? = null
        var img: String? = null
        var tname: String? = null
    }
}

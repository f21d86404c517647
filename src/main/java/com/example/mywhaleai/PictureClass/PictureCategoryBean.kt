/*
 * Serializable response bean holding a nullable list of categories.
 */
package com.example.mywhaleai.PictureClass

import com.example.mywhaleai.base.BaseCommonBean
import java.io.Serializable

class PictureCategoryBean : BaseCommonBean(), Serializable {

    /**
     * Null until assigned, so callers must check before iterating.
     */
    var data: List<Category>? = null

    class Category : Serializable {
        var id: String? = null
        var name: String? = null
        var img: String? = null
    }
}

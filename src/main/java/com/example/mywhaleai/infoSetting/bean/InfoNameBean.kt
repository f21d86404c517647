/*
 * Holds four name strings, each starting empty rather than null.
 */
package com.example.mywhaleai.infoSetting.bean

import java.io.Serializable

class InfoNameBean : Serializable {

    var nameOne:String = ""
    var nameTwo:String = ""
    var nameThree:String = ""
    var nameFour:String = ""
}

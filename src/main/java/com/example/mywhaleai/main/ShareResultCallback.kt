/*
 * Receives the share-info response. When it reports success and holds at least one entry, the
 * first entry's status, url, title, message and images are passed to ShareUtil.share; any other
 * response, and any failure, is ignored.
 */
package com.example.mywhaleai.main

import app.base.api.ResponseCallback
import app.core.common.util.ShareUtil
import com.example.mywhaleai.main.bean.ShareCommonBean
import com.example.mywhaleai.main.bean.ShareCommonDataBean

class ShareResultCallback : ResponseCallback<ShareCommonBean?> {
    override fun onSuccess(bean: ShareCommonBean?) {
        if (bean != null && bean.isSuccess()) {
            if (bean.data != null && bean.data!!.size > 0) {
                val shareData: ShareCommonDataBean? = bean.data!![0]
                if (shareData != null) {
                    ShareUtil.share(
                        shareData.status, shareData.url, shareData.title,
                        shareData.message, shareData.images
                    )
                }
            }
        }
    }

    override fun onFailure(message: String?) {}
}

// Stand-in for Aliyun's hot-patch SDK (com.taobao.sophix.SophixManager), which is not served.
// There is no patch service here: a query finds no patch and loads nothing.
package com.taobao.sophix;

import android.util.Log;

public class SophixManager {
    private static final SophixManager instance = new SophixManager();

    public static SophixManager getInstance() {
        return instance;
    }

    public void queryAndLoadNewPatch() {
        Log.i("Sophix", "queryAndLoadNewPatch: no new patch");
    }
}

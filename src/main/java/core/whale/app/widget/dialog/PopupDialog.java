/*
 * Wraps a caller's view in a title-less Dialog set up entirely in the constructor: the two flags
 * decide cancelling by outside touch and by back, and the window is placed by the gravity.
 */
package core.whale.app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A dialog showing the given view at the given gravity.
 */
public class PopupDialog extends Dialog {

    public PopupDialog(Context context, View view, boolean cancelOnTouchOutside, boolean cancelable, int gravity) {
        super(context);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        setCancelable(cancelable);
        getWindow().setGravity(gravity);
    }
}

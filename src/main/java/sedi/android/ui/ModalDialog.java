package sedi.android.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A dialog that its buttons do not close: it closes after needToClose(true), or when cancelled.
 */
public class ModalDialog extends AlertDialog {
    private boolean mNeedToClose;

    public ModalDialog(Context context) {
        super(context);
    }

    public void needToClose(boolean needToClose) {
        mNeedToClose = needToClose;
    }

    @Override
    public void cancel() {
        mNeedToClose = true;
        super.cancel();
    }

    @Override
    public void dismiss() {
        if (mNeedToClose)
            super.dismiss();
    }
}

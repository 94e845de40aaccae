/*
 * Closes the StringPool screen when the dialog this listener is attached to is dismissed.
 */
package zhao.apkmodsplus;

import android.content.DialogInterface;

class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    final StringPool owner;

    FinishOnDismissListener(StringPool owner){
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.finish();
    }
}

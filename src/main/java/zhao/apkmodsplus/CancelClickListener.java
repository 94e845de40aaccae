/*
 * Cancel button handler that hands RESULT_CANCELED and the launching intent back to the caller,
 * then closes the StringPool screen.
 */
package zhao.apkmodsplus;

import android.app.Activity;
import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final StringPool owner;

    CancelClickListener(StringPool owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.setResult(Activity.RESULT_CANCELED, owner.getIntent());
        owner.finish();
    }
}

/*
 * Copies a checkbox's checked state into the rating dialog's option list, at the index fixed when
 * the listener was built.
 */
package app.analysis;

import android.widget.CompoundButton;

import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final int position;
    final RatingDialog ratingDialog;

    CheckChangeListener(RatingDialog ratingDialog, int position) {
        this.ratingDialog = ratingDialog;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "BAF", "onCheckedChanged isChecked=" + isChecked + " " + ratingDialog.options.get(position).getLevel());
        // The list is read when the event fires, not when the listener is built, so the index
        // refers to whatever list the dialog holds at that moment.
        ratingDialog.options.get(position).setEnabled(isChecked);
    }
}

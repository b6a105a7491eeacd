package helpers;

import android.app.Activity;

import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

/** Tidies a screen before back closes it (MyAssignedTests): hides the soft keyboard. */
public class BackPressHelper {
    private final Activity activity;

    public BackPressHelper(Activity activity) {
        this.activity = activity;
    }

    public void handleBackPress() {
        CommonUtil.hideKeyboard(activity);
    }
}

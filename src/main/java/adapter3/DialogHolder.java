package adapter3;

import android.app.Dialog;

/** The list dialog now on screen (topic tests or videos), which a row dismisses before it opens its screen. */
public class DialogHolder {
    public static Dialog dialog;
}

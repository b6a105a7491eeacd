package broadcast;

/** Actions of the app's own broadcasts. */
public class BroadcastActions {
    /** BackgroundSheetUploading's result for one answer sheet; extra "data" is the TestSheet. */
    public static final String SHEET_RESULT = "com.pelriTro.android.gtaMyTestPrep.SHEET_RESULT";
}

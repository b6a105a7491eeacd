package app.test;

/**
 * One row of the test's palette dialogs (TestFragment builds them, adapter3.DialogAdapter shows
 * them): an HTML title, an HTML status line that may embed a drawable by name, a flag drawable id
 * (0 for none) and the counters the question palette marks each question with.
 */
public class DialogItem {
    private String title = "";
    private String statusHtml = "";
    private int flagIcon;
    private int attempted;
    private int notVisited;
    private int position;
    private int marked;
    private int answeredMarked;

    public void setTitle(String title) { this.title = title; }

    public String getTitle() { return title; }

    public void setStatusHtml(String statusHtml) { this.statusHtml = statusHtml; }

    // The adapter shows the status line as the row's subtitle.
    public String getSubtitle() { return statusHtml; }

    public void setFlagIcon(int flagIcon) { this.flagIcon = flagIcon; }

    // The adapter shows the flag drawable as the row's mark.
    public int getMarkResId() { return flagIcon; }

    public void setAttempted(int attempted) { this.attempted = attempted; }

    public void setNotVisited(int notVisited) { this.notVisited = notVisited; }

    public void setPosition(int position) { this.position = position; }

    public void setMarked(int marked) { this.marked = marked; }

    public void setAnsweredMarked(int answeredMarked) { this.answeredMarked = answeredMarked; }
}

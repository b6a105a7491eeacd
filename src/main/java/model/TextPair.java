package model;

/** One assigned PDF (MyAssignedTests, PdfListAdapter): its name (head) and link (tail). */
public class TextPair {
    private String head = "";
    private String tail = "";

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getTail() {
        return tail;
    }

    public void setTail(String tail) {
        this.tail = tail;
    }
}

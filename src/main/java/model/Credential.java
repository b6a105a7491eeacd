package model;

/** A GK updates heading (GkUpdates, GkUpdatesDatewise, GkListAdapter): its id (password in GkUpdates) and title. */
public class Credential {
    private String id = "";
    private String password = "";
    private String title = "";

    public void setId(String id) {
        this.id = id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

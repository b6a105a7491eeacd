package model;

/** An account's e-mail and whether it is verified; classes.BookSolution keeps a question id and its seen flag in one. */
public class Account {
    private String email;
    private boolean verified;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}

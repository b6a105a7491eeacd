package model;

/** One fee instalment of the student: date, amount and status (Paid / Pending) (profile). */
public class FeePayment {
    private String date = "";
    private String amount = "";
    private String status = "";

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

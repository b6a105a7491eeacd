/*
 * Bundles a user's account and contact details with one test's ids, code, status and schedule so
 * the whole set can move as a single serialized object; each setter stores its argument as given.
 */
package app.media;

import java.io.Serializable;

/**
 * Serializable, so every field, the password included, is written out along with the object. Only
 * setters exist here.
 * BarcodeDetails keeps a writing-sheet test in one (ids, code, status and schedule).
 */
public class UserProfile implements Serializable {
    /**
     * No serialVersionUID is declared, so Java serialization derives one from the class shape;
     * adding, removing or retyping a field changes it, and copies serialized with the earlier
     * shape then fail to deserialize.
     */
    private String email;
    private String firstName;
    private String lastName;
    private String phone;
    private String country;
    private String city;
    private String username;
    private String password;
    private String testId;
    private String testName;
    private String productId;
    private String ttakenId;
    private String testCode;
    private String testStatus;
    /**
     * Day and month are kept as separate strings with no year field, and nothing checks that they
     * form a valid date.
     */
    private String scheduleDay;
    private String scheduleMonth;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
            this.phone = phone;
        }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }



    public void setTestId(String testId) {
        this.testId = testId;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setTtakenId(String ttakenId) {
        this.ttakenId = ttakenId;
    }

    public void setTestCode(String testCode) {
        this.testCode = testCode;
    }

    public void setTestStatus(String testStatus) {
        this.testStatus = testStatus;
    }

    public void setScheduleDay(String scheduleDay) {
        this.scheduleDay = scheduleDay;
    }

    public void setScheduleMonth(String scheduleMonth) {
        this.scheduleMonth = scheduleMonth;
    }
}

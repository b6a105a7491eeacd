package app.media;

import java.io.Serializable;

/**
 * Serializable, so every field, the password included, is written out along with the object. Only
 * setters exist here.
 */
public class UserProfile implements Serializable {
    private String email;
    private String firstName;
    private String lastName;
    private String phone;
    private String country;
    private String city;
    private String username;
    private String password;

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



}

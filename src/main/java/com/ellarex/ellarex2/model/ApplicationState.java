package com.ellarex.ellarex2.model;

/**
 * What the app keeps between runs (MyApplication stores it). There is always a user; signed out
 * means one without a token.
 */
public class ApplicationState {

    private User user = new User();

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}

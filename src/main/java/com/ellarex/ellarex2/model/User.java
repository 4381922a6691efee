package com.ellarex.ellarex2.model;

import com.ellarex.ellarex2.util.IdentifierUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The account as the server knows it. The same class is the signed-in user kept in the
 * ApplicationState and the body of sign-up and account requests; password and
 * passwordConfirmation are only sent, the server never answers them.
 */
public class User {

    /**
     * Told each time the user is updated with the server's answer.
     */
    public interface AppUserUpdateListener {
        void appUserUpdated();
    }

    public String token;
    public long channelId;
    public String firstName;
    public String lastName;
    public String email;
    public String password;
    public String passwordConfirmation;
    public List<Monitor> monitors = new ArrayList<>();
    public List<Charger> chargers = new ArrayList<>();

    // Not stored and not sent.
    private transient List<AppUserUpdateListener> listeners;

    /**
     * Copies the server's answer into this user and tells the subscribers.
     */
    public void update(User user) {
        token = user.token;
        channelId = user.channelId;
        firstName = user.firstName;
        lastName = user.lastName;
        email = user.email;
        monitors = user.monitors;
        chargers = user.chargers;

        if (listeners != null) {
            for (AppUserUpdateListener listener : new ArrayList<>(listeners)) {
                listener.appUserUpdated();
            }
        }
    }

    public void subscribe(AppUserUpdateListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unsubscribe(AppUserUpdateListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * @return the monitor or charger with this name, monitors first, or null.
     */
    public Device getDeviceByName(String name) {
        for (Monitor monitor : monitors) {
            if (name.equals(monitor.name)) {
                return monitor;
            }
        }
        for (Charger charger : chargers) {
            if (name.equals(charger.name)) {
                return charger;
            }
        }
        return null;
    }

    /**
     * @return the user's topic id, the channel id as 12 hex digits.
     */
    public String getTopic() {
        return IdentifierUtils.identifierForLong(channelId);
    }
}

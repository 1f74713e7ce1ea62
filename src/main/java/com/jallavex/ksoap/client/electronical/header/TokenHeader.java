/*
 * Keeps the current id and token, plus a set of keys marked as updated. Setting either id or token
 * clears that set, so every key reads as not updated until marked again.
 */
package com.jallavex.ksoap.client.electronical.header;

import java.util.HashSet;
import java.util.Set;

public class TokenHeader {
    private String id = "";
    private String token = "";
    private Set<Object> keys = new HashSet<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.keys.clear();
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.keys.clear();
        this.token = token;
    }

    public boolean isUpdate(Object key) {
        return keys.contains(key);
    }

    /**
     * Adding a key already present or removing an absent one leaves the set unchanged.
     */
    public void setUpdate(boolean update, Object key) {
        if(update) {
            keys.add(key);
        }
        else {
            keys.remove(key);
        }
    }
}

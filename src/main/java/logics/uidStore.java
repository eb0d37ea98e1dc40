/*
 * Keeps one account's set of known message UIDs, loaded from the DAO at construction and extended
 * by addUID; isUIDexist answers membership.
 */
package logics;

import data.DAOclass;

import java.util.HashMap;
import java.util.List;

public class uidStore {

    private HashMap<String, String> store = new HashMap<String, String>();
    private String accName = "";

    public HashMap<String, String> getStore() {
        return store;
    }

    public void setStore(HashMap<String, String> store) {
        this.store = store;
    }

    public uidStore(String name) {
        accName = name;
        // Loaded UIDs get the value "1" only so that isUIDexist treats them as present.
        List allUids = DAOclass.getInstance().getAllUids(name);
        if (allUids != null && !allUids.isEmpty()) {
            for (Object object : allUids) {
                store.put(object.toString(), "1");
            }
        }
    }

    public void addUID(String uid, String id) {
        store.put(uid, id);
    }

    public boolean isUIDexist(String uid) {
        String res = store.get(uid);
        // A UID mapped to null or to an empty id counts as absent.
        if (res == null || res.length() == 0) {
            return false;
        } else {
            return true;
        }
    }
}

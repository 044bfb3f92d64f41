/*
 * Caches one mail session, IMAP store and SMTP transport per account name in three static
 * concurrent maps that the whole process shares. Each getter returns null until the matching
 * setter has run. Replacing a store or transport closes the one it displaces. clear removes all
 * three entries for an account and closes its connections, and clearAll runs clear for every
 * account that has a session or a store.
 */
package com.sd.quantum.email.kit;

import com.sun.mail.imap.IMAPStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.mail.Session;
import javax.mail.Transport;

/**
 * The mail session, IMAP store and SMTP transport of each account, kept between operations.
 */
public class ObjectManager {

    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<String, IMAPStore> STORES = new ConcurrentHashMap<>();
    private static final Map<String, Transport> TRANSPORTS = new ConcurrentHashMap<>();

    public static Session getSession(String account) {
        return SESSIONS.get(account);
    }

    public static void setSession(String account, Session session) {
        SESSIONS.put(account, session);
    }

    public static IMAPStore getImapStore(String account) {
        return STORES.get(account);
    }

    public static void setImapStore(String account, IMAPStore store) {
        IMAPStore old = STORES.put(account, store);
        // Setting the same instance again leaves it open, so a caller's live connection is not
        // closed under it.
        if (old != null && old != store) {
            close(old);
        }
    }

    public static Transport getTransport(String account) {
        return TRANSPORTS.get(account);
    }

    public static void setTransport(String account, Transport transport) {
        Transport old;
        if (transport == null) {
            // A null transport removes the entry and closes the old one; SMTPService.send uses
            // this to drop a connection after a failure.
            old = TRANSPORTS.remove(account);
        } else {
            old = TRANSPORTS.put(account, transport);
        }
        if (old != null && old != transport) {
            close(old);
        }
    }

    /** Closes and forgets the account's connections and session. */
    public static void clear(String account) {
        if (account == null) {
            return;
        }
        SESSIONS.remove(account);
        IMAPStore store = STORES.remove(account);
        if (store != null) {
            close(store);
        }
        Transport transport = TRANSPORTS.remove(account);
        if (transport != null) {
            close(transport);
        }
    }

    public static void clearAll() {
        // Each loop iterates over a snapshot of the keys while clear removes entries.
        for (String account : new java.util.ArrayList<>(SESSIONS.keySet())) {
            clear(account);
        }
        // The second pass reaches accounts that have a store but no session.
        for (String account : new java.util.ArrayList<>(STORES.keySet())) {
            clear(account);
        }
    }

    private static void close(javax.mail.Service service) {
        try {
            // Close errors are swallowed so clearing goes on with the remaining connections.
            service.close();
        } catch (Exception ignored) {
            // already closed
        }
    }
}

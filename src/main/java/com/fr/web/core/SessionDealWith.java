package com.fr.web.core;

import com.fr.web.cluster.ClusterManager;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The open sessions by id: a new session gets an unused random id, and is found and closed by it.
 */
public class SessionDealWith {
    private static final Map<String, SessionIDInfor> SESSIONS = new ConcurrentHashMap<String, SessionIDInfor>();
    private static final Random RANDOM = new SecureRandom();

    private SessionDealWith() {
    }

    /**
     * Registers the session under a new id (digits; in a cluster after this node's name and "_", so
     * that ClusterHelper sends the session's requests here) and gives the id.
     */
    public static String generateSessionID(SessionIDInfor infor) {
        String id;
        do {
            // nextInt(Integer.MAX_VALUE) gives 0 to 2147483646, so the random part has one to ten
            // digits.
            id = ClusterManager.clusterHelp(String.valueOf(RANDOM.nextInt(Integer.MAX_VALUE)));
        } while (SESSIONS.putIfAbsent(id, infor) != null);
        infor.setSessionID(id);
        return id;
    }

    /**
     * The open session of the id, null when there is none.
     */
    public static SessionIDInfor getSessionIDInfor(String sessionID) {
        return sessionID == null ? null : SESSIONS.get(sessionID);
    }

    public static boolean hasSessionID(String sessionID) {
        return getSessionIDInfor(sessionID) != null;
    }

    public static void closeSession(String sessionID) {
        // ConcurrentHashMap refuses null keys, hence the check. Only the caller whose remove finds
        // the session releases it, so release runs once.
        SessionIDInfor infor = sessionID == null ? null : SESSIONS.remove(sessionID);
        if (infor != null) {
            infor.release();
        }
    }
}

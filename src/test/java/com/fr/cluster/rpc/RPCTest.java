/*
 * Exercises remote calls end to end over loopback: a Counter is registered as the skeleton on a
 * free port, and a proxy from RPC.getProxy calls it through a socket. One test checks that
 * recovering a parameter whose class lies outside the allowed packages fails. Another checks that
 * a CachedMethod answers from the caller's side until an InvalidCache method runs.
 */
package com.fr.cluster.rpc;

import com.fr.cluster.rpc.annotation.CachedMethod;
import com.fr.cluster.rpc.annotation.InvalidCache;
import com.fr.cluster.rpc.cache.SkeletonPipe;
import org.junit.Test;

import java.io.InvalidClassException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.URI;

import static org.junit.Assert.assertEquals;

public class RPCTest {

    public interface Counting {
        int add(int n);

        int getValue();

        void setValue(int value);

        void label(Label label);
    }

    public static class Label implements Serializable {
        private String target;

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }
    }

    public static class Counter implements Counting, SkeletonPipe, Serializable {
        int value;

        public int add(int n) {
            return value += n;
        }

        @CachedMethod
        public int getValue() {
            return value;
        }

        @InvalidCache
        public void setValue(int value) {
            this.value = value;
        }

        public void label(Label label) {
            label.setTarget("counter " + value);
        }

        public Object fetchSkeleton(Serializable identifier) {
            Counter copy = new Counter();
            copy.value = value;
            return copy;
        }
    }

    /**
     * Binding port 0 lets the system pick a free port; closing it again frees the port for
     * registerSkeleton to bind.
     */
    private static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    @Test
    public void callReachesLeaderAndReturns() throws Exception {
        int port = freePort();
        Counter leader = new Counter();
        RPC.registerSkeleton(leader, port);
        Counting member = (Counting) RPC.getProxy(Counter.class, "127.0.0.1", port);
        // add runs on the leader, so results accumulate across calls: 0 + 5 = 5, then 5 + 2 = 7,
        // which leader.value then shows.
        assertEquals(5, member.add(5));
        assertEquals(7, member.add(2));
        assertEquals(7, leader.value);
        Label label = new Label();
        member.label(label);
        // The remote label method changed the caller's own Label, so the test expects changes made
        // to an argument on the leader to come back to the caller.
        assertEquals("counter 7", label.getTarget());
    }

    @Test(expected = InvalidClassException.class)
    public void argumentOfAClassNoCallCarriesIsRefused() throws Exception {
        // URI lies in java.net, which is outside the allowed packages, so recover must throw.
        new Parameter(Object.class, new URI("http://localhost/")).recover();
    }

    @Test
    public void cachedMethodAnswersFromCacheUntilInvalidated() throws Exception {
        int port = freePort();
        Counter leader = new Counter();
        leader.value = 1;
        RPC.registerSkeleton(leader, port);
        // With Boolean.TRUE as the fourth argument, the assertions below expect getValue answers
        // to be cached.
        Counting member = (Counting) RPC.getProxy(Counter.class, "127.0.0.1", port, Boolean.TRUE);
        assertEquals(1, member.getValue());
        leader.value = 2;
        // The leader now holds 2, yet the member still sees 1, the cached answer.
        assertEquals(1, member.getValue());
        member.setValue(3);
        assertEquals(3, leader.value);
        // setValue, marked InvalidCache, reached the leader and dropped the cache, so this
        // getValue fetches the new 3.
        assertEquals(3, member.getValue());
    }
}

/*
 * Accepts TCP connections on a port and runs each one as a single remote call on a pooled daemon
 * thread. start binds a ServerSocket, builds a cached thread pool and submits an accept loop to
 * that same pool; each accepted socket goes to handle, which reads two UTF strings and a
 * Serializable array through the class-restricting stream, then hands them, with an output stream
 * on the same socket, to the service given by setBirpcService. stop closes the socket, which ends
 * the accept loop, and shuts the pool down. setPort only takes effect if called before start,
 * since the port is read when binding.
 */
package com.fr.cluster.rpc;

import com.fr.general.FRLogger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Listens on a port for remote calls. Each connection carries one call, written by SocketClient:
 * the encoded class name, the method name and the parameters; the answer goes back on it.
 */
class SocketServer {
    /**
     * Port used when setPort is never called.
     */
    public static final int DEFAULT_PORT = 18890;

    private int port = DEFAULT_PORT;
    private RPCSkeletonsService birpcService;
    private ServerSocket serverSocket;
    /**
     * One pool runs both the accept loop and every connection's handler; start creates it anew and
     * stop sets it back to null.
     */
    private ExecutorService workers;

    public void setPort(int port) {
        this.port = port;
    }

    public void setBirpcService(RPCSkeletonsService birpcService) {
        this.birpcService = birpcService;
    }

    /**
     * Binds the port now and accepts calls on a background thread; a failed bind is logged.
     */
    public synchronized void start() {
        try {
            serverSocket = new ServerSocket(port);
        } catch (IOException e) {
            FRLogger.getLogger().error("RPC port " + port + ": " + e.getMessage());
            // After a failed bind no pool or loop exists, so a later stop only clears the fields.
            return;
        }
        workers = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "RPC-" + port);
                // Daemon threads, so neither the loop nor a running handler keeps the JVM alive.
                thread.setDaemon(true);
                return thread;
            }
        });
        // A local copy lets the loop keep watching the socket it started with, even after stop
        // sets the field to null.
        final ServerSocket listening = serverSocket;
        workers.execute(new Runnable() {
            public void run() {
                while (!listening.isClosed()) {
                    try {
                        final Socket socket = listening.accept();
                        workers.execute(new Runnable() {
                            public void run() {
                                handle(socket);
                            }
                        });
                    } catch (Exception e) {
                        // Closing the socket in stop makes accept throw; this check keeps that
                        // expected exception out of the log, and the while condition then ends the
                        // loop.
                        if (!listening.isClosed()) {
                            FRLogger.getLogger().error(e.getMessage());
                        }
                    }
                }
            }
        });
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage());
        }
        if (workers != null) {
            workers.shutdownNow();
        }
        serverSocket = null;
        workers = null;
    }

    private void handle(Socket socket) {
        try {
            ObjectInputStream ois = new RPCObjectInputStream(socket.getInputStream());
            // The read order must match what the client writes: class name, then method name, then
            // the parameter array.
            String className = ois.readUTF();
            String methodName = ois.readUTF();
            Serializable[] params = (Serializable[]) ois.readObject();
            // Opened only after the whole request is read; the service must write its answer here
            // before the finally block closes the socket.
            ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
            birpcService.dealWith(className, methodName, oos, params);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        } finally {
            try {
                // The socket is closed whether or not the call succeeded, so a connection never
                // carries a second call.
                socket.close();
            } catch (IOException e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }
    }
}

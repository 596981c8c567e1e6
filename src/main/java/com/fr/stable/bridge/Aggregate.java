package com.fr.stable.bridge;

/**
 * The files of a named script bundle and, when it has one, the transmitter that renders them.
 */
public class Aggregate {
    private String[] files;
    private Transmitter transmitter;

    /**
     * Keeps the array given, not a copy, so later changes to that array show here.
     */
    public Aggregate(String[] files, Transmitter transmitter) {
        this.files = files;
        this.transmitter = transmitter;
    }

    public String[] getFiles() {
        return files;
    }

    /**
     * @return null when the files are simply to be joined
     */
    public Transmitter getTransmitter() {
        // Callers check for null to tell a joined bundle from a transmitted one.
        return transmitter;
    }
}

/*
 * Appends values to a temp file as length-prefixed serialized records and remembers, per column,
 * the byte offset of each record in write order, so a value's row is its position within its
 * column. The file is made on the first add, and a read-only mapping of it is made when values are
 * read. clear deletes the file, and the next add starts a fresh one.
 */
package com.fr.cache.list;

import com.fr.cache.CacheProvider;
import com.fr.general.ManagerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * A table of values kept in a temporary file (in the cache folder once a cache provider is
 * registered) and read back through a memory-mapped buffer.
 * Values are appended column by column; each is stored serialized (a value that is not
 * Serializable is stored as its text).
 */
public class MappedByteBufferTable {

    private final IntList[] offsets;
    private File file;
    private RandomAccessFile raf;
    private MappedByteBuffer buffer;
    private long length;

    public MappedByteBufferTable(int columnCount) {
        offsets = new IntList[columnCount];
        for (int i = 0; i < columnCount; i++) {
            offsets[i] = new IntList();
        }
    }

    public synchronized void addValueAt(int column, Object value) {
        try {
            if (raf == null) {
                CacheProvider cache = ManagerFactory.getCacheProvider();
                // With no cache provider the directory is null and the system temp folder is used.
                file = File.createTempFile("frtable", ".cache", cache == null ? null : cache.getCacheDirectory());
                file.deleteOnExit();
                raf = new RandomAccessFile(file, "rw");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // A null is written as is, and a non-serializable value becomes its toString text, so
            // it reads back as a String.
            out.writeObject(value == null || value instanceof Serializable ? value : value.toString());
            out.close();
            // Each record is a 4-byte length followed by the serialized bytes, and length marks
            // the end of data, so a 100-byte value written at offset 0 moves it to 104.
            raf.seek(length);
            raf.writeInt(bytes.size());
            raf.write(bytes.toByteArray());
            offsets[column].add((int) length);
            length += 4 + bytes.size();
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public synchronized Object getValueAt(int column, int row) {
        if (row >= offsets[column].size()) {
            return null;
        }
        try {
            // The mapping is remade when writes have gone past its end, since a mapping does not
            // grow with the file.
            if (buffer == null || buffer.capacity() < length) {
                buffer = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, length);
            }
            // A duplicate gives this read its own position without moving the shared buffer.
            ByteBuffer view = buffer.duplicate();
            view.position(offsets[column].get(row));
            byte[] bytes = new byte[view.getInt()];
            view.get(bytes);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            return in.readObject();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public int columnCount() {
        return offsets.length;
    }

    /**
     * @return the number of values in the first column
     */
    public synchronized int rowCount() {
        return offsets.length == 0 ? 0 : offsets[0].size();
    }

    /**
     * Drops the values and deletes the file.
     */
    public synchronized void clear() throws IOException {
        for (int i = 0; i < offsets.length; i++) {
            offsets[i].clear();
        }
        buffer = null;
        length = 0;
        if (raf != null) {
            raf.close();
            raf = null;
            file.delete();
        }
    }
}

package com.snappydb;

/**
 * Stand-in for SnappyDB's {@code DB} (SnappyDB, served only with native code): an open key-value
 * database of objects, from {@link DBFactory#open}.
 */
public interface DB {
    void put(String key, Object value) throws SnappydbException;

    /** The object stored under key; SnappydbException when there is none. */
    <T> T getObject(String key, Class<T> className) throws SnappydbException;

    /** The array stored under key, its items read as className; SnappydbException when there is none. */
    <T> T[] getObjectArray(String key, Class<T> className) throws SnappydbException;

    boolean exists(String key) throws SnappydbException;

    void del(String key) throws SnappydbException;

    void close() throws SnappydbException;

    boolean isOpen() throws SnappydbException;
}

/*
 * Supplies a version string for a given input, such as a Context in LibraryVersionFactory.
 */
package com.google.firebase.platforminfo;

public interface VersionProvider<T> {
    String getVersion(T t);
}

package com.google.firebase.platforminfo;

/**
 * Stand-in for firebase-common's library name and version pair.
 */
public abstract class LibraryVersion {
    public abstract String getLibraryName();

    public abstract String getVersion();
}

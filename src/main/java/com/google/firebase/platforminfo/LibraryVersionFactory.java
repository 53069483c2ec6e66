/*
 * Firebase component factory that builds a library name and version pair: create looks up the
 * Context in the container, asks the provider for a version string and wraps both in
 * LibraryVersionValue, which rejects a null version.
 */
package com.google.firebase.platforminfo;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class LibraryVersionFactory implements ComponentFactory {
    public final String libraryName;
    public final VersionProvider<Context> versionProvider;

    public LibraryVersionFactory(String libraryName, VersionProvider<Context> versionProvider) {
        this.libraryName = libraryName;
        this.versionProvider = versionProvider;
    }

    @Override
    public Object create(ComponentContainer container) {
        return new LibraryVersionValue(this.libraryName, this.versionProvider.getVersion(container.get(Context.class)));
    }
}

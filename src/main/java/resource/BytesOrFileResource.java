/*
 * Adapts either a byte array or a File to Glide's Resource interface. Which constructor ran sets
 * kind, and kind then chooses the size, the reported class and the returned object.
 */
package resource;

import java.io.File;
import java.util.Objects;

import com.bumptech.glide.load.engine.Resource;

/**
 * Holds a byte array or a file; kind decides which cast and size rule applies.
 */
public final class BytesOrFileResource implements Resource {
    // 0 holds a byte array, 1 holds a file
    public final int kind;

    /**
     * This is never null, because both constructors reject null before storing it.
     */
    public final Object source;

    public BytesOrFileResource(byte[] bytes) {
        kind = 0;
        // kind is assigned first, but a null argument still throws NullPointerException, so no
        // instance is created.
        Objects.requireNonNull(bytes);
        this.source = bytes;
    }

    public BytesOrFileResource(File file) {
        kind = 1;
        Objects.requireNonNull(file);
        this.source = file;
    }

    @Override
    public final int getSize() {
        switch (kind) {
            // A byte array counts its length, so three bytes give 3.
            case 0: return ((byte[])source).length;
            // A file counts as one unit, not its length in bytes.
            default: return 1;
        }
    }

    @Override
    public final Class getResourceClass() {
        switch (kind) {
            case 0: return byte[].class;
            // This is the runtime class of the stored object, which is File for a plain File.
            default: return source.getClass();
        }
    }

    /**
     * Nothing is released here; the source stays referenced.
     */
    @Override
    public final void recycle() {
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0: return (byte[])source;
            default: return source;
        }
    }
}

package resource;

/**
 * A held value with its size and class; recycle releases what the holder keeps.
 */
public interface ResourceHolder {
    int getSize();

    Class getValueClass();

    void recycle();

    Object get();
}

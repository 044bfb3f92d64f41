package com.sd.quantum.email.imagepicker;

import java.io.Serializable;
import java.util.Objects;

/**
 * A photo of the device: its name, path and size. Two entities of the same path are the same photo.
 */
public class PhotoEntity implements Serializable {

    private String name;
    private String path;
    private long size;

    public String getName() {
        return name;
    }

    public PhotoEntity setName(String name) {
        this.name = name;
        return this;
    }

    public String getPath() {
        return path;
    }

    public PhotoEntity setPath(String path) {
        this.path = path;
        return this;
    }

    public long getSize() {
        return size;
    }

    public PhotoEntity setSize(long size) {
        this.size = size;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PhotoEntity && Objects.equals(path, ((PhotoEntity) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }
}

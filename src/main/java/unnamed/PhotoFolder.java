package unnamed;

import com.sd.quantum.email.imagepicker.PhotoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the device's photos, with how many of them are picked.
 */
public class PhotoFolder {

    public String name;
    public int selectCount;
    private final List<PhotoEntity> photoList = new ArrayList<>();

    public PhotoFolder(String name) {
        this.name = name;
    }

    public List<PhotoEntity> getPhotoList() {
        return photoList;
    }
}

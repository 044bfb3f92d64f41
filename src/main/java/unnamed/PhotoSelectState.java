package unnamed;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The photo picker's state kept between its openings: the folders found, whether they are loaded, and the
 * on-screen cells of the photos, by position, that the preview zooms from.
 */
public class PhotoSelectState {
    public static boolean loaded;
    public static ArrayList<PhotoFolder> folders = new ArrayList<>();
    public static final Map<Integer, Rect> itemRects = new HashMap<>();
}

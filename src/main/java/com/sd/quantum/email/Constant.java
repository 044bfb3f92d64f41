package com.sd.quantum.email;

/**
 * The extras a tapped image of a mail body is handed to the image preview with: its source and its size and
 * place on the screen.
 */
public class Constant {

    public static final String IMGSRC = "img_src";
    public static final String IMGWIDTH = "img_width";
    public static final String IMGHEIGHT = "img_height";
    public static final String IMGCENTERX = "img_center_x";
    public static final String IMGCENTERY = "img_center_y";
    public static final String IMGSCREENCENTERX = "img_screen_center_x";
    public static final String IMGSCREENCENTERY = "img_screen_center_y";
}

package com.sd.quantum.email.kit;

/**
 * The text of a message: whether it was read, the text, its MIME type and size, and the message's UID (-2 when the
 * text was cut short).
 */
public class TextContentResult {
    public boolean get_success;
    public String text_content = "";
    public String content_type = "text/plain";
    public long content_size;
    public long uid;
}

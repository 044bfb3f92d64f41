package com.sd.quantum.email.event;

/**
 * Posted by the photo preview to confirm the picked photos.
 */
public class PhotoConfirmEvent {
}

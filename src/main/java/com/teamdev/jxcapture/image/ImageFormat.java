package com.teamdev.jxcapture.image;

/**
 * Image file formats; the id is the MIME subtype ("image/" + id).
 */
public enum ImageFormat {
    BMP("bmp"), JPEG("jpeg"), GIF("gif"), TIFF("tiff"), PNG("png");

    private final String id;

    ImageFormat(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

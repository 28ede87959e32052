/*
 * Stand-in for the littlec IM SDK's image body (com.littlec.sdk.entity.messagebody.ImageMessageBody): after upload it
 * carries the original, small and middle addresses the relay's file store gives, and the picture's size. As the app
 * reads them (Float.intBitsToFloat), width and height are handed out as the bits of a float.
 */
package com.littlec.sdk.entity.messagebody;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {
    private String smallUri;
    private String middleUri;
    private float width;
    private float height;

    public ImageMessageBody(File localFile) {
        super(localFile);
    }

    public String getSmallUri() {
        return smallUri;
    }

    public void setSmallUri(String smallUri) {
        this.smallUri = smallUri;
    }

    public String getMiddleUri() {
        return middleUri;
    }

    public void setMiddleUri(String middleUri) {
        this.middleUri = middleUri;
    }

    public int getWidth() {
        return Float.floatToIntBits(width);
    }

    public int getHeight() {
        return Float.floatToIntBits(height);
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}

package com.ralnevio.facesdk.detection.request;

/**
 * Size of the face images a request returns. An unset side is left to the service.
 */
public class OutputImageParams {
    private Integer width;
    private Integer height;

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }
}

/*
 * One photo's id, thumbnail path and full image path, with a selection flag that starts as false.
 */
package com.galriza.app.data.model;

import java.io.Serializable;

/**
 * 封装一张相片 实体类
 * */
public class ImageItem implements Serializable {
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;

}

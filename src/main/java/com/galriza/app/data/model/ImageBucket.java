/*
 * Groups one album's name and image list with a count that starts at 0.
 */
package com.galriza.app.data.model;

import java.util.List;

/**
 * 封装一个相册的信息实体类
 */
public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}

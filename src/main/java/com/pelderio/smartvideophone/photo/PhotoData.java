package com.pelderio.smartvideophone.photo;

import java.util.ArrayList;
import java.util.List;

/**
 * 待上传照片的共享数据：路径与缩略图同序
 */
public final class PhotoData
{
    /** 照片路径 */
    public static List paths = new ArrayList();

    /** 已载入的缩略图，与 paths 同序 */
    public static List bitmaps = new ArrayList();

    /** 已载入缩略图的张数 */
    public static int loadedCount = 0;
}

/*
 * Builds fixed path strings under the external storage root once, when the class loads: an app
 * folder with images, files, videos and music subfolders, plus the camera album folder. It only
 * joins strings and creates no directories.
 */
package com.wt.car.user.pro;

import android.os.Environment;

import java.io.File;

public class BaseSDPath {
    /**
     * SDCard根目录
     */
    public static final String SD_DIR = Environment.getExternalStorageDirectory() + File.separator;
    /**
     * 文件路径
     */
    public static final String BASD_FILE_DIR = "UserCar" + File.separator;
    /**
     * App SDCard路径
     */
    public static final String BASE_SDCARD_PATH = SD_DIR + BASD_FILE_DIR;
    /**
     * 图片路径
     */
    public static final String BASE_IMG_PATH = BASE_SDCARD_PATH + "images" + "/";
    /**
     * 系统相册路径
     */
    public static final String BASE_ALBUM_IMG_PATH = SD_DIR + "DCIM/Camera/";
    /**
     * 文件路径
     */
    public static final String BASE_FILE_PATH = BASE_SDCARD_PATH + "files" + "/";
    /**
     * 视频路径
     */
    public static final String BASE_VIDEO_PATH = BASE_SDCARD_PATH + "videos" + "/";
    /**
     * 音频路径
     */
    public static final String BASE_MUSIC_PATH = BASE_SDCARD_PATH + "music" + "/";
}

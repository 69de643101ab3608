/*
 * Turns a relative image path into a full URL by prefixing SERVER_HOST, with variants that insert
 * a size suffix before the file extension. Each method returns null for a blank path or one ending
 * in the text "null".
 */
package com.ixrelin.newsapp.util;

public class ImageUtil {

    /**
     * 获取原图url地址
     */
    public static String getImageUrl(String abstractImageUrl) {
        return StringUtils.isNotBlank(abstractImageUrl)&& !abstractImageUrl.endsWith("null") ? Contants.SERVER_HOST + abstractImageUrl : null;
    }


    /**
     * 获取小图url地址
     */
    public static String getSmallImageUrl(String abstractImageUrl){
        String  url=null;
        if(StringUtils.isNotBlank(abstractImageUrl)&& !abstractImageUrl.endsWith("null")){
            StringBuffer picUrl = new StringBuffer(abstractImageUrl);
            if(picUrl.lastIndexOf(".")!=-1){
                // Inserts before the last dot, e.g. /p/a.jpg becomes /p/a-1.jpg; a path with no
                // dot is used unchanged.
                picUrl.insert(picUrl.lastIndexOf("."), "-1");
            }
            url= Contants.SERVER_HOST + picUrl;
        }
        return url;
    }
    /**
     * 获取大图url地址
     */
    public static String getLargeImageUrl(String abstractImageUrl){
        String  url=null;
        if(StringUtils.isNotBlank(abstractImageUrl)&& !abstractImageUrl.endsWith("null")){
            StringBuffer picUrl = new StringBuffer(abstractImageUrl);
            if(picUrl.lastIndexOf(".")!=-1){
                // Same insertion with -0, so /p/a.jpg becomes /p/a-0.jpg.
                picUrl.insert(picUrl.lastIndexOf("."), "-0");
            }
            url= Contants.SERVER_HOST + picUrl;
        }
        return url;
    }
}

/*
 * Maps a file path to a MIME type by its extension, and a MIME type to one of the file-type icon
 * drawables; getPathDrawable chains getPathSuffix, getPathContentType and getContentTypeDrawable.
 * Drawables come from the resources of H.CTX, which must hold a Context before any icon is looked
 * up. Empty or unknown input falls back to "" for the type and to the "other" icon for the
 * drawable.
 */
package com.dy.sdk.utils;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.dy.sdk.R;

import org.cny.awf.net.http.H;

public final class MimeUtils {

	/**
	 * Not instantiable; every member is static.
	 */
	private MimeUtils() {

	}

	public static Drawable getContentTypeDrawable(String contentType){

		Drawable tempDrawable = null ;

		if (!TextUtils.isEmpty(contentType)) {
			// Checks run in order and the first match wins. "text/plain" is tested before the
			// wider contains("text"), and contains matches anywhere, so
			// "application/vnd.oasis.opendocument.text" gets the text icon instead of "other".
			if (contentType.equals("text/plain"))
			{
				tempDrawable = H.CTX.getResources().getDrawable(R.drawable.img_file_type_txt) ;
			} else if (contentType.contains("text"))
			{
				tempDrawable = H.CTX.getResources().getDrawable(R.drawable.img_file_type_text) ;
			} else if (contentType.contains("audio"))
			{
				tempDrawable = H.CTX.getResources().getDrawable(R.drawable.img_file_type_music) ;
			} else if (contentType.contains("video"))
			{
				tempDrawable = H.CTX.getResources().getDrawable(R.drawable.img_file_type_video) ;
			} else if (contentType.equals("application/pdf"))
			{
				tempDrawable = H.CTX.getResources().getDrawable(R.drawable.img_file_type_pdf) ;
			} else if (contentType.equals("application/msword")||contentType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document"))
			{
				tempDrawable = H.CTX.getResources().getDrawable(R.drawable.img_file_type_word) ;
			} else if(
					contentType.equals("application/vnd.ms-excel")||
							contentType.equals("application/x-excel")||
							contentType.equals("application/x-xls")||
							contentType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
					){
				tempDrawable = H.CTX.getResources().getDrawable(R.drawable.img_file_type_excel) ;
			}else if(
					contentType.equals("application/vnd.ms-powerpoint")||
							contentType.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")||
							contentType.equals("application/vnd.openxmlformats-officedocument.presentationml.slideshow")
				){
				tempDrawable = H.CTX.getResources().getDrawable(R.drawable.img_file_type_ppt) ;
			}else if(
					contentType.equals("application/x-compressed")||
					contentType.equals("application/x-compress")||
					contentType.equals("application/x-tar")||
					contentType.equals("application/x-zip-compressed")||
					contentType.equals("application/zip")
					){
				tempDrawable = H.CTX.getResources().getDrawable(R.drawable.img_file_type_zip) ;
			}

			else {
				// Any non-empty type that no branch matches, such as "image/png", gets the same
				// icon as an empty one.
				tempDrawable = H.CTX.getResources().getDrawable(R.drawable.img_file_type_other) ;
			}
		}else {
			tempDrawable = H.CTX.getResources().getDrawable(R.drawable.img_file_type_other) ;
		}
		return tempDrawable ;
	}


	/**
	 * 根据文件名字，获取对应的Drawable
	 */
	public static Drawable getPathDrawable(String pathName){
		String contentType = getPathContentType(pathName) ;
		return getContentTypeDrawable(contentType) ;
	}
	
	/**
	 * 将文件路径转换为 mimType 
	 * @param pathName：比如：a.jpg,a.png ...... 
	 */
	public static String getPathContentType(String pathName){
		

        // A null or empty path returns "" directly; otherwise type starts at null, so an extension
        // with no known type also ends as "".
        String type = "";
        if(pathName!=null&&!"".equals(pathName)){            
            type = null;
            String extension = getPathSuffix(pathName);
            if(extension!=null){   
            	// go, sql and flv are compared in lower case and mapped here before MimeTypeMap is
            	// asked; every other extension is passed to it in its original case.
            	if ("go".equals(extension.toLowerCase())) {
					type = "text/x-go";
				}else if ("sql".equals(extension.toLowerCase())) {
					type = "text/x-sql";
				}else if ("flv".equals(extension.toLowerCase())) {
					type = "video/x-flv";
				}else{
	            	MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();  
	                type = mimeTypeMap.getMimeTypeFromExtension(extension);
				}
            }
            if(type == null)type = ""; 
        }
        return type;
	}


	

	/**
	 * 将文件路径转换为 文件后缀
	 * @param pathName：比如：a.jpg,a.png ...... 
	 */
	public static String getPathSuffix(String pathName){
		String suffix = "" ;
		if (pathName != null && !"".equals(pathName)) {
			 // 文件后缀
			int dotIndex = pathName.lastIndexOf(".") ;
			if (dotIndex != -1) {
				suffix = pathName.substring(dotIndex +1) ;
			}
		}
		return suffix ;
		
	}

}

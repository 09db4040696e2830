/*
 * Sorts a path string by substring checks into 1 (no slash, backslash or "http:"), 2 (storage
 * path) or 3 (other "http:" text).
 */
package com.dy.photopicker.util;

public class CFileTool 
{	
	//本地
	public static final String sdCardPattern = "sdcard";
	
	public static final String sourcePattern = "storage";
	
	//内部存储
	public static final String interStoragePattern = "data/data/";	

	public static int getPathType(String data)
	{
		int type = 0;
		
		if(data.contains("/")|| data.contains("\\") || data.contains("http:"))
		{
			// Checked first, so a URL containing "storage" gives 2; separated paths matching
			// nothing stay 0.
			if(data.contains(sdCardPattern) || data.contains(sourcePattern)|| data.contains(interStoragePattern))
			{
				type = 2;
			}else if(data.contains("http:"))
			{
				type = 3;
			}
			return type;
		}
		
		return 1;
	}
}

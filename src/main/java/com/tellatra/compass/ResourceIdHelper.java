package com.tellatra.compass;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;

public class ResourceIdHelper {

	/**
	 * 
	 * This method allows you to get the ID of any resource you want.
	 * 
	 * @param context - The context where you need it
	 * @param resourceType - The resource type
	 * @param resourceName - The name of the resource you want the ID
	 * 
	 * @return The id of the resource, or -1 if the resource does not exist
	 * 
	 */
	public static int getResourceId(Context context, String resourceType, String resourceName) {

		int id = -1;
		
		if (context != null && (!TextUtils.isEmpty(resourceType) && !TextUtils.isEmpty(resourceName))) {
			
			try {
				
				// Resource IDs live as public static int fields of the nested class R$<type> under
				// the app's package name. For example, "com.example" and "string" give
				// "com.example.R$string".
				String clazzName = context.getPackageName() + ".R$" + resourceType;
				Class<?> clazz = Class.forName(clazzName);
				Field field = clazz.getField(resourceName);
				// The field is static, so the object argument to getInt is ignored.
				id = field.getInt(clazz);
				
			} catch (Exception e) {
				// A missing class or field, or a failed read, lands here, and the method still
				// returns -1.
				e.printStackTrace();
			}
			
		}

		return id;
	}
	
	/**
	 * 
	 * Retrieves a string that is in your strings.xml file.
	 * 
	 * @param context - The context used to look up the resource
	 * @param strname - The name of the string resource
	 * @return The string, or null if the resource does not exist
	 */
	public static String getCustomVarInStringResource(final Context context,
			final String strname) {

		String str = null;
		int stringid = getResourceId(context, "string", strname);

		// -1 means the ID lookup failed, so getString is never called with it.
		if (stringid != -1) {

			str = context.getString(stringid);
		}

		return str;
	}
	
}

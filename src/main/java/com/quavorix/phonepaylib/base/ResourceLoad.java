/*
 * Resolves a view ID from its name at run time with Resources.getIdentifier against the context's
 * own package name.
 */
package com.quavorix.phonepaylib.base;

import android.content.Context;

public class ResourceLoad {
    /**
     * 获取控件ID
     *
     * @param resourceName 资源名
     */

    public static int getResourcesId(Context context,String resourceName) {
        return findResourceId(context,resourceName, "id");
    }

    private static int findResourceId(Context context,String resourceName, String resourceType) {

        // Stays -1 only when the lookup throws; an unknown name makes getIdentifier return 0
        // instead.
        int resId = -1;
        try {
            resId = context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }


}

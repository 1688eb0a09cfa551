/*
 * Class loader whose findClass, reached after parent delegation fails, logs each requested name
 * and resolves android.support.v4 classes through the wrapped loader; other names fall to the
 * default findClass, which throws ClassNotFoundException.
 */
package com.lorletec.gamepad.app.base;

import android.util.Log;

public class DWBClassLoader extends ClassLoader {
    private ClassLoader classLoader;
    public DWBClassLoader(ClassLoader classLoader){
        this.classLoader = classLoader;
          }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        Log.e("DWBClassLoader",name);
        if(name.startsWith("android.support.v4")){
            Class.forName(name);
            Class loadedClass = classLoader.loadClass(name);
            Log.e("",loadedClass+"");
            return loadedClass;
        }

        return  super.findClass(name);
    }
}

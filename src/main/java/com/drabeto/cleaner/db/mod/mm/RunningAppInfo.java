package com.drabeto.cleaner.db.mod.mm;

import android.graphics.drawable.Drawable;

/**
 * One running app found by a scan.
 */
public class RunningAppInfo {

    public String name;
    public String packageName;
    public Drawable icon;
    /**
     * Selected apps are the ones a boost kills; a scan selects the non-system ones.
     */
    public boolean selected;
    /**
     * Memory in use, in KB (the processes' PSS).
     */
    public int memorySize;
}

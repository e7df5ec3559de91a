/*
 * Carries the result of a pen draw: the dirty region, whether to recomposite and whether to commit
 * the whole view, and an optional refresh mode. The default mode of 0 is not one of the three
 * accepted values, so NoteView then picks a mode from the pen type.
 */
package com.torsatec.pen;

import android.graphics.Rect;

public class FlushInfo {
    public static final int EINK_PEN_MODE = 1029;
    public static final int EINK_RUBBER_MODE = 1030;
    public static final int EINK_FAST_MODE = 1156;

    /**
     * Held by reference; NoteView clamps and offsets this rect in place.
     */
    Rect region;
    boolean fullBlend;
    boolean fullRefresh;
    int refreshMode;
    
    public FlushInfo(Rect partialRegion) {
        this(partialRegion, false, false, 0);
    }
    
    public FlushInfo(Rect partialRegion, boolean fullBlend, boolean fullRefresh) {
        this(partialRegion, fullBlend, fullRefresh, 0);
    }
    
    public FlushInfo(Rect partialRegion, boolean fullBlend, boolean fullRefresh, int mode) {
        this.region = partialRegion;
        this.fullBlend = fullBlend;
        this.fullRefresh = fullRefresh;
        this.refreshMode = mode;
    }
    
    public boolean isValidRefreshMode() {
        if (refreshMode == EINK_PEN_MODE 
            || refreshMode == EINK_RUBBER_MODE 
            || refreshMode == EINK_FAST_MODE) {
                return true;
        }
        return false;
    }
}

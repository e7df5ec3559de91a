/*
 * Value object for one input event in view-local coordinates. Coordinates of -1 mark an unset
 * point: the no-argument constructor and reset both produce it, and isValid reports false for it.
 */
package com.torsatec.pen;

public class PenPoint {
    int mEventType;// 手写事件类型
    float mPressure;// 压力
    /**
     * These fields are package-private and are read directly within the package; BasePen, for
     * example, reads mEventType.
     */
    int mX = -1;// 绘制点x坐标
    int mY = -1;
    int mToolType;
    boolean mIsOutside;
    
    public PenPoint() {
    }

    public PenPoint(int eventType, int x, int y, float pressure, int toolType,boolean isOutside) {
        this.mEventType = eventType;
        this.mPressure = pressure;
        this.mX = x;
        this.mY = y;
        this.mToolType = toolType;
        this.mIsOutside = isOutside;
    }

    public int getEventType() {
        return mEventType;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public float getPressure() {
        return mPressure;
    }

    public int getToolType() {
        return mToolType;
    }
    
    public boolean isValid() {
        // A point at 0,0 counts as valid; only negative coordinates make it invalid.
        return (mX >= 0 && mY >= 0);
    }
    
    public void reset() {
        mEventType = 0;
        mPressure = 0;
        mX = -1;
        mY = -1;
        mToolType = 0;
        mIsOutside = false;
    }
    
    public boolean isOutside() {
        return mIsOutside;        
    }
}

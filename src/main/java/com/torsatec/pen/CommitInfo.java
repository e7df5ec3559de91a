/*
 * Parcelable holder of a region and a refresh mode. writeToParcel writes left, top, right, bottom
 * and then the mode, and both readFromParcel and the Parcel constructor read those five ints back
 * in that same order, so a change to the layout has to be made in all three places.
 */
package com.torsatec.pen;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class CommitInfo implements Parcelable {
    private Rect region = new Rect();
    private int mRefreshMode;
    private String TAG = "CommitInfo";

    public CommitInfo() {
    }

    /**
     * Copies the given rect, so later changes to the caller's rect do not affect this object.
     */
    public CommitInfo(Rect region, int mode) {
        this.region.set(region);
        this.mRefreshMode = mode;
    }

    /**
     * Stores the caller's rect itself, unlike the constructor, so both sides then share one
     * object.
     */
    public void setRegion(Rect rect) {
        this.region = rect;
    }

    public void setRefreshMode(int mode) {
        this.mRefreshMode = mode;
    }

    /**
     * Returns the internal rect; changes made through it alter this object.
     */
    public Rect getRegion() {
        return region;
    }

    public int getRefreshMode() {
        return mRefreshMode;
    }

    public static final Creator<CommitInfo> CREATOR = new CommitInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(region.left);
        dest.writeInt(region.top);
        dest.writeInt(region.right);
        dest.writeInt(region.bottom);
        dest.writeInt(mRefreshMode);
    }

    public void readFromParcel(Parcel in) {
        region.left = in.readInt();
        region.top = in.readInt();
        region.right = in.readInt();
        region.bottom = in.readInt();
        mRefreshMode = in.readInt();
    }

    public CommitInfo(Parcel parcel) {
        region.left = parcel.readInt();
        region.top = parcel.readInt();
        region.right = parcel.readInt();
        region.bottom = parcel.readInt();
        mRefreshMode = parcel.readInt();
    }
}

/*
 * Parcelable creator for CommitInfo: createFromParcel builds one with the CommitInfo constructor
 * that reads a Parcel, and newArray returns an array of the requested size with every slot null.
 */
package com.torsatec.pen;

import android.os.Parcel;
import android.os.Parcelable;

final class CommitInfoCreator implements Parcelable.Creator<CommitInfo> {
	@Override
	public CommitInfo createFromParcel(Parcel in) {
		return parseCommitInfo(in);
	}

	@Override
	public CommitInfo[] newArray(int size) {
		return newCommitInfoArray(size);
	}

	public CommitInfo[] newCommitInfoArray(int size) {
		return new CommitInfo[size];
	}

	public CommitInfo parseCommitInfo(Parcel in) {
		return new CommitInfo(in);
	}

}

/*
 * Shared base for the Parcelable records. A subclass passes its kind to the constructor, parcels
 * its own fields after these five, and restores them after readFromParcel. A new common field must
 * therefore be added to both methods at the same position.
 */
package com.lanlavo.base.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Common fields of the Parcelable data records. kind tells the record type (1 sticker,
 * 2 background, 4 filter set) and is set by the subclass constructor, so it is not parcelled.
 * Subclasses write these fields first (super.writeToParcel) and read them back first
 * (readFromParcel).
 */
public abstract class BaseData implements Parcelable {
    public final int kind;
    public int id;
    public String path;
    public int index;
    public String label;
    public String displayName;

    public BaseData(int kind) {
        this.kind = kind;
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(path);
        out.writeInt(index);
        out.writeString(label);
        out.writeString(displayName);
    }

    /**
     * A changed order here shifts every later read onto another field's bytes.
     */
    public void readFromParcel(Parcel in) {
        id = in.readInt();
        path = in.readString();
        index = in.readInt();
        label = in.readString();
        displayName = in.readString();
    }
}

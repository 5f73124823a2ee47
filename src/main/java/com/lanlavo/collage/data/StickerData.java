/*
 * Holds one sticker's text, color, string attributes, path, order and timestamp and carries them
 * through a Parcel. writeToParcel writes the BaseData part first, then a fixed sequence of fields,
 * including index and label, which are not declared in this class. CREATOR reads them back in
 * exactly that order, so adding or moving a field means changing both sides together.
 */
package com.lanlavo.collage.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanlavo.base.data.BaseData;

import java.util.HashMap;

public class StickerData extends BaseData {
    public String text;
    public int color = 16777215;
    public HashMap<String, String> attributes = new HashMap<>();
    public String path;
    public int order;
    public long timestamp;

    public StickerData() {
        // Every sticker passes 1 to the BaseData constructor, including the empty instance CREATOR
        // builds before it reads.
        super(1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(this.text);
        parcel.writeInt(this.index);
        parcel.writeInt(this.color);
        parcel.writeMap(this.attributes);
        parcel.writeString(this.label);
        parcel.writeString(this.path);
        parcel.writeInt(this.order);
        parcel.writeLong(this.timestamp);
    }

    public static final Parcelable.Creator<StickerData> CREATOR = new Parcelable.Creator<StickerData>() {
        @Override
        public StickerData createFromParcel(Parcel parcel) {
            StickerData stickerData = new StickerData();
            // The base part is consumed first, mirroring the call to super.writeToParcel that
            // writeToParcel makes before its own fields.
            stickerData.readFromParcel(parcel);
            stickerData.text = parcel.readString();
            stickerData.index = parcel.readInt();
            stickerData.color = parcel.readInt();
            // Replaces the default empty map with the one written by writeMap, read back as an
            // untyped HashMap.
            stickerData.attributes = parcel.readHashMap(HashMap.class.getClassLoader());
            stickerData.label = parcel.readString();
            stickerData.path = parcel.readString();
            stickerData.order = parcel.readInt();
            stickerData.timestamp = parcel.readLong();
            return stickerData;
        }

        @Override
        public StickerData[] newArray(int size) {
            return new StickerData[size];
        }
    };
}

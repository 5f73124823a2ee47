/*
 * Holds a background's image path, thumbnail URL and string attributes, and carries them across
 * Android Parcels. writeToParcel writes the base fields first, then imagePath, path, thumbnailUrl
 * and attributes. CREATOR reads them back in that same order, so the two methods must change
 * together.
 */
package com.lanlavo.collage.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanlavo.base.data.BaseData;

import java.util.HashMap;

public class BackgroundData extends BaseData {

  public String imagePath;
  public String thumbnailUrl;

  public HashMap<String, String> attributes = new HashMap<>();

  public BackgroundData() {
    super(2);
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    out.writeString(imagePath);
    out.writeString(path);
    out.writeString(thumbnailUrl);
    out.writeMap(attributes);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<BackgroundData> CREATOR = new Creator<BackgroundData>() {
    @Override
    public BackgroundData[] newArray(int size) {
      return new BackgroundData[size];
    }

    @Override
    public BackgroundData createFromParcel(Parcel in) {
      BackgroundData data = new BackgroundData();
      // This must run before the field reads, because the base fields sit first in the parcel.
      data.readFromParcel(in);
      data.imagePath = in.readString();
      data.path = in.readString();
      data.thumbnailUrl = in.readString();
      data.attributes = in.readHashMap(HashMap.class.getClassLoader());
      return data;
    }
  };
}

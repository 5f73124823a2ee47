/*
 * A filter entry whose preview image is a file on disk rather than a bundled resource. Its public
 * fields are filled directly or restored from a Parcel. loadDrawable decodes the file found under
 * the filter-set directory for folder and version.
 */
package com.lanlavo.image.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import unnamed.FilterSetLoader;

public class CloudFilterInfo implements IFilterInfo
{
	@Override
	public int getType() {
		return type;
	}

	@Override
	public int getId() {
		return filterId;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public Drawable loadDrawable(Context context) {
		// The directory string is joined straight to fileName, so any separator has to come from
		// the directory value.
		String filePath = FilterSetLoader.getFilterSetDir(folder, version) + fileName;
		try
		{
			InputStream inputStream = new FileInputStream(filePath);
			// Passing null as the source name is allowed. The result is null if the stream cannot
			// be decoded.
			return Drawable.createFromStream(inputStream, null);
		}
		catch (FileNotFoundException e) { /* ignored */ }
		// A missing file gives null rather than an exception, so callers must handle a null
		// drawable.
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that createFromParcel reads back in exactly the same
		// order. Adding or reordering a field means changing both methods together.
		dest.writeInt(filterId);
		dest.writeInt(type);
		dest.writeInt(version);
		dest.writeString(title);
		dest.writeString(folder);
		dest.writeString(fileName);
		dest.writeBundle(extras);
		dest.writeString(key);
	}

	public static final Creator<IFilterInfo> CREATOR = new Creator<IFilterInfo>() {

		@Override
		public IFilterInfo createFromParcel(Parcel source) {
			CloudFilterInfo instance = new CloudFilterInfo();
			instance.filterId = source.readInt();
			instance.type = source.readInt();
			instance.version = source.readInt();

			instance.title = source.readString();
			instance.folder = source.readString();
			instance.fileName = source.readString();
			instance.extras = source.readBundle();
			instance.key = source.readString();
			return instance;
		}

		@Override
		public IFilterInfo[] newArray(int size) {
			// The array is typed as CloudFilterInfo while being returned as IFilterInfo[], so
			// storing any other IFilterInfo in it throws ArrayStoreException.
			return new CloudFilterInfo[size];
		}
	};

	public int filterId;
	public int type;
	public int version;
	public String title;
	public String folder;
	public String fileName;
	public Bundle extras;
	public String key;
}

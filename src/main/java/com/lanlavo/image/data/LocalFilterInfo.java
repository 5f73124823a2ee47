/*
 * A filter entry whose preview image is a drawable bundled as an app resource. It is built either
 * through the four-argument constructor or by createFromParcel, which fills the public fields in
 * the order writeToParcel wrote them.
 */
package com.lanlavo.image.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

public class LocalFilterInfo implements IFilterInfo
{
	public LocalFilterInfo() {}

	public LocalFilterInfo(int type, int resourceId, String title, int filterId)
	{
		this.filterId = filterId;
		this.type = type;
		this.resourceId = resourceId;
		this.title = title;
	}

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

	public int resourceId;

	@Override
	public Drawable loadDrawable(Context context)
	{
		// resourceId has to be a valid drawable id, or Resources throws NotFoundException, which
		// happens for the default 0 left by the no-arg constructor.
		return context.getResources().getDrawable(resourceId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The parcel order here, type, resourceId, title and then filterId, differs from the
		// constructor's argument order, and createFromParcel follows this order.
		dest.writeInt(type);
		dest.writeInt(resourceId);
		dest.writeString(title);
		dest.writeInt(filterId);
	}

	public static final Creator<IFilterInfo> CREATOR = new Creator<IFilterInfo>() {

		@Override
		public IFilterInfo createFromParcel(Parcel source) {
			LocalFilterInfo instance = new LocalFilterInfo();
			instance.type = source.readInt();
			instance.resourceId = source.readInt();
			instance.title = source.readString();
			instance.filterId = source.readInt();
			return instance;
		}

		@Override
		public IFilterInfo[] newArray(int size) {
			// The array is typed as LocalFilterInfo, so storing another IFilterInfo in it throws
			// ArrayStoreException.
			return new LocalFilterInfo[size];
		}
	};

	public int type;

	public String title;

	public int filterId;
}

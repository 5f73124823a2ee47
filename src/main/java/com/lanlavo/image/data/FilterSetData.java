package com.lanlavo.image.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanlavo.base.data.BaseData;

import java.util.Arrays;
import java.util.List;

/**
 * A filter set that is parcelled on top of BaseData's own fields and can hold an array of filter
 * entries along with the one currently selected. mode is 1 when the set is built from an entry
 * array and 0 from the no-arg constructor, and isSingle or isMulti test it for 1 or 2. The parcel
 * layout is BaseData's part first, then this class's fields, and reading must follow the same
 * order.
 */
public class FilterSetData extends BaseData implements Cloneable
{
	public int type;
	public int count;
	public String name;
	public int startIndex;
	public int endIndex;
	public String description;
	public String folder;

	/**
	 * currentInfo and filterInfos are transient for Java serialization but are still written to
	 * the Parcel.
	 */
	private transient IFilterInfo currentInfo;
	protected transient IFilterInfo[] filterInfos;
	private int mode;

	public FilterSetData()
	{
		// The constant is passed unchanged to BaseData.
		super(4);
	}

	public FilterSetData(IFilterInfo[] filterInfos)
	{
		super(4);
		this.filterInfos = filterInfos;
		mode = 1;
	}

	/**
	 * This is a shallow copy: the new object shares currentInfo and the same filterInfos array, so
	 * changing an element through one object shows through the other.
	 */
	public FilterSetData copy()
	{
		FilterSetData data = new FilterSetData();

		data.type = type;
		data.id = id;
		data.count = count;
		data.name = name;
		data.path = path;
		data.startIndex = startIndex;
		data.endIndex = endIndex;
		data.description = description;
		data.folder = folder;
		data.currentInfo = currentInfo;
		data.filterInfos = filterInfos;
		data.mode = mode;

		return data;
	}

	public List<IFilterInfo> getFilters()
	{
		// The list is a fixed-size view backed by the array, so set writes through and add or
		// remove throw. It returns null when no array is set.
		return filterInfos != null ? Arrays.asList(filterInfos) : null;
	}

	public String getName()
	{
		// This returns BaseData's displayName, not this class's name field.
		return displayName;
	}

	public IFilterInfo getCurrentInfo()
	{
		return currentInfo;
	}

	public boolean isMulti()
	{
		return mode == 2;
	}

	public boolean isSingle()
	{
		return mode == 1;
	}

	public void setCurrentInfo(IFilterInfo currentInfo)
	{
		this.currentInfo = currentInfo;
	}

	/**
	 * Required
	 */
	public static final Creator<FilterSetData> CREATOR = new Creator<FilterSetData>()
	{
		@Override
		public FilterSetData createFromParcel(Parcel source)
		{
			FilterSetData instance = new FilterSetData();
			// BaseData's fields are read first because writeToParcel writes them first through
			// super.
			instance.readFromParcel(source);
			instance.type = source.readInt();
			instance.id = source.readInt();
			instance.count = source.readInt();
			instance.name = source.readString();
			instance.path = source.readString();
			instance.startIndex = source.readInt();
			instance.endIndex = source.readInt();
			instance.description = source.readString();
			instance.folder = source.readString();
			instance.currentInfo = source.readParcelable(IFilterInfo.class.getClassLoader());
			Parcelable[] array = source.readParcelableArray(IFilterInfo.class.getClassLoader());
			if (array != null) {
				// readParcelableArray gives a Parcelable[], which cannot be cast to IFilterInfo[],
				// so the elements are copied into a correctly typed array. A null array leaves
				// filterInfos null.
				instance.filterInfos = Arrays.copyOf(array, array.length, IFilterInfo[].class);
			}
			// mode is read last to match where writeToParcel writes it.
			instance.mode = source.readInt();
			return instance;
		}

		@Override
		public FilterSetData[] newArray(int size)
		{
			return new FilterSetData[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeInt(type);
		dest.writeInt(id);
		dest.writeInt(count);
		dest.writeString(name);
		dest.writeString(path);
		dest.writeInt(startIndex);
		dest.writeInt(endIndex);
		dest.writeString(description);
		dest.writeString(folder);
		dest.writeParcelable(currentInfo, flags);
		// The elements are written with their class names, which lets readParcelableArray recreate
		// each one, whether local or cloud, through that class's CREATOR.
		dest.writeParcelableArray(filterInfos, flags);
		dest.writeInt(mode);
	}
}

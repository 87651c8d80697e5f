/*
 * Parcelable holder for one test item, so it can be passed in intents or bundles. writeToParcel
 * writes name, index, level and time in that order, and CREATOR reads them back in the same order.
 * A parcel carries no field names, so the two lists must change together.
 */
package com.bravilia.xinwohealth.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 单项检测结果（名称、显示值、等级、时间）
 */
public class TestItemModel implements Parcelable {

    private String name;
    // 显示的检测值
    private String index;
    // -1 表示无效（灰显）
    private int level;
    private long time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(index);
        out.writeInt(level);
        out.writeLong(time);
    }

    /**
     * Parcelable requires this public static field named CREATOR to rebuild instances from a
     * parcel.
     */
    public static final Creator<TestItemModel> CREATOR = new Creator<TestItemModel>() {

        @Override
        public TestItemModel[] newArray(int size) {
            // Used by the framework when unparcelling typed arrays of this class.
            return new TestItemModel[size];
        }

        @Override
        public TestItemModel createFromParcel(Parcel in) {
            // Fields are assigned directly rather than through the setters.
            TestItemModel item = new TestItemModel();
            item.name = in.readString();
            item.index = in.readString();
            item.level = in.readInt();
            item.time = in.readLong();
            return item;
        }
    };
}

/*
 * Holds one family member's profile: box and Bluetooth IDs, gender, birthday, nickname, avatar,
 * health summary, health level and time, and LH and HCG levels with their times. It travels
 * between Android components as a Parcelable. writeToParcel writes the fields in one fixed order,
 * and CREATOR reads them back in exactly that order into a new instance. The two sequences must
 * therefore change together whenever a field is added, removed or reordered.
 */
package com.bravilia.xinwohealth.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 家庭成员对象
 */
public class RoleInfoModel implements Parcelable {

    private int id;
    private String boxId;
    // 蓝牙 id
    private String uuid;
    // 用户性别
    private int gender;
    // 生日
    private String birthday;
    // 用户昵称
    private String nickname;
    // 头像
    private String headImage;
    // 健康评估
    private String healthSummary;
    private int health;
    private long time;
    // 排卵日检测结果，HCG检测结果
    private int lhLevel, hcgLevel;
    private long hcgTime, lhTime;

    public long getHcgTime() {
        return hcgTime;
    }

    public void setHcgTime(long hcgTime) {
        this.hcgTime = hcgTime;
    }

    public long getLhTime() {
        return lhTime;
    }

    public void setLhTime(long lhTime) {
        this.lhTime = lhTime;
    }

    public int getHcgLevel() {
        return hcgLevel;
    }

    public void setHcgLevel(int hcgLevel) {
        this.hcgLevel = hcgLevel;
    }

    public int getLhLevel() {
        return lhLevel;
    }

    public void setLhLevel(int lhLevel) {
        this.lhLevel = lhLevel;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    /**
     * Static accessor that returns the same shared CREATOR instance as the public field.
     */
    public static Creator<RoleInfoModel> getCREATOR() {
        return CREATOR;
    }

    public String getBoxId() {
        return boxId;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }


    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setHealthSummary(String healthSummary) {
        this.healthSummary = healthSummary;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getBirthday() {
        return this.birthday;
    }

    public int getGender() {
        return this.gender;
    }

    public String getHeadImage() {
        return this.headImage;
    }

    public String getNickname() {
        return this.nickname;
    }

    public String getHealthSummary() {
        return this.healthSummary;
    }

    public String getUuid() {
        return this.uuid;
    }

    @Override
    public int describeContents() {
        // No file descriptors are parcelled, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Parcel stores values by position only, so this order (id, boxId, uuid, gender, birthday,
        // nickname, headImage, healthSummary, health, time, lhLevel, hcgLevel, hcgTime, lhTime)
        // must match createFromParcel, or every later field shifts into the wrong member. Null
        // strings survive, since Parcel's writeString and readString carry null.
        out.writeInt(id);
        out.writeString(boxId);
        out.writeString(uuid);
        out.writeInt(gender);
        out.writeString(birthday);
        out.writeString(nickname);
        out.writeString(headImage);
        out.writeString(healthSummary);
        out.writeInt(health);
        out.writeLong(time);
        out.writeInt(lhLevel);
        out.writeInt(hcgLevel);
        out.writeLong(hcgTime);
        out.writeLong(lhTime);
    }

    /**
     * Parcelable requires this public static field; Android looks it up by name to rebuild single
     * instances and arrays.
     */
    public static final Creator<RoleInfoModel> CREATOR = new Creator<RoleInfoModel>() {

        @Override
        public RoleInfoModel[] newArray(int size) {
            return new RoleInfoModel[size];
        }

        @Override
        public RoleInfoModel createFromParcel(Parcel in) {
            // Fields are assigned directly, on an object made with the implicit no-argument
            // constructor, so no setter logic runs during unparcelling.
            RoleInfoModel role = new RoleInfoModel();
            role.id = in.readInt();
            role.boxId = in.readString();
            role.uuid = in.readString();
            role.gender = in.readInt();
            role.birthday = in.readString();
            role.nickname = in.readString();
            role.headImage = in.readString();
            role.healthSummary = in.readString();
            role.health = in.readInt();
            role.time = in.readLong();
            role.lhLevel = in.readInt();
            role.hcgLevel = in.readInt();

            // hcgTime is read before lhTime to mirror writeToParcel, where this pair is in the
            // opposite order to the level fields above.
            role.hcgTime = in.readLong();
            role.lhTime = in.readLong();
            return role;
        }
    };
}

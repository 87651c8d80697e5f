/*
 * Carries one urine test record, eleven strip readings as integer codes plus the test timestamp,
 * and passes it between Android components as a Parcelable. The fields are parcelled in an order
 * of their own, not their declaration order. createFromParcel reads them back in that same
 * sequence, so both methods must change together.
 */
package com.bravilia.xinwohealth.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 主页测试数据类
 */
public class TestModel implements Parcelable {
    // 尿比重
    private int sg;
    // 尿糖
    private int glu;
    // 尿潜血
    private int bld;
    // 胆红素
    private int bil;
    // PH
    private int ph;
    // 尿蛋白
    private int pro;
    // 尿胆原
    private int ubg;
    // 尿酮
    private int ket;
    // 尿亚硝酸盐
    private int nit;
    // 白细胞
    private int leu;
    // 尿抗坏血酸
    private int vc;
    // 检测日期
    private long timestamp;

    @Override
    public int describeContents() {
        // No file descriptors are parcelled, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order is glu, sg, bil, ph, nit, ubg, ket, bld, pro, leu, vc, then timestamp; the
        // parcel holds no field names, so reading in another order would silently put, say, the sg
        // code into glu.
        out.writeInt(glu);
        out.writeInt(sg);
        out.writeInt(bil);
        out.writeInt(ph);
        out.writeInt(nit);

        out.writeInt(ubg);
        out.writeInt(ket);
        out.writeInt(bld);
        out.writeInt(pro);
        out.writeInt(leu);

        out.writeInt(vc);

        out.writeLong(timestamp);
    }

    public void setGlu(int glu) {
        this.glu = glu;
    }

    public void setSg(int sg) {
        this.sg = sg;
    }

    public void setBil(int bil) {
        this.bil = bil;
    }

    public void setPh(int ph) {
        this.ph = ph;
    }

    public void setNit(int nit) {
        this.nit = nit;
    }

    public void setUbg(int ubg) {
        this.ubg = ubg;
    }

    public void setKet(int ket) {
        this.ket = ket;
    }

    public void setBld(int bld) {
        this.bld = bld;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }

    public void setLeu(int leu) {
        this.leu = leu;
    }

    public void setVc(int vc) {
        this.vc = vc;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getGlu() {
        return this.glu;
    }

    public int getSg() {
        return this.sg;
    }

    public int getBil() {
        return this.bil;
    }

    public int getPh() {
        return this.ph;
    }

    public int getNit() {
        return this.nit;
    }

    public int getUbg() {
        return this.ubg;
    }

    public int getKet() {
        return this.ket;
    }

    public int getBld() {
        return this.bld;
    }

    public int getPro() {
        return this.pro;
    }

    public int getLeu() {
        return this.leu;
    }

    public int getVc() {
        return this.vc;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Android finds this public static field by name to rebuild TestModel objects and arrays from
     * a parcel.
     */
    public static final Creator<TestModel> CREATOR = new Creator<TestModel>() {

        @Override
        public TestModel[] newArray(int size) {
            return new TestModel[size];
        }

        @Override
        public TestModel createFromParcel(Parcel in) {
            // Each field is assigned directly in the write order; a field left out here would keep
            // Java's default of 0.
            TestModel test = new TestModel();
            test.glu = in.readInt();
            test.sg = in.readInt();
            test.bil = in.readInt();
            test.ph = in.readInt();
            test.nit = in.readInt();

            test.ubg = in.readInt();
            test.ket = in.readInt();
            test.bld = in.readInt();
            test.pro = in.readInt();
            test.leu = in.readInt();

            test.vc = in.readInt();

            // Read with readLong to match writeLong, as the last value in the parcel.
            test.timestamp = in.readLong();
            return test;
        }
    };
}

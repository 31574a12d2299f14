package com.evterel.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A stop on a bus line, its address and its place on the line (sequence, from 1): onOff 1 boarding, 2 alighting, 3 both; isTop and isDown mark the stops
 * chosen for getting on and off.
 */
public class StationBean implements Serializable, Parcelable {

    public long id;
    public String name;
    public String address;
    public String describe;
    public int sequence;
    public int onOff;
    public boolean isTop;
    public boolean isDown;

    public StationBean() {
    }

    protected StationBean(Parcel in) {
        id = in.readLong();
        name = in.readString();
        address = in.readString();
        describe = in.readString();
        sequence = in.readInt();
        onOff = in.readInt();
        isTop = in.readByte() != 0;
        isDown = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(describe);
        dest.writeInt(sequence);
        dest.writeInt(onOff);
        dest.writeByte((byte) (isTop ? 1 : 0));
        dest.writeByte((byte) (isDown ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StationBean> CREATOR = new Creator<StationBean>() {
        @Override
        public StationBean createFromParcel(Parcel in) {
            return new StationBean(in);
        }

        @Override
        public StationBean[] newArray(int size) {
            return new StationBean[size];
        }
    };
}

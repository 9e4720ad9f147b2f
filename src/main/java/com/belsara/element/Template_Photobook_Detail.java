/*
 * Parcelable record of one template detail with title, picture url and id. The Parcel constructor
 * reads title, picurl and id in the same order writeToParcel writes them, and CREATOR uses that
 * constructor to rebuild instances; any new field has to be added at the same position on both
 * sides. Both strings start null and are passed through the parcel as null.
 */
package com.belsara.element;

import android.os.Parcel;
import android.os.Parcelable;

public class Template_Photobook_Detail implements Parcelable{
    public String title;
    public String picurl;
    public int id;

    public Template_Photobook_Detail(){}

    protected Template_Photobook_Detail(Parcel in) {
        title = in.readString();
        picurl = in.readString();
        id = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(picurl);
        dest.writeInt(id);
    }

    /**
     * Parcelable requires this static CREATOR to build single instances and arrays.
     */
    public static final Creator<Template_Photobook_Detail> CREATOR = new Creator<Template_Photobook_Detail>() {
        @Override
        public Template_Photobook_Detail createFromParcel(Parcel in) {
            return new Template_Photobook_Detail(in);
        }

        @Override
        public Template_Photobook_Detail[] newArray(int size) {
            return new Template_Photobook_Detail[size];
        }
    };
}

package com.belsara.element;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable description of a photo book template: its id, title, page and photo counts, preview
 * picture, the propertyId it belongs to, and separate photo counts for cover, back and content.
 * The Parcel constructor and writeToParcel move the nine fields in one shared order, and CREATOR
 * rebuilds an instance from that order.
 */
public class Template_Photobook implements Parcelable{
    public int id;
    public String title = "";
    /**
     * Defaults when the server sends nothing: 20 pages and 20 photos.
     */
    public int pagecount = 20;
    public int photocount = 20;
    public String picurl = "";
    public int propertyId;

    /**
     * Per-section photo counts start at 1 for the cover, 1 for the back and 30 for the content.
     */
    public int cover_photocount = 1;
    public int bottom_photocount = 1;
    public int content_photocount = 30;

    public Template_Photobook(){}

    /**
     * Reads in the same order writeToParcel writes; changing the order on one side mixes up
     * values, for example pagecount would land in id. Strings may be null, since Parcel writes and
     * reads null strings as null.
     */
    protected Template_Photobook(Parcel in) {
        id = in.readInt();
        title = in.readString();
        pagecount = in.readInt();
        photocount = in.readInt();
        picurl = in.readString();
        propertyId = in.readInt();

        cover_photocount = in.readInt();
        bottom_photocount = in.readInt();
        content_photocount = in.readInt();
    }

    @Override
    public int describeContents() {
        // Nothing here holds file descriptors, so 0 is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeInt(pagecount);
        dest.writeInt(photocount);
        dest.writeString(picurl);
        dest.writeInt(propertyId);

        dest.writeInt(cover_photocount);
        dest.writeInt(bottom_photocount);
        dest.writeInt(content_photocount);
    }

    /**
     * Parcelable requires this static CREATOR so templates can be passed between components.
     */
    public static final Creator<Template_Photobook> CREATOR = new Creator<Template_Photobook>() {
        @Override
        public Template_Photobook createFromParcel(Parcel in) {
            return new Template_Photobook(in);
        }

        @Override
        public Template_Photobook[] newArray(int size) {
            return new Template_Photobook[size];
        }
    };
}

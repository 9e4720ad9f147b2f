/*
 * Carries one picked photo between Android components: its original and cropped Uri and path,
 * name, pixel size, upload status, crop rectangle and saved matrix values. getReallyImgPath
 * decides which of the two paths callers should use. The Parcel constructor and writeToParcel copy
 * the state field by field in one fixed order, and CREATOR uses that constructor to rebuild an
 * item on the receiving side.
 */
package com.belsara.element;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageItem implements Parcelable{

    private Uri imageUri;//原图Uri
    private Uri imageUri_Crop;//原图Uri_Crop
    private String imageName;
    private String imagePath;//原图路径
    private String imagePath_Crop;
    /**
     * Public and written to the parcel, so a status set before passing the item on survives the
     * trip; starts at 0.
     */
    public int uploadStatus = 0;
    private int width;
    private int height;
    /**
     * Not written to the parcel, so an item rebuilt through CREATOR holds the default 1 here.
     */
    private int count = 1;

    /**
     * Crop rectangle edges, all 0 until set; each is parceled as a float in left, top, right,
     * bottom order.
     */
    public float rect_Left = 0;
    public float rect_Top = 0;
    public float rect_Right = 0;
    public float rect_Bottom = 0;
    /**
     * May be null; writeFloatArray and createFloatArray carry a null array through as null.
     */
    public float[] savedImageMatrixValues;

    /**
     * When true, getReallyImgPath ignores the cropped path and returns the original one.
     */
    private boolean isAllPhoto_Crop = false;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public String getImagePath_Crop() {
        return imagePath_Crop;
    }

    public void setImagePath_Crop(String imagePath_Crop) {
        this.imagePath_Crop = imagePath_Crop;
    }

    public ImageItem(){}

    /**
     * Returns the original path when isAllPhoto_Crop is set; otherwise the cropped path if it is
     * non-null and non-empty, else the original. Example: flag false, imagePath "a.jpg",
     * imagePath_Crop "" gives "a.jpg"; with imagePath_Crop "a_c.jpg" it gives "a_c.jpg".
     */
    public String getReallyImgPath(){
        if(isAllPhoto_Crop) {
            return imagePath;
        }else{
            if (imagePath_Crop != null && !imagePath_Crop.isEmpty()) {
                return imagePath_Crop;
            }else{
                return imagePath;
            }
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding, removing or reordering a field on
     * one side only shifts every later value and corrupts the item.
     */
    protected ImageItem(Parcel in) {
        imageUri = in.readParcelable(Uri.class.getClassLoader());
        imageUri_Crop = in.readParcelable(Uri.class.getClassLoader());
        imageName = in.readString();
        imagePath = in.readString();
        imagePath_Crop = in.readString();
        uploadStatus = in.readInt();
        width = in.readInt();
        height = in.readInt();
        // The boolean travels as a single byte, 1 for true and 0 for false, so any non-zero byte
        // reads as true.
        isAllPhoto_Crop = in.readByte() != 0;
        rect_Left = in.readFloat();
        rect_Top = in.readFloat();
        rect_Right = in.readFloat();
        rect_Bottom = in.readFloat();
        savedImageMatrixValues = in.createFloatArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(imageUri, flags);
        dest.writeParcelable(imageUri_Crop, flags);
        // Writes through the getter, which returns the same imageName field the constructor reads
        // back.
        dest.writeString(getImageName());
        dest.writeString(imagePath);
        dest.writeString(imagePath_Crop);
        dest.writeInt(uploadStatus);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeByte((byte) (isAllPhoto_Crop() ? 1 : 0));
        dest.writeFloat(rect_Left);
        dest.writeFloat(rect_Top);
        dest.writeFloat(rect_Right);
        dest.writeFloat(rect_Bottom);
        dest.writeFloatArray(savedImageMatrixValues);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR; it rebuilds items through the protected Parcel
     * constructor.
     */
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Uri getImageUri_Crop() {
        return imageUri_Crop;
    }

    public void setImageUri_Crop(Uri imageUri_Crop) {
        this.imageUri_Crop = imageUri_Crop;
    }

    public boolean isAllPhoto_Crop() {
        return isAllPhoto_Crop;
    }

    public void setAllPhoto_Crop(boolean allPhoto_Crop) {
        isAllPhoto_Crop = allPhoto_Crop;
    }
}

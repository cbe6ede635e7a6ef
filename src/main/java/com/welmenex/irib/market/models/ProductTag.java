package com.welmenex.irib.market.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One genre or tag of a product, built from a key and its value in the product's "genres" or
 * "tags" object: the key is the id, the value the title shown to the user. Passed to
 * ProductInfoFragment inside a Parcelable list.
 */
public class ProductTag implements Parcelable {
    public String id;
    public String title;

    public ProductTag(String id, String title) {
        this.id = id;
        this.title = title;
    }

    // Reconstruct for parcels; the order must match writeToParcel
    public ProductTag(Parcel in) {
        id = in.readString();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(title);
    }

    public static final Parcelable.Creator<ProductTag> CREATOR = new Parcelable.Creator<ProductTag>() {
        public ProductTag createFromParcel(Parcel in) {
            return new ProductTag(in);
        }

        public ProductTag[] newArray(int size) {
            return new ProductTag[size];
        }
    };
}

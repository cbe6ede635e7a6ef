/*
 * Holds the optional filters for a product list as fourteen strings and carries them between
 * screens as a Parcelable. The parcel form is a single string array whose slot order is the field
 * order, the same order PARAM_KEYS uses. writeToParcel and the Parcel constructor must list the
 * fields in that same order and with the same count.
 */
package com.welmenex.irib.market.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class ListParams implements Parcelable {
    /**
     * Request key names, one per field and in field order.
     */
    public static final String[] PARAM_KEYS = {
            "cat", "nocat", "provider",
            "search", "tag", "sort", "owned",
            "productsinpack", "packsofproduct",
            "minprice", "maxprice",
            "person", "group", "favorite"};

    public String category;
    public String noCategory;
    public String provider;
    public String search;
    public String tag;
    public String sort;
    public String owned;
    public String productsInPack;
    public String packsOfProduct;
    public String minPrice;
    public String maxPrice;
    public String person;
    public String group;
    public String favorite;

    public ListParams() {
        // Empty
    }

    // Reconstruct for parcels
    public ListParams(Parcel in) {
        // The size must equal the 14 strings written by writeToParcel, because readStringArray
        // fails when the lengths differ.
        String[] data = new String[14];

        in.readStringArray(data);
        category = data[0];
        noCategory = data[1];
        provider = data[2];
        search = data[3];
        tag = data[4];
        sort = data[5];
        owned = data[6];
        productsInPack = data[7];
        packsOfProduct = data[8];
        minPrice = data[9];
        maxPrice = data[10];
        person = data[11];
        group = data[12];
        favorite = data[13];
    }

    /**
     * Skips null and empty values, so only filters that are set reach the map. A later non-empty
     * value for the same key overwrites an earlier one.
     */
    public final void putIfNotEmpty(Map<String, String> params, String key, String value) {
        if (value != null && value.length() > 0)
            params.put(key, value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Slot order here must match the indexes read in the Parcel constructor.
        parcel.writeStringArray(new String[] {
                this.category,
                this.noCategory,
                this.provider,
                this.search,
                this.tag,
                this.sort,
                this.owned,
                this.productsInPack,
                this.packsOfProduct,
                this.minPrice,
                this.maxPrice,
                this.person,
                this.group,
                this.favorite
        });
    }


    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ListParams createFromParcel(Parcel in) {
            return new ListParams(in);
        }

        public ListParams[] newArray(int size) {
            return new ListParams[size];
        }
    };
}

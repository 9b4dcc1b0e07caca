/*
 * Holds Gson-mapped driver details, all non-null, that Android can pass through a Parcel.
 */
package com.solnodor.app.domain.entities.events

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DriverData(
    @SerializedName("plaque")
    val plaque: String,
    @SerializedName("stars")
    val stars: Double,
    @SerializedName("name")
    val name: String,
    @SerializedName("photo_url")
    val photoUrl: String,
    @SerializedName("telephone")
    val telephone: String
): Parcelable {
    /**
     * The write order must match the read order in createFromParcel, or values land in the wrong
     * fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(plaque)
        parcel.writeDouble(stars)
        parcel.writeString(name)
        parcel.writeString(photoUrl)
        parcel.writeString(telephone)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable needs this creator to be named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<DriverData> {
        override fun createFromParcel(parcel: Parcel): DriverData {
            // Each readString is forced non-null with !!, so a parcel holding a null string throws
            // NullPointerException here.
            return DriverData(
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<DriverData?> {
            return arrayOfNulls(size)
        }
    }
}

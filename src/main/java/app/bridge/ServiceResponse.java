/*
 * Holds a service reply made of an extras Bundle, a FeatureInfo array, an int version and a
 * ResponseDetail, and writes them to a Parcel as one framed object with numbered fields 1 to 4;
 * CREATOR is the Parcelable factory for the reverse direction.
 */
package app.bridge;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import common.FeatureInfo;
import parcel.ParcelWriter;
import parcel.ParcelableBase;

public final class ServiceResponse extends ParcelableBase
{
    Bundle extras;
    FeatureInfo[] items;
    int version;
    ResponseDetail detail;

    public ServiceResponse() {}

    ServiceResponse(Bundle extras, FeatureInfo[] items, int version, ResponseDetail detail)
    {
        this.extras = extras;
        this.items = items;
        this.version = version;
        this.detail = detail;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags)
    {
        // beginObject returns the start position that finishObject needs to close the frame, so
        // every field write has to stay between these two calls.
        int start = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeBundle(parcel, 1, extras, false);
        ParcelWriter.writeTypedArray(parcel, 2, items, flags, false);
        ParcelWriter.writeInt(parcel, 3, version);
        ParcelWriter.writeParcelable(parcel, 4, detail, flags, false);
        ParcelWriter.finishObject(parcel, start);
    }

    public static final Parcelable.Creator<ServiceResponse> CREATOR = new ServiceResponseCreator();
}

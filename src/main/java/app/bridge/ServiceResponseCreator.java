/*
 * Rebuilds a ServiceResponse from a ParcelWriter object by reading field headers until the
 * object's end and dispatching on each field id.
 */
package app.bridge;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import common.FeatureInfo;
import parcel.ParcelReader;

/**
 * Reads fields 1 to 4 of a ServiceResponse back; other fields are skipped.
 */
public final class ServiceResponseCreator implements Parcelable.Creator<ServiceResponse> {

    @Override
    public ServiceResponse createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectHeader(parcel);
        Bundle extras = null;
        FeatureInfo[] items = null;
        // Fields left out keep these defaults: null for the bundle, array and detail, and 0 for
        // version.
        int version = 0;
        ResponseDetail detail = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    extras = ParcelReader.readBundle(parcel, header);
                    break;
                case 2:
                    // Each array element carries a leading int, 0 for null, so an array of three
                    // with a null middle reads back with items[1] null.
                    items = ParcelReader.readTypedArray(parcel, header, FeatureInfo.CREATOR);
                    break;
                case 3:
                    version = ParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    detail = ParcelReader.readParcelable(parcel, header, ResponseDetail.CREATOR);
                    break;
                default:
                    // skipField jumps over a field by its length whatever its type, so an id this
                    // reader doesn't know leaves the later fields readable.
                    ParcelReader.skipField(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new ServiceResponse(extras, items, version, detail);
    }

    @Override
    public ServiceResponse[] newArray(int size) {
        return new ServiceResponse[size];
    }
}

/*
 * Holds a status code and message and converts them to and from a ParcelWriter object.
 * writeToParcel wraps the two fields in one object header, and CREATOR walks the fields up to the
 * object's end, keeping ids 1 and 2 and skipping any other.
 */
package app.bridge;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;
import parcel.ParcelWriter;
import parcel.ParcelableBase;

/**
 * A service's answer in detail: its code (field 1) and message (field 2).
 */
public final class ResponseDetail extends ParcelableBase {

    final int code;
    final String message;

    public ResponseDetail(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeInt(parcel, 1, code);
        // With writeNull false, a null message writes no field at all, so it reads back as null.
        ParcelWriter.writeString(parcel, 2, message, false);
        ParcelWriter.finishObject(parcel, start);
    }

    public static final Parcelable.Creator<ResponseDetail> CREATOR = new Parcelable.Creator<ResponseDetail>() {
        @Override
        public ResponseDetail createFromParcel(Parcel parcel) {
            int end = ParcelReader.readObjectHeader(parcel);
            // These defaults stand for absent fields: a parcel without field 1 yields code 0.
            int code = 0;
            String message = null;
            while (parcel.dataPosition() < end) {
                int header = ParcelReader.readFieldHeader(parcel);
                switch (ParcelReader.getFieldId(header)) {
                    case 1:
                        code = ParcelReader.readInt(parcel, header);
                        break;
                    case 2:
                        message = ParcelReader.readString(parcel, header);
                        break;
                    default:
                        ParcelReader.skipField(parcel, header);
                }
            }
            // Throws BadParcelableException when the last field read ran past the object's
            // declared end.
            ParcelReader.ensureAtEnd(parcel, end);
            return new ResponseDetail(code, message);
        }

        @Override
        public ResponseDetail[] newArray(int size) {
            return new ResponseDetail[size];
        }
    };
}

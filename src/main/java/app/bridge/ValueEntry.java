/*
 * Pairs a string key with an int value and converts the pair to and from a ParcelWriter object.
 * The creator reads fields until the end that the object header gives and rebuilds the entry from
 * what it found.
 */
package app.bridge;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;
import parcel.ParcelWriter;
import parcel.ParcelableBase;

/**
 * One entry of a ValueList: its key (field 1) and value (field 2).
 */
public final class ValueEntry extends ParcelableBase {

    final String key;
    final int value;

    public ValueEntry(String key, int value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel);
        // A null key writes no field 1 because writeNull is false, and the creator then leaves key
        // null.
        ParcelWriter.writeString(parcel, 1, key, false);
        // An int field always gets a short header: length 4 in the high 16 bits and id 2 in the
        // low.
        ParcelWriter.writeInt(parcel, 2, value);
        ParcelWriter.finishObject(parcel, start);
    }

    public static final Parcelable.Creator<ValueEntry> CREATOR = new Parcelable.Creator<ValueEntry>() {
        @Override
        public ValueEntry createFromParcel(Parcel parcel) {
            int end = ParcelReader.readObjectHeader(parcel);
            String key = null;
            int value = 0;
            while (parcel.dataPosition() < end) {
                int header = ParcelReader.readFieldHeader(parcel);
                switch (ParcelReader.getFieldId(header)) {
                    case 1:
                        key = ParcelReader.readString(parcel, header);
                        break;
                    case 2:
                        value = ParcelReader.readInt(parcel, header);
                        break;
                    default:
                        ParcelReader.skipField(parcel, header);
                }
            }
            // A field running past the object's end makes this throw BadParcelableException.
            ParcelReader.ensureAtEnd(parcel, end);
            return new ValueEntry(key, value);
        }

        @Override
        public ValueEntry[] newArray(int size) {
            return new ValueEntry[size];
        }
    };
}

/*
 * Decodes the tagged layout that ParcelWriter produces. readObjectHeader checks the object header
 * and returns its end, and callers then loop over readFieldHeader and getFieldId. Each typed read
 * resolves the field length from the header first, and variable-length reads go through readField.
 */
package parcel;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Function;

/**
 * Reads what ParcelWriter writes. Each read takes the field's header and leaves the parcel at the field's end.
 */
public final class ParcelReader {

    private ParcelReader() {
    }

    /**
     * Reads an object's header and returns where the object ends.
     */
    public static int readObjectHeader(Parcel parcel) {
        int header = readFieldHeader(parcel);
        // The low 16 bits must be OBJECT_ID; any other id fails here.
        if (getFieldId(header) != ParcelWriter.OBJECT_ID) {
            throw new BadParcelableException("Not an object's header: 0x" + Integer.toHexString(header));
        }
        int length = readLength(parcel, header);
        int start = parcel.dataPosition();
        // Rejects a negative length or one longer than the bytes left, for example a length of 8
        // from offset 8 in a 12-byte parcel.
        if (length < 0 || length > parcel.dataSize() - start) {
            throw new BadParcelableException("Object of length " + length + " at " + start + " overruns the parcel");
        }
        return start + length;
    }

    public static int readFieldHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int getFieldId(int header) {
        // The header 4<<16|2 gives field id 2.
        return header & 0xFFFF;
    }

    public static void skipField(Parcel parcel, int header) {
        int length = readLength(parcel, header);
        // Works for every kind of field because the length counts all of the field's bytes after
        // the header and any long-length int.
        parcel.setDataPosition(parcel.dataPosition() + length);
    }

    public static int readInt(Parcel parcel, int header) {
        // The length is only consumed here; the field must hold exactly one int, as
        // ParcelWriter.writeInt writes it.
        readLength(parcel, header);
        return parcel.readInt();
    }

    public static String readString(Parcel parcel, int header) {
        return readField(parcel, header, Parcel::readString);
    }

    public static Bundle readBundle(Parcel parcel, int header) {
        return readField(parcel, header, Parcel::readBundle);
    }

    public static <T> T readParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return readField(parcel, header, creator::createFromParcel);
    }

    public static <T> T[] readTypedArray(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return readField(parcel, header, p -> {
            // A count of 3 with markers 1, 0 and 1 yields an array whose middle slot is null.
            T[] values = creator.newArray(p.readInt());
            for (int i = 0; i < values.length; i++) {
                values[i] = p.readInt() == 0 ? null : creator.createFromParcel(p);
            }
            return values;
        });
    }

    public static <T> ArrayList<T> readTypedList(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        T[] values = readTypedArray(parcel, header, creator);
        // Wraps the array in a mutable ArrayList; a null field gives a null list.
        return values == null ? null : new ArrayList<>(Arrays.asList(values));
    }

    public static void ensureAtEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Object ends at " + end + ", read up to " + parcel.dataPosition());
        }
    }

    private static int readLength(Parcel parcel, int header) {
        // The unsigned shift keeps the length between 0 and 0xFFFF, and 0xFFFF means the real
        // length follows as an int.
        int length = header >>> 16;
        return length == ParcelWriter.LONG_LENGTH ? parcel.readInt() : length;
    }

    // A field of length 0 is a null; otherwise read reads it and the parcel is set at the field's end.
    private static <T> T readField(Parcel parcel, int header, Function<Parcel, T> read) {
        int length = readLength(parcel, header);
        if (length == 0) {
            return null;
        }
        int end = parcel.dataPosition() + length;
        T value = read.apply(parcel);
        parcel.setDataPosition(end);
        return value;
    }
}

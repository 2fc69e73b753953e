package parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.function.Consumer;

/**
 * Writes field-tagged objects. Each field starts with a header int: its field id in the low 16 bits and its
 * length in the high 16, or 0xFFFF there and the length in the next int. An object is a field of its own
 * id, OBJECT_ID, around its fields; a null written as a field has length 0.
 */
public final class ParcelWriter {

    static final int OBJECT_ID = 0x4F45;
    static final int LONG_LENGTH = 0xFFFF;

    private ParcelWriter() {
    }

    /**
     * Starts an object and returns where its content starts, for finishObject.
     */
    public static int beginObject(Parcel parcel) {
        return beginField(parcel, OBJECT_ID);
    }

    public static void finishObject(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        parcel.writeInt(4 << 16 | id);
        parcel.writeInt(value);
    }

    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        writeField(parcel, id, value, writeNull, p -> p.writeString(value));
    }

    public static void writeBundle(Parcel parcel, int id, Bundle value, boolean writeNull) {
        writeField(parcel, id, value, writeNull, p -> p.writeBundle(value));
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        writeField(parcel, id, value, writeNull, p -> value.writeToParcel(p, flags));
    }

    /**
     * The count, then each element after an int that is 0 for null and 1 otherwise.
     */
    public static <T extends Parcelable> void writeTypedArray(Parcel parcel, int id, T[] values, int flags, boolean writeNull) {
        writeField(parcel, id, values, writeNull, p -> {
            p.writeInt(values.length);
            for (T value : values) {
                p.writeInt(value == null ? 0 : 1);
                if (value != null) {
                    value.writeToParcel(p, flags);
                }
            }
        });
    }

    public static <T extends Parcelable> void writeTypedList(Parcel parcel, int id, List<T> values, boolean writeNull) {
        writeTypedArray(parcel, id, values == null ? null : values.toArray(new Parcelable[0]), 0, writeNull);
    }

    // A null is a field of length 0 when writeNull asks for it, and nothing otherwise.
    private static void writeField(Parcel parcel, int id, Object value, boolean writeNull, Consumer<Parcel> write) {
        if (value == null) {
            if (writeNull) {
                parcel.writeInt(id);
            }
            return;
        }
        int start = beginField(parcel, id);
        write.accept(parcel);
        finishObject(parcel, start);
    }

    private static int beginField(Parcel parcel, int id) {
        parcel.writeInt(LONG_LENGTH << 16 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }
}

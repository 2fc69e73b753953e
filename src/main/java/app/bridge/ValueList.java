/*
 * Carries an int and a list of ValueEntry objects and writes them as one ParcelWriter object;
 * reading is left to ValueListCreator.
 */
package app.bridge;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import parcel.ParcelWriter;
import parcel.ParcelableBase;

/**
 * An int value (field 1) and a list of entries (field 2).
 */
public final class ValueList extends ParcelableBase {

    final int value;
    final List<ValueEntry> entries;

    public ValueList(int value, List<ValueEntry> entries) {
        this.value = value;
        this.entries = entries;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeInt(parcel, 1, value);
        // A null list writes no field 2; otherwise the count comes first, then each entry behind
        // its null-marker int.
        ParcelWriter.writeTypedList(parcel, 2, entries, false);
        ParcelWriter.finishObject(parcel, start);
    }

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<ValueList> CREATOR = new ValueListCreator();
}

/*
 * Rebuilds a ValueList from a Parcel by walking the numbered fields of one framed object up to its
 * end position, keeping the int and the entry list it finds.
 */
package app.bridge;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import parcel.ParcelReader;

public final class ValueListCreator implements Parcelable.Creator
{
    // Field 1 holds the int value, field 2 the entry list; other fields are skipped.
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int end = ParcelReader.readObjectHeader(parcel);
        // Defaults used when a field is absent: value stays 0 and list stays null, and both are
        // passed to ValueList as they are.
        int value = 0;
        ArrayList list = null;
        while (parcel.dataPosition() < end)
        {
            int header = ParcelReader.readFieldHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            if (fieldId != 1)
            {
                if (fieldId != 2)
                {
                    ParcelReader.skipField(parcel, header);
                }
                else
                {
                    list = ParcelReader.readTypedList(parcel, header, ValueEntry.CREATOR);
                }
            }
            else {
                value = ParcelReader.readInt(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new ValueList(value, list);
    }

    @Override
    public final Object[] newArray(int size)
    {
        // Serves the Parcelable array contract; every slot of the new array starts as null.
        return new ValueList[size];
    }
}

/*
 * Checks the ParcelWriter format end to end under Robolectric. A full ServiceResponse must read
 * back field for field and rewrite to identical bytes, ValueList.CREATOR must skip an id it
 * doesn't know, and malformed objects must raise BadParcelableException.
 */
package app.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import common.FeatureInfo;
import parcel.ParcelReader;
import parcel.ParcelWriter;

@RunWith(RobolectricTestRunner.class)
public class ParcelTypesTest {

    /**
     * Resets the position to 0 after writing so that a creator reads from the object header.
     */
    private static Parcel written(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void aServiceResponseReadsBackEqual() {
        Bundle extras = new Bundle();
        extras.putString("key", "value");
        // The null middle element exercises the 0 null marker of typed arrays.
        FeatureInfo[] items = {new FeatureInfo("a", 1), null, new FeatureInfo("b", 2)};
        Parcel parcel = written(new ServiceResponse(extras, items, 7, new ResponseDetail(3, "message")));

        ServiceResponse read = ServiceResponse.CREATOR.createFromParcel(parcel);
        // Reading must consume exactly the written bytes, no more and no fewer.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        assertEquals("value", read.extras.getString("key"));
        assertEquals(3, read.items.length);
        assertNull(read.items[1]);
        assertEquals(7, read.version);
        assertEquals("message", read.detail.message);
        // Writing what was read must give byte-for-byte the same parcel.
        assertArrayEquals(parcel.marshall(), written(read).marshall());

        // Expects a default-constructed response to read its bundle, array and detail back as
        // null.
        ServiceResponse empty = ServiceResponse.CREATOR.createFromParcel(written(new ServiceResponse()));
        assertNull(empty.extras);
        assertNull(empty.items);
        assertNull(empty.detail);
    }

    @Test
    public void aValueListIsReadThroughItsCreatorSkippingUnknownFields() {
        Parcel parcel = Parcel.obtain();
        int start = ParcelWriter.beginObject(parcel);
        // Field 9 comes first and must be skipped without disturbing fields 1 and 2.
        ParcelWriter.writeString(parcel, 9, "unknown", false);
        ParcelWriter.writeInt(parcel, 1, 5);
        ParcelWriter.writeTypedList(parcel, 2, List.of(new ValueEntry("a", 1), new ValueEntry("b", 2)), false);
        ParcelWriter.finishObject(parcel, start);
        parcel.setDataPosition(0);

        ValueList list = ValueList.CREATOR.createFromParcel(parcel);
        assertEquals(5, list.value);
        assertEquals(2, list.entries.size());
        assertEquals("b", list.entries.get(1).key);
        assertEquals(2, list.entries.get(1).value);
    }

    @Test
    public void corruptObjectsThrow() {
        Parcel notAnObject = Parcel.obtain();
        // The low 16 bits of this int are not OBJECT_ID, so readObjectHeader rejects it.
        notAnObject.writeInt(12345);
        notAnObject.setDataPosition(0);
        assertThrows(BadParcelableException.class, () -> ParcelReader.readObjectHeader(notAnObject));

        Parcel overrun = written(new ValueList(5, null));
        // The object is 16 bytes, an 8-byte header plus an 8-byte int field; cutting 4 leaves 4
        // bytes for a declared length of 8.
        overrun.setDataSize(overrun.dataSize() - 4);
        assertThrows(BadParcelableException.class, () -> ValueList.CREATOR.createFromParcel(overrun));

        Parcel fieldPastEnd = Parcel.obtain();
        int start = ParcelWriter.beginObject(fieldPastEnd);
        ParcelWriter.writeInt(fieldPastEnd, 1, 5);
        ParcelWriter.finishObject(fieldPastEnd, start);
        // Overwrites the object length at offset 4 with 2, so the int field starting at offset 8
        // ends at 16, past the object's end at 10.
        fieldPastEnd.setDataPosition(4);
        fieldPastEnd.writeInt(2);
        fieldPastEnd.setDataPosition(0);
        assertThrows(BadParcelableException.class, () -> ValueList.CREATOR.createFromParcel(fieldPastEnd));
    }
}

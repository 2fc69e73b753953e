/*
 * Names a feature with an int version and converts the pair to and from a ParcelWriter object, as
 * read for a ServiceResponse's items array. The creator keeps fields 1 and 2 and skips any other
 * id.
 */
package common;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;
import parcel.ParcelWriter;
import parcel.ParcelableBase;

/**
 * A feature that a service offers: its name (field 1) and version (field 2).
 */
public final class FeatureInfo extends ParcelableBase {

    final String name;
    final int version;

    public FeatureInfo(String name, int version) {
        this.name = name;
        this.version = version;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = ParcelWriter.beginObject(parcel);
        // With writeNull false, a null name leaves field 1 out and reads back as null.
        ParcelWriter.writeString(parcel, 1, name, false);
        ParcelWriter.writeInt(parcel, 2, version);
        ParcelWriter.finishObject(parcel, start);
    }

    public static final Parcelable.Creator<FeatureInfo> CREATOR = new Parcelable.Creator<FeatureInfo>() {
        @Override
        public FeatureInfo createFromParcel(Parcel parcel) {
            int end = ParcelReader.readObjectHeader(parcel);
            String name = null;
            // A missing field 2 leaves version at 0.
            int version = 0;
            while (parcel.dataPosition() < end) {
                int header = ParcelReader.readFieldHeader(parcel);
                switch (ParcelReader.getFieldId(header)) {
                    case 1:
                        name = ParcelReader.readString(parcel, header);
                        break;
                    case 2:
                        version = ParcelReader.readInt(parcel, header);
                        break;
                    default:
                        // skipField moves past a field of any other id by its length, taken from
                        // the header or from the int that follows it.
                        ParcelReader.skipField(parcel, header);
                }
            }
            // Throws when the fields read end past the object's declared length.
            ParcelReader.ensureAtEnd(parcel, end);
            return new FeatureInfo(name, version);
        }

        @Override
        public FeatureInfo[] newArray(int size) {
            return new FeatureInfo[size];
        }
    };
}

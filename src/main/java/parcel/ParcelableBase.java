package parcel;

import android.os.Parcelable;

/**
 * Base of the objects that write themselves as ParcelWriter objects.
 */
public abstract class ParcelableBase implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }
}

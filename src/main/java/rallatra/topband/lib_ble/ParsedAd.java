/*
 * Holds the fields parseData extracts from advertising data, and lets them travel as a Parcelable
 * through writeToParcel and CREATOR.
 */
package rallatra.topband.lib_ble;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class ParsedAd implements Parcelable {
    public UUID uuid;
    public String localName;
    public short manufacturer;
    public byte flags;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in the Parcel constructor must match this write order exactly.
        dest.writeSerializable(this.uuid);
        dest.writeString(this.localName);
        // The short is written as an int and narrowed back on reading, which keeps its value.
        dest.writeInt(this.manufacturer);
        dest.writeByte(this.flags);
    }

    public ParsedAd() {
    }

    protected ParsedAd(Parcel in) {
        this.uuid = (UUID) in.readSerializable();
        this.localName = in.readString();
        this.manufacturer = (short) in.readInt();
        this.flags = in.readByte();
    }

    public static final Parcelable.Creator<ParsedAd> CREATOR = new Parcelable.Creator<ParsedAd>() {
        @Override
        public ParsedAd createFromParcel(Parcel source) {
            return new ParsedAd(source);
        }

        @Override
        public ParsedAd[] newArray(int size) {
            return new ParsedAd[size];
        }
    };
}

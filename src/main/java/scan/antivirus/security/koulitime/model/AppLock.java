/*
 * Pairs an AppInfo with a header string and can be written to a Parcel; Lombok @Data supplies
 * accessors, equals and toString.
 */
package scan.antivirus.security.koulitime.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class AppLock implements Parcelable {
    private AppInfo appInfo;
    private String header;

    public AppLock() {
    }

    /**
     * Reads only the header, matching writeToParcel, so appInfo is null in an AppLock restored
     * from a Parcel.
     */
    protected AppLock(Parcel in) {
        header = in.readString();
    }

    public static final Creator<AppLock> CREATOR = new Creator<AppLock>() {
        @Override
        public AppLock createFromParcel(Parcel in) {
            return new AppLock(in);
        }

        @Override
        public AppLock[] newArray(int size) {
            return new AppLock[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only header is written; the single readString in the Parcel constructor must stay in
        // step with this.
        dest.writeString(header);
    }
}

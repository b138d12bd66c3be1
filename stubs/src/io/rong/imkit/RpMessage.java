// Stand-in for the app's red-packet message type of its RongIM IMKit module (not available here): the body is
// the JSON text {"extra", "rewardID", "content"} in the platform charset.
package io.rong.imkit;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.model.MessageContent;

public class RpMessage extends MessageContent implements Parcelable {

	private final byte[] mData;
	private String mRewardID;
	private String mContent;

	public RpMessage(byte[] data) {
		mData = data;
		try {
			JSONObject obj = new JSONObject(new String(data));
			mRewardID = obj.optString("rewardID", null);
			mContent = obj.optString("content", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getRewardID() {
		return mRewardID;
	}

	public String getContent() {
		return mContent;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByteArray(mData);
	}

	public static final Parcelable.Creator<RpMessage> CREATOR = new Parcelable.Creator<RpMessage>() {
		@Override
		public RpMessage createFromParcel(Parcel source) {
			return new RpMessage(source.createByteArray());
		}

		@Override
		public RpMessage[] newArray(int size) {
			return new RpMessage[size];
		}
	};
}

/*
 * An immutable request carrying a device's UUID, token and name for push notification setup, under
 * the JSON keys device_uuid, device_token and device_name. It exposes no getters, so callers read
 * the values back through its JSON form or toString.
 */
package com.rennotec.api.model;

public final class PushNotificationRequest
{
	public PushNotificationRequest(String deviceUUID, String deviceToken, String deviceName)
	{
		// All three values are required: a null throws NullPointerException naming the parameter
		// before any field is set.
		java.util.Objects.requireNonNull(deviceUUID, "deviceUUID");
		java.util.Objects.requireNonNull(deviceToken, "deviceToken");
		java.util.Objects.requireNonNull(deviceName, "deviceName");
		
		deviceUuid = deviceUUID;
		this.deviceToken = deviceToken;
		this.deviceName = deviceName;
	}

	@Override
	public boolean equals(Object other)
	{
		if(this == other) return true;
		if(other instanceof PushNotificationRequest)
		{
			PushNotificationRequest that = (PushNotificationRequest)other;
			return java.util.Objects.equals(deviceUuid, that.deviceUuid)
					&& java.util.Objects.equals(deviceToken, that.deviceToken)
					&& java.util.Objects.equals(deviceName, that.deviceName);
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		// The fields combine as ((uuid * 31) + token) * 31 + name, using 0 for a null, in the same
		// order that equals compares them.
		int result = (deviceUuid != null ? deviceUuid.hashCode() : 0);
		result = 31 * result + (deviceToken != null ? deviceToken.hashCode() : 0);
		result = 31 * result + (deviceName != null ? deviceName.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{
		return "PushNotificationRequest(deviceUUID=" + deviceUuid + ", " +
					"deviceToken=" + deviceToken + ", " +
					"deviceName=" + deviceName + ")";
	}

	@com.google.gson.annotations.SerializedName(value = "device_uuid")
	private final String deviceUuid;
	@com.google.gson.annotations.SerializedName(value = "device_token")
	private final String deviceToken;
	@com.google.gson.annotations.SerializedName(value = "device_name")
	private final String deviceName;
}

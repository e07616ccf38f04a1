/*
 * An attachment reference inside a message: an id and a file type, mapped from the id and
 * file_type keys. Both are required on construction, and equality needs both to match.
 */
package com.rennotec.api.model;

import java.io.Serializable;

public final class ThreadMessageAttachment implements Serializable
{
	public ThreadMessageAttachment(String id, String fileType)
	{
		java.util.Objects.requireNonNull(id, "id");
		java.util.Objects.requireNonNull(fileType, "fileType");
		this.id = id;
		this.fileType = fileType;
	}

	public final String getFileType()
	{ return fileType; }

	public final String getId()
	{ return id; }

	@Override
	public boolean equals(Object other)
	{
		if(this == other) return true;
		if(other instanceof ThreadMessageAttachment)
		{
			ThreadMessageAttachment that = (ThreadMessageAttachment)other;
			return java.util.Objects.equals(id, that.id)
					&& java.util.Objects.equals(fileType, that.fileType);
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		// Example: id "a" (hash 97) with a null type gives 97 * 31 = 3007; a real type adds its
		// own hash.
		int n = (id != null ? id.hashCode() : 0);
		return 31 * n + (fileType != null ? fileType.hashCode() : 0);
	}

	@Override
	public String toString()
	{ return "ThreadMessageAttachment(id=" + id + ", fileType=" + fileType + ")"; }

	@com.google.gson.annotations.SerializedName("id")
	private String id;

	@com.google.gson.annotations.SerializedName("file_type")
	private String fileType;
}

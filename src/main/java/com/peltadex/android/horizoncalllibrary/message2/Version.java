/*
 * Mutable holder for five version components, read and written through plain getters and setters.
 */
package com.peltadex.android.horizoncalllibrary.message2;

public class Version
{

	/**
	 * Each component starts at 0 until its setter is called, and the setters do no range checks.
	 */
	private int major;
	private int minor;
	private int patch;
	private int build;
	private int revision;

	public int getMajor()
	{
		return major;
	}

	public void setMajor(int major)
	{
		this.major = major;
	}

	public int getMinor()
	{
		return minor;
	}

	public void setMinor(int minor)
	{
		this.minor = minor;
	}

	public int getPatch()
	{
		return patch;
	}

	public void setPatch(int patch)
	{
		this.patch = patch;
	}

	public int getBuild()
	{
		return build;
	}

	public void setBuild(int build)
	{
		this.build = build;
	}

	public int getRevision()
	{
		return revision;
	}

	public void setRevision(int revision)
	{
		this.revision = revision;
	}
}

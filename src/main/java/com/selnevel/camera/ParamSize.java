package com.selnevel.camera;

/**
 * One camera preview size. Two sizes are equal when width and height match; they sort by area,
 * small to large.
 */
public class ParamSize implements Comparable<ParamSize> {
	public int width;
	public int height;
	public int oriention;
	public boolean checked = false;

	public ParamSize(int w, int h, int oriention) {
		this(w, h, false, oriention);
	}

	public ParamSize(int w, int h, boolean checked, int oriention) {
		this.width = w;
		this.height = h;
		this.checked = checked;
		this.oriention = oriention;
	}

	public ParamSize(ParamSize other) {
		this(other.width, other.height, other.checked, other.oriention);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ParamSize))
			return false;
		ParamSize p = (ParamSize) o;
		return width == p.width && height == p.height;
	}

	@Override
	public int hashCode() {
		return width * 31 + height;
	}

	public int compareTo(ParamSize p) {
		int diff = width * height - p.width * p.height;
		return diff != 0 ? diff : width - p.width;
	}
}

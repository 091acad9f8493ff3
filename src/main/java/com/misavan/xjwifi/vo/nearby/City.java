/*
 * A serializable city entry holding a sort character, a site id and a site name. Equality, hash
 * code and text form all come from siteName alone.
 */
package com.misavan.xjwifi.vo.nearby;

import java.io.Serializable;

public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pxChar;
	private long siteId;
	private String siteName;

	public String getPxChar() {
		return pxChar;
	}

	public void setPxChar(String pxChar) {
		this.pxChar = pxChar;
	}

	public long getSiteId() {
		return siteId;
	}

	public void setSiteId(long siteId) {
		this.siteId = siteId;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	/**
	 * Because of the getClass check, a subclass instance never equals a City. Two cities with
	 * different siteId but the same siteName are equal, so only one of them is kept in a HashSet.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		City other = (City) obj;
		return siteName.equals(other.siteName);
	}

	@Override
	public int hashCode() {
		return this.siteName.hashCode();
	}

	@Override
	public String toString() {
		return this.siteName;
	}
}

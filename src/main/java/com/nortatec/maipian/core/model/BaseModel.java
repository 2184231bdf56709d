/*
 * Serializable base for models, holding a public flag that marks data loaded from cache.
 */
package com.nortatec.maipian.core.model;

import java.io.Serializable;

public class BaseModel implements Serializable {

	private static final long serialVersionUID = 7905285067786510728L;
	/**
	 * 是否是缓存数据
	 */
	public boolean isCache;

	public boolean isCache() {
		return isCache;
	}

	public void setCache(boolean isCache) {
		this.isCache = isCache;
	}

	
}

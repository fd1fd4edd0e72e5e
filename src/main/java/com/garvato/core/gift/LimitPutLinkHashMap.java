package com.garvato.core.gift;

import java.util.LinkedHashMap;

/**
 * Insertion-ordered map with a size cap that defaults to 1000. Once the cap is reached, put stores
 * nothing.
 */
public class LimitPutLinkHashMap<E, V> extends LinkedHashMap<E, V>{
	private static final int LIMIT = 1000;
	private long limit = LIMIT;
	public LimitPutLinkHashMap() {}
	public LimitPutLinkHashMap(long limit) {
		this.limit = limit;
	}

	public boolean isReachLimit(){
		return size() >= limit;
	}

	public void setLimit(long limit){
		this.limit = limit;
	}

	@Override
	public V put(E key, V value) {
		// When the map is full, even an update to an existing key is skipped and null is returned,
		// so null does not show that the key was absent.
		return size() < limit ? super.put(key, value) : null;
	}
}

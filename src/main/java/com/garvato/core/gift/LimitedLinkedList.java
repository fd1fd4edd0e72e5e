package com.garvato.core.gift;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Linked list that takes no new elements once it holds limit of them (default 1000). Adds that
 * return a boolean give false, and the others silently do nothing. setLimit changes the cap
 * without trimming elements already stored.
 */
public class LimitedLinkedList<E> extends LinkedList<E> {
	private static final int LIMIT = 1000;
	private long limit = LIMIT;

	public LimitedLinkedList() {
	}

	public LimitedLinkedList(long limit) {
		this.limit = limit;
	}

	/**
	 * Goes through the size-checked addAll. A null collection, or one with 1000 or more elements,
	 * leaves the list empty.
	 */
	public LimitedLinkedList(Collection<E> c) {
		addAll(c);
	}

	public boolean isReachLimit(){
		return size() >= limit;
	}

	public void setLimit(long limit){
		this.limit = limit;
	}


	@Override
	public boolean add(E object) {
		return size() < limit && super.add(object);
	}

	@Override
	public void addFirst(E object) {
		if(size() < limit){
			super.addFirst(object);
		}

	}

	@Override
	public void add(int location, E object) {
		if(size() < limit){
			super.add(location, object);
		}

	}

	@Override
	public boolean addAll(Collection<? extends E> collection) {
		// All or nothing: the batch is taken only if the total stays strictly below limit. With
		// limit 1000 and size 998, one element is accepted but two are rejected, although a single
		// add at size 999 still succeeds.
		return collection != null && collection.size() + size() < limit && super.addAll(collection);
	}

	@Override
	public boolean addAll(int location, Collection<? extends E> collection) {
		return collection != null && collection.size() + size() < limit && super.addAll(location, collection);
	}

	@Override
	public void addLast(E object) {
		if(size() < limit){
			super.addLast(object);
		}
	}
}

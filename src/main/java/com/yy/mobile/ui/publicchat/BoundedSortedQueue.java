package com.yy.mobile.ui.publicchat;

import java.util.Comparator;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A fixed-capacity queue whose elements are kept ordered by the given comparator,
 * guarded by a lock. When the queue is full, inserting an element that ranks
 * before an existing one drops the last element; otherwise the insertion fails.
 * {@code null} elements are rejected.
 */
public class BoundedSortedQueue <T> {
    
    int size ;
    int capacity = 11;
    
    Object[] elements;
    
    Comparator<? super T> comparator = null;
    
    ReentrantLock lock;
    
    /**
     * capacity must be positive for the backing array to hold anything; the array never grows.
     */
    public BoundedSortedQueue(int capacity, Comparator<? super T> comparator) {
        this.capacity = capacity;
        this.comparator = comparator;
        lock = new ReentrantLock();
        elements = new Object[capacity];
    }
    
    /**
     * Retrieves and removes the head of this queue,
     * or returns {@code null} if this queue is empty.
     *
     * @return the head of this queue, or {@code null} if this queue is empty
     */
    public T poll() {
        T result = null;
        lock.lock();
        try {
            if( size>0 && size<=capacity ){
                result = (T) elements[0];
                // Shifts every remaining element left, so removing the head costs time linear in
                // size.
                for( int index=0; index<size-1; ++index ){
                    elements[index] = elements[index+1];
                }
                --size;
            }
        } finally {
            lock.unlock();
        }
        return result;
    }
    
    /**
     * Retrieves and removes last element of this queue,
     * or returns {@code null} if this queue is empty.
     *
     * @return the last element of this queue, or {@code null} if this queue is empty
     */
    public T pollLast() {
        T result = null;
        lock.lock();
        try {
            if( size>0 && size<=capacity ){
                result = (T) elements[size-1];
                elements[size-1] = null;
                --size;
            }
        } finally {
            lock.unlock();
        }
        return result;
    }
    
    /**
     * Inserts the specified element before the first element that compares lower than it,
     * or appends it at the end if there is room.
     *
     * @param e the element to insert
     *
     * @return {@code true} if the element was inserted; {@code false} if it is {@code null},
     *         no comparator is set, or the queue is full and the element ranks last
     */
    public boolean offer(T e) {
        boolean ret = false;
        if( e!=null && comparator!=null ){
            lock.lock();
            try {
                // Finds the first element ranking below e. When none is found, e belongs at the
                // end.
                for( int index = 0; index<size; ++index ){
                    T choose = (T) elements[index];
                    if( comparator.compare(choose, e) < 0 ){
                        ret = insertAt( e, index );
                        break;
                    }
                }
                if( ! ret ){
                    // A full queue with no lower-ranked element rejects e. Example, capacity 3:
                    // [9,5,2] plus 1 returns false.
                    if( size==capacity ){
                        ret = false;
                    }else {
                        elements[size] = e;
                        ++ size;
                        ret = true;
                    }
                }
            } finally {
                lock.unlock();
            }
        }
        return ret;
    }
    
    /**
     * Called with the lock held. pollLast takes the same ReentrantLock again, which the holding
     * thread is allowed to do.
     */
    private boolean insertAt( T e, int index ){
        boolean ret = false;
        if( ( e!=null ) && ( index>=0 && index<=size ) ){
            if( size==capacity ){
                // Drops the lowest-ranked element to make room. Example, capacity 3: [9,5,2] plus
                // 7 becomes [9,7,5].
                pollLast();
            }
            // Walks from the end so no element is overwritten before it has moved. After the
            // pollLast above, size is at most capacity-1, so i+1 stays in bounds.
            for( int i=(size-1); (i>=index); --i ){
                elements[i+1] = elements[i];
            }
            elements[index] = e;
            ++ size;
            ret = true;
        }
        return ret;
    }
    
    /**
     * Atomically removes all of the elements from this queue.
     * The queue will be empty after this call returns.
     */
    public void clear() {
        lock.lock();
        try {
            size = 0;
            // Nulls every slot up to capacity, not just up to size, so no stale references remain.
            for( int index=0; index<capacity; ++index ){
                elements[index] = null;
            }
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Returns {@code true} if this queue contains no elements.
     *
     * @return {@code true} if this queue contains no elements
     */
    public boolean isEmpty() {
        lock.lock();
        try {
            return ( size==0 );
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Returns the number of elements in this queue.
     *
     * @return the number of elements in this queue
     */
    public int size() {
        lock.lock();
        try {
            return size;
        } finally {
            lock.unlock();
        }
    }
    
    /**
     * Returns a string representation of this queue: its elements in queue order,
     * enclosed in square brackets ({@code "[]"}) and separated by {@code ", "}.
     *
     * @return a string representation of this queue
     */
    @Override
    public String toString() {
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            int k = size;
            if (k == 0)
                return "[]";
            
            StringBuilder sb = new StringBuilder();
            sb.append('[');
            for (int i = 0; i < k; ++i) {
                Object e = elements[i];
                // Prints a placeholder when the queue contains itself, so toString never recurses
                // into itself.
                sb.append(e == this? "(this Collection)" : e);
                if (i != k - 1)
                    sb.append(',').append(' ');
            }
            return sb.append(']').toString();
        } finally {
            lock.unlock();
        }
    }
}

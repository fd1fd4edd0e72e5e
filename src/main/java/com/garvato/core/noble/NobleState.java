/*
 * Holds total and count integers and creates fresh NobleTaskBean instances.
 */
package com.garvato.core.noble;

public class NobleState {
    public int total;
    public int count;

    public NobleTaskBean createBean() {
        return new NobleTaskBean();
    }

}

// Stand-in for the host live API library's game entry of the screen-capture game list.
package com.yy.mobile.liveapi.game;

import java.util.ArrayList;
import java.util.List;

/**
 * A game that can be captured, with the package names of its apps.
 */
public class GameInfo {
    public int id;
    public String name;
    public String icon;
    public List<String> packages = new ArrayList<String>();
}

// Stand-in for the host core's anchor tag data.
package com.garvato.core.anchortag;

import java.util.ArrayList;
import java.util.List;

/**
 * An anchor's impression tags: those shown on the program info, those the user gave, and those offered to choose.
 */
public class AnchorTagInfo {
    public List<String> tags = new ArrayList<String>();
    public List<String> myTags = new ArrayList<String>();
    public List<String> candidateTags = new ArrayList<String>();
}

// Stand-in for MuPDF's OutlineItem (the MuPDF renderer is not part of this build): one entry of a
// PDF outline, as a level, a title and a page.
package com.artifex.mupdfdemo;

public class OutlineItem {
    public final int level;
    public final String title;
    public final int page;

    public OutlineItem(int level, String title, int page) {
        this.level = level;
        this.title = title;
        this.page = page;
    }
}

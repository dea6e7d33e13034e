/*
 * Carries the promotion card's data: a title, a click listener of its own beside the inherited
 * clickListener, and one PromoteAppEntry per app with package, icon URL, title and link.
 */
package com.alsato.boost.common.taskresult.data;

import com.alsato.boost.common.taskresult.OnCardClickListener;

import java.util.List;

/** The card that promotes other apps, one entry per app. */
public final class TaskResultPromoteItem extends TaskResultItem {
    public String title;
    public OnCardClickListener cardClickListener;
    public List<PromoteAppEntry> entries;

    public static final class PromoteAppEntry {
        public String packageName;
        public String iconUrl;
        public String title;
        public String promoteUrl;
    }
}

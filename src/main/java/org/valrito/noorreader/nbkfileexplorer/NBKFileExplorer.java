/*
 * Contract for an explorer page: counts, refresh, selection discard, search filtering and access
 * to its current file list.
 */
package org.valrito.noorreader.nbkfileexplorer;

import unnamed.FileList;

public interface NBKFileExplorer {

    enum ToggleType {

        TWO_STATES,

        THREE_STATES
    }

    int getTotalCount();

    int getSelectedCount();

    void refresh();

    void discardSelection();

    void applySearchQuery(String query);

    FileList getCurrentList();

}

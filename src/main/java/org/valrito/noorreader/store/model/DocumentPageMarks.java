package org.valrito.noorreader.store.model;

import unnamed.JsonField;
import unnamed.PageMark;

/**
 * Page marks of one volume with the volume's sync status.
 */
public class DocumentPageMarks {

    public enum Status {
        @JsonField("Changed") CHANGED,
        @JsonField("Unchanged") UNCHANGED,
        @JsonField("Cleared") CLEARED,
    }

    @JsonField("VolumeID")
    private String volumeId;

    @JsonField("PageMarkInfoViewModelList")
    private PageMark[] pageMarks;

    /**
     * Defaults to CHANGED when the JSON omits VolumeStatus.
     */
    @JsonField("VolumeStatus")
    private Status volumeStatus = Status.CHANGED;

    public String getVolumeId() {
        return volumeId;
    }

    public PageMark[] getPageMarks() {
        return pageMarks;
    }

    public Status getVolumeStatus() {
        return volumeStatus;
    }
}

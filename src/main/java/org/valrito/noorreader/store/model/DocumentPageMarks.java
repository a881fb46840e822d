/*
 * Carries the page marks of one volume as parsed by Gson, together with the volume id and a status
 * saying whether the marks changed, stayed unchanged or were cleared.
 */
package org.valrito.noorreader.store.model;

import com.google.gson.annotations.SerializedName;

import unnamed.PageMark;

public class DocumentPageMarks {

    public enum Status {
        @SerializedName("Changed") CHANGED,
        @SerializedName("Unchanged") UNCHANGED,
        @SerializedName("Cleared") CLEARED,
    }

    @SerializedName("VolumeID")
    private String volumeId;

    @SerializedName("PageMarkInfoViewModelList")
    private PageMark[] pageMarks;

    /**
     * Starts as CHANGED, so a response that omits VolumeStatus leaves it CHANGED.
     */
    @SerializedName("VolumeStatus")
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

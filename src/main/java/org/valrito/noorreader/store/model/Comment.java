/*
 * Holds one user comment on a book as parsed by Gson, with each field bound to a server JSON key
 * through SerializedName. Fields are filled from JSON rather than by a constructor. Setters cover
 * only the book id, like and dislike counts, rating, status, message and user comment rate id, so
 * the other fields keep their parsed values. isOwnComment checks the comment's author against the
 * current account.
 */
package org.valrito.noorreader.store.model;

import com.google.gson.annotations.SerializedName;

import org.valrito.account.INoorAccount;


public class Comment {

    /**
     * Returns the OperatorMessage text, or null when the JSON had no such key.
     */
    public String getOperatorMessage() {
        return operatorMessage;
    }

    /**
     * Gson matches the Status values "-1", "0" and "1" to these constants and leaves the field
     * null for any other value.
     */
    public enum CommentState {
        /**
         * Comment is rejected.
         */
        @SerializedName("-1") COMMENT_REJECTED,
        /**
         * Comment is not published.
         */
        @SerializedName("0") COMMENT_NOT_PUBLISHED,
        /**
         * Comment is published.
         */
        @SerializedName("1") COMMENT_PUBLISHED
    }

    @SerializedName("Id")
    private int id;

    @SerializedName("UserName")
    private String userName;

    @SerializedName("UserFullName")
    private String userFullName;

    @SerializedName("UserId")
    private String userId;

    @SerializedName("BookId")
    private String bookId;

    /**
     * Both dates are kept as the raw strings from the JSON and are not parsed here.
     */
    @SerializedName("InsertDate")
    private String insertDate;

    @SerializedName("UpdateDate")
    private String updateDate;

    @SerializedName("IsDeleted")
    private boolean deleted;

    @SerializedName("Status")
    private CommentState status;

    @SerializedName("Message")
    private String message;

    /**
     * The rating is stored as a float exactly as received, with no range check in this class.
     */
    @SerializedName("BookRate")
    private float bookRate;

    @SerializedName("LikeCount")
    private int likeCount;

    @SerializedName("DislikeCount")
    private int dislikeCount;

    @SerializedName("UserCommentRateId")
    private int userCommentRateId;

    @SerializedName("OperatorMessage")
    private String operatorMessage;


    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }


    public String getInsertDate() {
        return insertDate;
    }

    public int getId() {
        return id;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(int dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public float getBookRate() {
        return bookRate;
    }

    public void setBookRate(float bookRate) {
        this.bookRate = bookRate;
    }

    public CommentState getStatus() {
        return status;
    }

    public void setStatus(CommentState status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public int getUserCommentRateId() {
        return userCommentRateId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Compares userId with the account singleton's userName field. A null userId throws
     * NullPointerException, and a null userName gives false.
     */
    public boolean isOwnComment() {
        return userId.equals(INoorAccount.getInstance().userName);
    }

    public void setUserCommentRateId(int userCommentRateId) {
        this.userCommentRateId = userCommentRateId;
    }
}

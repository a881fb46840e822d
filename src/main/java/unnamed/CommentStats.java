/*
 * Holds a rating summary that Gson fills from the JSON names given in each SerializedName. The
 * getters only read the fields, and getTotalCount adds up the five per-rating counts on every
 * call.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The ratings of a book's comments: their number, the average rating and how many gave each of
 * the five ratings.
 */
public class CommentStats {
    @SerializedName("CommentCount")
    public int commentCount;
    @SerializedName("AverageRating")
    public float averageRating;
    @SerializedName("Count1")
    public int count1;
    @SerializedName("Count2")
    public int count2;
    @SerializedName("Count3")
    public int count3;
    @SerializedName("Count4")
    public int count4;
    @SerializedName("Count5")
    public int count5;

    public int getCommentCount() {
        return commentCount;
    }

    public float getAverageRating() {
        return averageRating;
    }

    /** The number of ratings given. */
    public int getTotalCount() {
        // Adds up the counts instead of reading commentCount, so the two can differ; e.g. counts
        // 2, 0, 1, 0 and 3 give 6.
        return count1 + count2 + count3 + count4 + count5;
    }

    public int getCount1() {
        return count1;
    }

    public int getCount2() {
        return count2;
    }

    public int getCount3() {
        return count3;
    }

    public int getCount4() {
        return count4;
    }

    public int getCount5() {
        return count5;
    }
}

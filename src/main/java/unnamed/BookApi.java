/*
 * Declares the store's endpoints as Retrofit calls. Each method returns a Call that does nothing
 * until it is executed or enqueued. Every request posts its parameter map as the body, except the
 * dashboard request, which is a GET with query parameters. Single values are decoded into
 * ApiResponse and lists into ListResult, and paths are relative to the base URL the Retrofit
 * instance is built with.
 */
package unnamed;

import java.util.Map;

import org.valrito.noorreader.store.model.Comment;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The store's web API (https://store.example/api/MobileBookReader/). Each request carries its
 * parameters as one JSON object; answers are an ApiResponse or, for lists, a ListResult.
 */
public interface BookApi {

    /** The home dashboard as a JSON text (see Dashboard.parse). */
    @GET("Dashboard/10")
    Call<ApiResponse<String>> getSubscriptionToken(@Query("DashboardID") int dashboardId,
                                                   @Query("UsageType") String usageType);

    /**
     * Both token requests return the token as a plain string inside ApiResponse.
     */
    @POST("VisitorToken/10")
    Call<ApiResponse<String>> getVisitorToken(@Body Map<String, Object> params);

    @POST("PersonToken/10")
    Call<ApiResponse<String>> getPersonToken(@Body Map<String, Object> params);

    @POST("SubscriptionStatus/10")
    Call<ApiResponse<Boolean>> getSubscriptionStatus(@Body Map<String, Object> params);

    /** Books by filter (SeriesFilter parameters), StartNumber one-based, PageSize. */
    @POST("SearchBooks/10")
    Call<ListResult<BookManager>> searchBooks(@Body Map<String, Object> params);

    /** Only the Count of the books a search finds. */
    @POST("CountBooks/10")
    Call<ListResult<Object>> countBooks(@Body Map<String, Object> params);

    /** The books other visitors downloaded along with BookID. */
    @POST("OthersDownload/10")
    Call<ListResult<BookManager>> getOthersDownload(@Body Map<String, Object> params);

    /**
     * Uses the same endpoint as getStoreBooks but decodes the answer into BookEntry items instead
     * of BookManager, so the method chosen decides which fields are kept.
     */
    @POST("BooksByIds/10")
    Call<ListResult<BookEntry>> getBooksByIds(@Body Map<String, Object> params);

    /** The same books with their volumes and state, for a book's store page. */
    @POST("BooksByIds/10")
    Call<ListResult<BookManager>> getStoreBooks(@Body Map<String, Object> params);

    /** The visitor's wish list, filtered by Group (a WishingListType name). */
    @POST("MyBooks/10")
    Call<ListResult<BookManager>> getMyBooks(@Body Map<String, Object> params);

    /**
     * Wish list changes answer only with a Boolean.
     */
    @POST("AddToWishList/10")
    Call<ApiResponse<Boolean>> addToWishList(@Body Map<String, Object> params);

    @POST("RemoveFromWishList/10")
    Call<ApiResponse<Boolean>> removeFromWishList(@Body Map<String, Object> params);

    /**
     * Returns one package as a BookSeries, whereas getPackages returns a list in which each entry
     * keeps only Id and Title.
     */
    @POST("Package/10")
    Call<ApiResponse<BookSeries>> getPackage(@Body Map<String, Object> params);

    /** The volumes the visitor may download of the products in VolumeIDList. */
    @POST("Volumes/10")
    Call<ApiResponse<VolumeList>> getVolumes(@Body Map<String, Object> params);

    @POST("VolumeInfo/10")
    Call<ApiResponse<VolumeInfo>> getVolumeInfo(@Body Map<String, Object> params);

    @POST("Subjects/10")
    Call<ListResult<OwnerItem>> getSubjects(@Body Map<String, Object> params);

    /** Authors, optionally matching SearchText. */
    @POST("Authors/10")
    Call<ListResult<BaseSeries>> getAuthors(@Body Map<String, Object> params);

    /**
     * Owners and packages decode into BaseSeries, so only the Id and Title of each entry are kept.
     */
    @POST("Owners/10")
    Call<ListResult<BaseSeries>> getOwners(@Body Map<String, Object> params);

    @POST("Packages/10")
    Call<ListResult<BaseSeries>> getPackages(@Body Map<String, Object> params);

    /**
     * Unlike getOwners, this answers a single OwnerSyncData object rather than a list.
     */
    @POST("SeriesOwners/10")
    Call<ApiResponse<OwnerSyncData>> fetchOwners(@Body Map<String, Object> params);

    /** A page of BookID's comments (StartNumber one-based, PageSize) and the summary of their ratings. */
    @POST("Comments/10")
    Call<ApiResponse<BookComments>> getComments(@Body Map<String, Object> params);

    /** Saves the visitor's comment (Message) on BookID, or a new text for CommentId. */
    @POST("SendComment/10")
    Call<ApiResponse<Comment>> sendComment(@Body Map<String, Object> params);

    /**
     * The rate, report and delete calls on comments each answer only with a Boolean.
     */
    @POST("RateComment/10")
    Call<ApiResponse<Boolean>> rateComment(@Body Map<String, Object> params);

    @POST("ReportComment/10")
    Call<ApiResponse<Boolean>> reportComment(@Body Map<String, Object> params);

    @POST("DeleteComment/10")
    Call<ApiResponse<Boolean>> deleteComment(@Body Map<String, Object> params);
}

/*
 * Gson maps the JSON fields "Id" and "Title" here; toString returns the title, null when absent.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class ItemInfo
{
 @SerializedName("Id")
 private String id;

 @SerializedName("Title")
 private String title;

 public String getId()
 {
  return id;
 }

 public String getTitle()
 {
  return title;
 }

 @Override
 public String toString()
 {
  return title;
 }
}

package unnamed;

public class ItemInfo
{
 @yj1("Id")
 private String id;

 @yj1("Title")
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
  // The item prints as its title, which is null if no title was set.
  return title;
 }
}

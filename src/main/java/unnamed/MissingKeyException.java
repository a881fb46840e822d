/*
 * Unchecked exception that holds a missing Play services Feature; its message is "Missing "
 * followed by the feature's text.
 */
package unnamed;

import com.google.android.gms.common.Feature;

public final class MissingKeyException
 extends UnsupportedOperationException
{
 public final Feature key;

 public MissingKeyException(Feature key)
 {
  this.key = key;
 }

 @Override
 public final String getMessage()
 {
  String keyText = String.valueOf(key);
  // Eight is the length of "Missing ", so the builder never has to grow.
  int capacity = keyText.length() + 8;
  return new StringBuilder(capacity).append("Missing ").append(keyText).toString();
 }
}

/*
 * Declares a cache entry that holds a key and a hash and is linked into two doubly linked queues,
 * one ordered by access and one by write, each with its own timestamp.
 */
package unnamed;

public interface CacheEntry<K,V> {
	public K getKey();
	public CacheEntry<K,V> getNextInAccessQueue();
	public void setNextInAccessQueue(CacheEntry<K,V> next);
	public CacheEntry<K,V> getPreviousInAccessQueue();
	public CacheEntry<K,V> getPreviousInWriteQueue();
	public void setPreviousInAccessQueue(CacheEntry<K,V> e);
	public long getAccessTime();
	public void setAccessTime(long now);
	public CacheEntry<K,V> getNextInWriteQueue();
	public void setNextInWriteQueue(CacheEntry<K,V> next);
	public void setPreviousInWriteQueue(CacheEntry<K,V> previous);
	public int getHash();
	public long getWriteTime();
	public void setWriteTime(long currentTimeMillis);
}

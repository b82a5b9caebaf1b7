package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import java.util.LinkedList;

public final class ObjectPool<T extends Recyclable> {

  private final LinkedList<T> pool = new LinkedList<>();
  /**
   * At most three idle objects are kept; extras released beyond that are dropped.
   */
  private final int maxSize = 3;

  /**
   * Acquires an object from the object pool.
   *
   * @param factory The factory to use for creating a new instance if the pool is empty.
   * @return Either an object from the pool or a new instance.
   */
  @NonNull
  public final T acquire(@NonNull Factory2<T> factory) {
    synchronized (pool) {
      if (!pool.isEmpty()) {
        // Only the pop is synchronized; creation happens outside the lock.
        return pool.pop();
      }
    }
    return factory.create();
  }

  /**
   * Returns an object to the object pool.
   *
   * @param object Object to be returned to the pool.
   */
  public final void release(@NonNull T object) {
    // Recycled before being pooled so acquire always hands out a reset object.
    object.recycle();
    synchronized (pool) {
      pool.push(object);
      while (pool.size() > maxSize) {
        // Pops from the head, which evicts the object just pushed, keeping the older ones.
        pool.pop();
      }
    }
  }

  /**
   * A factory for creating new instances of objects of type T.
   *
   * @param <T> The type of object this factory creates.
   */
  public interface Factory2<T> {
    @NonNull
    T create();
  }
}

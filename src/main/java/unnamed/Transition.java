/*
 * Cloneable transition base with an optional listener list, created on the first add and set back
 * to null when the last listener is removed. A clone gets its own list, so later adds or removes
 * on one copy do not change the other, but both share the listener objects. Here cancel and end do
 * nothing.
 */
package unnamed;

import java.util.ArrayList;

public abstract class Transition
 implements Cloneable
{
 public ArrayList<Transition.TransitionListener> listeners = null;

 public void cancel() {}

 public void end() {}

 public void addListener(Transition.TransitionListener listener)
 {
  if (listeners == null)
  {
   listeners = new ArrayList();
  }
  listeners.add(listener);
 }

 public Transition clone()
 {
  try
  {
   Transition clone = (Transition)super.clone();
   if (listeners != null) {
    clone.listeners = new ArrayList(listeners);
   }
   return clone;
  }
  catch (CloneNotSupportedException e)
  {
   // Not reachable, since the class implements Cloneable.
   throw new AssertionError();
  }
 }

 public void removeListener(Transition.TransitionListener listener)
 {
  if (listeners == null) {
   return;
  }
  listeners.remove(listener);
  if (listeners.size() == 0) {
   listeners = null;
  }
 }

 public static abstract interface TransitionListener
 {
  public abstract void onTransitionStart(Transition paramTransition);

  public abstract void onTransitionEnd(Transition paramTransition);

  public abstract void onTransitionCancel(Transition paramTransition);

  public abstract void onTransitionPause(Transition paramTransition);
 }
}

/*
 * Runs book index tasks one at a time in the background and tracks them by book name. enqueue
 * wraps a name in an IndexTask, submits it to the priority executor and keeps its handle in tasks.
 * Every task reports through forwardingListener. On cancel, error or completion,
 * forwardingListener removes the handle from tasks, passes the event to that book's listeners and
 * then to the global ones, and finally calls notifyActivity. notifyActivity tells activity
 * listeners whether any tasks remain.
 */
package org.valrito.noorreader.bookserivce;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.valrito.noorreader.search.service.Indexer;

import unnamed.PriorityTaskExecutor;
import unnamed.IndexTask;

public class IndexManager {
    public int maxTasks = Integer.MAX_VALUE;

    /**
     * Keeps the task object together with its Future, so cancel can set the task's flags and also
     * wait on or cancel the submitted job.
     */
    public class TaskHandle {
        public IndexTask task;
        public Future<?> future;

        public TaskHandle(IndexTask task, Future<?> future) {
            this.task = task;
            this.future = future;
        }
    }

    public enum Priority {
        NORMAL,
        HIGH
    }

    public static interface ActivityListener {
        public void onActive();
        public void onIdle();
    }

    public static IndexManager instance;

    public static synchronized IndexManager getInstance() {
        if (instance == null)
            instance = new IndexManager();
        return instance;
    }


    /**
     * This map is synchronized because forwardingListener removes entries without holding the
     * manager's lock, while enqueue and cancel hold it.
     */
    public final Map<String, TaskHandle> tasks = Collections.synchronizedMap(new HashMap<String, TaskHandle>());
    public final Map<String, List<IndexTask.TaskListener>> listenersByName = new LinkedHashMap<String, List<IndexTask.TaskListener>>();
    public final List<IndexTask.TaskListener> globalListeners = new ArrayList<IndexTask.TaskListener>();
    public final List<ActivityListener> activityListeners = new ArrayList<ActivityListener>();

    public final PriorityTaskExecutor executor;

    /**
     * Each loop runs from the last index to the first, so a listener that removes itself during
     * its callback doesn't shift the listeners still to be called.
     */
    public IndexTask.TaskListener forwardingListener = new IndexTask.TaskListener() {

        @Override
        public void onStart(String name, int total) {

            synchronized (listenersByName) {
                List<IndexTask.TaskListener> listeners = listenersByName.get(name);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--)
                        listeners.get(i).onStart(name, total);
                }
            }
            synchronized (globalListeners) {
                for (int i = globalListeners.size() - 1; i >= 0; i--)
                    globalListeners.get(i).onStart(name, total);
            }
            notifyActivity();
        }

        @Override
        public void onProgress(String name, int progress, int total) {
            synchronized (listenersByName) {
                List<IndexTask.TaskListener> listeners = listenersByName.get(name);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--)
                        listeners.get(i).onProgress(name, progress, total);
                }
            }
            synchronized (globalListeners) {
                for (int i = globalListeners.size() - 1; i >= 0; i--)
                    globalListeners.get(i).onProgress(name, progress, total);
            }
            notifyActivity();
        }

        @Override
        public void onCancel(String name) {
            // The handle is removed before listeners run, so the final notifyActivity sees the
            // reduced count and reports idle after the last task ends.
            tasks.remove(name);

            synchronized (listenersByName) {
                List<IndexTask.TaskListener> listeners = listenersByName.get(name);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--)
                        listeners.get(i).onCancel(name);
                }
            }

            synchronized (globalListeners) {
                for (int i = globalListeners.size() - 1; i >= 0; i--)
                    globalListeners.get(i).onCancel(name);
            }
            notifyActivity();
        }

        @Override
        public void onError(String name, Exception e) {
            tasks.remove(name);

            synchronized (listenersByName) {
                List<IndexTask.TaskListener> listeners = listenersByName.get(name);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--)
                        listeners.get(i).onError(name, e);
                }
            }

            synchronized (globalListeners) {
                for (int i = globalListeners.size() - 1; i >= 0; i--)
                    globalListeners.get(i).onError(name, e);
            }
            notifyActivity();
        }

        @Override
        public void onComplete(String name) {
            tasks.remove(name);
            synchronized (listenersByName) {
                List<IndexTask.TaskListener> listeners = listenersByName.get(name);
                if (listeners != null) {
                    for (int i = listeners.size() - 1; i >= 0; i--)
                        listeners.get(i).onComplete(name);
                }
            }
            synchronized (globalListeners) {
                for (int i = globalListeners.size() - 1; i >= 0; i--)
                    globalListeners.get(i).onComplete(name);
            }
            notifyActivity();
        }
    };

    public IndexManager() {
        // Core and maximum pool size are both 1, so only one index task runs at a time. Waiting
        // tasks sit in a PriorityBlockingQueue.
        this.executor = new PriorityTaskExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<>());
    }



    /**
     * Returns false for a name that was never enqueued or is already finished.
     */
    public synchronized boolean cancel(String name) {
        if (contains(name)) {
            TaskHandle handle = tasks.get(name);
            if (handle == null)
                return false;
            IndexTask task = handle.task;
            // A cancellable task that hasn't been cancelled yet only gets its flag set. Otherwise
            // onCancel is also called here directly, and through forwardingListener that notifies
            // listeners.
            if (task.cancellable && !task.cancelled) {
                task.cancelled = true;
            } else {
                task.cancelled = true;
                task.listener.onCancel(task.name);
            }
            tasks.remove(name);

            // If this is the running task, cancel blocks until it finishes. Any exception from
            // get, such as a cancellation or execution failure, is only printed.
            if (name.equals(getCurrentName())) {
                try {
                    handle.future.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // For a queued task this cancels it before it runs. For a task that already finished
            // it has no effect.
            handle.future.cancel(true);
            return true;
        } else {
            return false;
        }
    }
    /**
     * When nothing is running the name is null, and the first cancel simply returns false. The
     * keys are copied first because each cancel removes its entry from tasks.
     */
    public synchronized void cancelAll() {
        String name = getCurrentName();
        cancel(name);

        Object[] keys = tasks.keySet().toArray();
        for (Object key : keys) {
            cancel(String.valueOf(key));
        }
        Indexer.close();
    }

    public synchronized boolean contains(String name) {
        return tasks.containsKey(name);
    }

    /**
     * A duplicate name is rejected with false. The listener is set before submit, so the task's
     * first callback already goes to forwardingListener.
     */
    public final synchronized boolean enqueue(String bookName, int priority) {
        if (contains(bookName))
            return false;

        IndexTask task = new IndexTask(bookName);
        task.listener = forwardingListener;
        Future<?> future = executor.submit(task, priority);
        tasks.put(bookName, new TaskHandle(task, future));
        notifyActivity();
        return true;
    }

    /**
     * Reads the executor's first running entry under the executor's lock. Returns null when it is
     * idle or when that entry is not an IndexTask.
     */
    public String getCurrentName() {
        PriorityTaskExecutor executor = this.executor;
        Runnable running;
        synchronized (executor) {
            if (executor.runningTasks.size() > 0)
                running = executor.runningTasks.get(0);
            else
                running = null;
        }
        if (running != null && running instanceof IndexTask)
            return ((IndexTask) running).name;
        return null;
    }

    public int getTaskCount() {
        return tasks.size();
    }

    /**
     * Called after each enqueue and each task event, so listeners get onActive while any handle
     * remains and onIdle once tasks is empty.
     */
    public final void notifyActivity() {
        synchronized (activityListeners) {
            if (tasks.size() > 0) {
                for (int i = activityListeners.size() - 1; i >= 0; i--)
                    activityListeners.get(i).onActive();
            } else {
                for (int i = activityListeners.size() - 1; i >= 0; i--)
                    activityListeners.get(i).onIdle();
            }
        }
    }

    /**
     * Removes the listener from every per-book list and from the global list; a null listener is
     * ignored.
     */
    public void removeListener(IndexTask.TaskListener listener) {
        if (listener == null)
            return;

        synchronized (listenersByName) {

            Object[] list = listenersByName.keySet().toArray();
            for (Object bookName : list) {
                List<IndexTask.TaskListener> listeners = listenersByName.get(bookName);
                if (listeners != null) {

                    if (listeners.contains(listener))
                        listeners.remove(listener);

                    if (listeners.size() == 0)
                        listenersByName.values().remove(listeners);
                }
            }
        }
        synchronized (globalListeners) {
            globalListeners.remove(listener);
        }
    }
}

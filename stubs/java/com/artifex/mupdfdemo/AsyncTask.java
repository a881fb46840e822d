// Stand-in for the AsyncTask that the MuPDF viewer ships (a copy of Android's AsyncTask; the
// MuPDF viewer is not part of this build): it hands on to Android's AsyncTask.
package com.artifex.mupdfdemo;

/**
 * A background job with its steps before, during and after the work, as Android's AsyncTask.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}

package com.zs.joindoor.qrcode.decoding;

import android.os.AsyncTask;

/**
 * This interface encapsulates different ways of executing an AsyncTask.
 */
public interface AsyncTaskExecInterface {

  <T> void execute(AsyncTask<T, ?, ?> asyncTask, T... args);

}

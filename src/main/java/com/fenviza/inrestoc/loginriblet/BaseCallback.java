package com.fenviza.inrestoc.loginriblet;

import android.content.Context;

/**
 * What every login interactor needs from its caller: a context for requests and the database,
 * and where to report that the server could not be reached.
 */
interface BaseCallback {

    Context getContext();

    void networkError();
}
